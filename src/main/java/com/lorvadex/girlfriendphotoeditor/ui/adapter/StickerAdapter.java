/*
 * Shows sticker thumbnails from a list of strings, each loaded by Glide, and returns the tapped
 * string to a listener. The same string serves as the image source and as the callback value.
 * Callers therefore get back exactly what they supplied for that row.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvadex.girlfriendphotoeditor.R;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {

    /**
     * Caller's list, held by reference. Its size is the row count.
     */
    private List<String> list;
    private OnItemClickListener onItemClickListener;

    public StickerAdapter(List<String> list, OnItemClickListener onItemClickListener) {
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.layout_sticker_itemview, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.bind(list.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The holder is static, so the listener comes with each bind rather than from the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mThumbImage;

        public ViewHolder(@NonNull View view) {
            super(view);
            mThumbImage = view.findViewById(R.id.viewStickerImageView);
        }

        public void bind(String data, OnItemClickListener listener) {
            // Glide.with(itemView) scopes the request to the lifecycle that hosts the view. The
            // string may be any source Glide accepts, such as a URL or a file path, and the
            // decoded result is cached on disk.
            Glide.with(itemView)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(data)
                    .into(mThumbImage);
            // The handler is replaced on each bind, so a recycled row reports its current string.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(data);
                }
            });
        }
    }

    public interface OnItemClickListener {
        void onItemClick(String url);
    }
}
