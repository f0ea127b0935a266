/*
 * Shows a list of image paths as thumbnails, each with a delete button that reports the path and
 * its row index to the caller's listener. The adapter keeps the caller's list by reference and
 * never edits it. Removing the item and notifying the adapter is left to whoever owns the
 * listener.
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
import com.lorvadex.girlfriendphotoeditor.R;

import java.util.List;

public class EditedImageAdapter extends RecyclerView.Adapter<EditedImageAdapter.ImageHolder> {

    public interface ItemClickListener {
        void inDelete(String path, int position);
    }

    private ItemClickListener listener;

    /**
     * Caller's list, held by reference. Its size is the row count, so any edit to it must be
     * followed by an adapter notification.
     */
    private List<String> mImage;

    public EditedImageAdapter(List<String> image, ItemClickListener listener) {
        this.mImage = image;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ImageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_edited_image_itemview, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ImageHolder holder, int position) {
        // Each bind installs a new click handler, replacing the one from the row's previous item.
        holder.bindView(mImage.get(position), position, listener);

    }

    @Override
    public int getItemCount() {
        return mImage.size();
    }

    public class ImageHolder extends RecyclerView.ViewHolder {
        private ImageView mImageView;
        private ImageView mDeleteView;

        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            mImageView = itemView.findViewById(R.id.viewImage);
            mDeleteView = itemView.findViewById(R.id.viewDeleteImage);
        }

        public void bindView(String path, int position, ItemClickListener listener) {
            // The path and position are fixed when the row is bound. If the list shifts without a
            // rebind, the listener receives the index from that bind.
            mDeleteView.setOnClickListener(v -> listener.inDelete(path, position));
            // Glide decodes the path to a bitmap at top priority. Loading into the view replaces
            // any earlier request for it, so a recycled row ends up with its new item's image.
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .priority(Priority.IMMEDIATE)
                    .load(path)
                    .into(mImageView);
        }
    }
}
