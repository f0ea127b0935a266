/*
 * Supplies a list or grid widget with color swatch rows built from a list of Colors entries.
 * addAll replaces the whole backing list and asks the widget to redraw. getView then paints each
 * swatch from the entry's color string and shows a tick only on entries flagged as selected.
 * Selection state lives in the Colors objects, so callers change the flags and then refresh the
 * adapter.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.model.Colors;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();
    /**
     * Backing list owned by the adapter. addAll copies the caller's entries into it rather than
     * keeping the caller's list object.
     */
    private ArrayList<Colors> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity mContext;

    public class ViewHolder {
        ImageView iv_color;
        ImageView iv_selected;
    }

    public ColorAdapter(Activity context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.data.size();
    }

    public Colors getItem(int position) {
        return this.data.get(position);
    }

    /**
     * The row's index doubles as its id, so ids change whenever the list is replaced.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is cleared first, so a null argument makes the add step throw and leaves the
     * adapter empty. The exception is swallowed, and the redraw below runs in every case.
     */
    public void addAll(List<Colors> category_list) {
        try {
            this.data.clear();
            this.data.addAll(category_list);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and looked up. A recycled row reuses the holder stored in
        // its tag, which is why the tag must be set here.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.layout_color_itemview, null);
            holder = new ViewHolder();
            holder.iv_color = convertView.findViewById(R.id.iv_color);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Color.parseColor takes strings such as "#FF0000" or "#80FF0000". An unparsable
            // string throws, the catch skips the tick update, and a recycled row keeps its old
            // swatch and tick.
            holder.iv_color.setBackgroundColor(Color.parseColor(this.data.get(position).getColor()));
            if (this.data.get(position).isSelected()) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
