/*
 * Shows background pictures from Images records and passes the tapped record to a listener. Each
 * record's web-format URL is loaded through Glide. The holder is a static class, so it keeps no
 * link to the adapter, and the listener arrives with each bind instead.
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
import com.lorvadex.girlfriendphotoeditor.model.Images;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    private static final String TAG = ImageAdapter.class.getSimpleName();

    private Context context;
    /**
     * Caller's list, held by reference. The row count is its size.
     */
    private List<Images> list;
    private OnItemClickListener onItemClickListener;

    public ImageAdapter(Context context, List<Images> list, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.list = list;
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_background_itemview, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The listener is handed over at bind time because the static holder cannot reach the
        // adapter's field.
        holder.bind(list.get(position), onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mBackgroundImage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mBackgroundImage = itemView.findViewById(R.id.viewBackgroundImage);

        }

        public void bind(Images data, OnItemClickListener listener) {
            // The request is tied to the image view's context. DiskCacheStrategy.RESOURCE keeps
            // the decoded result on disk, so a row seen again can load from disk instead of
            // fetching the URL.
            Glide.with(mBackgroundImage.getContext())
                    .asBitmap()
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(data.getWebformatURL())
                    .into(mBackgroundImage);
            // Each bind replaces the row's click handler, so a recycled row reports the record it
            // now shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(data);
                }
            });
        }
    }

    /**
     * The callback receives the whole record, not just its URL, so the caller can read any of its
     * fields.
     */
    public interface OnItemClickListener {
        void onItemClick(Images images);
    }
}
