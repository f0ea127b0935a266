/*
 * Shows a list of keyword strings as text items and hands the tapped keyword back through a
 * listener. Each bind sets the text and a click handler that captures the same string. The
 * callback therefore receives the word currently shown on that row.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.R;

import java.util.List;

public class FilterKeyWordAdapter extends RecyclerView.Adapter<FilterKeyWordAdapter.KeyWordHolder> {

    public interface ItemClickListener {
        void onKeyWordClicked(String keyWord);
    }

    /**
     * Caller's list, held by reference. getItemCount reads its size on each call.
     */
    private List<String> mKeyWordList;
    private ItemClickListener listener;

    public FilterKeyWordAdapter(List<String> keyWordList, ItemClickListener listener) {
        this.mKeyWordList = keyWordList;
        this.listener = listener;
    }

    @NonNull
    @Override
    public KeyWordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.laout_keyword_itemview, parent, false);
        return new KeyWordHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull KeyWordHolder holder, int position) {
        holder.bindView(mKeyWordList.get(position), listener);
    }

    @Override
    public int getItemCount() {
        return mKeyWordList.size();
    }

    public class KeyWordHolder extends RecyclerView.ViewHolder {

        private TextView mKeyWordText;

        public KeyWordHolder(@NonNull View itemView) {
            super(itemView);
            mKeyWordText = itemView.findViewById(R.id.viewKeyordText);
        }

        public void bindView(String title, ItemClickListener listener) {
            mKeyWordText.setText(title);
            // Only the text view gets the handler, so taps outside its bounds do not trigger the
            // callback.
            mKeyWordText.setOnClickListener(v -> listener.onKeyWordClicked(title));
        }
    }
}
