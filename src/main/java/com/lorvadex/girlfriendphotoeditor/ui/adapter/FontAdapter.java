/*
 * Supplies a list widget with font sample rows. Each row shows the text "Aa" in a typeface loaded
 * from the app's assets, plus a tick on entries flagged as selected. addAll swaps in a new list
 * and triggers a redraw. Selection lives in the Fonts objects, so callers set the flags and then
 * refresh.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.model.Fonts;

import java.util.ArrayList;
import java.util.List;

public class FontAdapter extends BaseAdapter {

    private String TAG = this.getClass().getSimpleName();
    private List<Fonts> data = new ArrayList<>();
    private LayoutInflater inflater;
    private Activity mContext;

    public class ViewHolder {
        ImageView iv_selected;
        TextView txt_font_style;
    }

    public FontAdapter(Activity context) {
        this.mContext = context;
        this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return this.data.size();
    }

    public Fonts getItem(int position) {
        return data.get(position);
    }

    /**
     * The row index serves as its id, so ids are not stable across list replacements.
     */
    public long getItemId(int position) {
        return position;
    }

    /**
     * The list is cleared before adding, so a null argument leaves the adapter empty after the
     * swallowed exception. notifyDataSetChanged runs either way.
     */
    public void addAll(List<Fonts> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
        }
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row. Recycled rows carry their holder in the tag, which
        // saves the view lookups.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.layout_font_itemview, null);
            holder = new ViewHolder();
            holder.txt_font_style = convertView.findViewById(R.id.txt_font_style);
            holder.iv_selected = convertView.findViewById(R.id.iv_selected);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            holder.txt_font_style.setText("Aa");
            // getFont is read as a path inside the assets folder, and the file is loaded again on
            // every bind. A path that cannot be loaded throws, which also skips the tick update
            // for that row.
            holder.txt_font_style.setTypeface(Typeface.createFromAsset(mContext.getAssets(), data.get(position).getFont()));
            if (data.get(position).isSelected()) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        return convertView;
    }
}
