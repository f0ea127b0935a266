/*
 * Shows sticker pack thumbnails with a tick on the selected pack, and tells a listener which pack
 * was tapped. Selection is held in selectedPos and in mLastSelectedImage, the tick view of the row
 * last shown as selected. A click hides that tick and shows the tapped row's own tick directly,
 * without rebinding any rows. Because selectedPos starts at 0, the first pack shows as selected
 * before any tap.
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
import com.lorvadex.girlfriendphotoeditor.model.StickerPack;

import java.util.List;

public class StickerCategoryAdapter extends RecyclerView.Adapter<StickerCategoryAdapter.StickerHolder> {

    public interface CategorySelectListener {
        void onCategorySelected( StickerPack stickerPack);
    }

    private List<StickerPack> mSticker;
    private final Context mContext;
    private final CategorySelectListener mListener;
    /**
     * Index of the selected pack. Binding compares each row's position against it.
     */
    private int selectedPos = 0;
    /**
     * Shared by all holders. It holds the tick view of whichever row was last bound or clicked as
     * selected, so a click can hide that tick without searching the rows.
     */
    private ImageView mLastSelectedImage;

    public StickerCategoryAdapter(Context context, List<StickerPack> stickerPacks, CategorySelectListener listener) {
        this.mContext = context;
        this.mSticker = stickerPacks;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public StickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_sticker_pack_itemview, parent, false);
        return new StickerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerHolder holder, int position) {
        holder.bindSticker(mSticker.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mSticker.size();
    }

    class StickerHolder extends RecyclerView.ViewHolder {

        private ImageView mThumbImage;
        private ImageView mCurrentSelectedImage;

        public StickerHolder(@NonNull View itemView) {
            super(itemView);
            mThumbImage = itemView.findViewById(R.id.viewEffectItem);
            mCurrentSelectedImage = itemView.findViewById(R.id.viewSelectImage);
        }

        public void bindSticker(StickerPack stickerPack, int pos) {

            // Every bind sets the tick one way or the other, since a recycled row may still show
            // the tick of its earlier item.
            if (selectedPos != pos) {
                mCurrentSelectedImage.setVisibility(View.GONE);
            } else {
                mCurrentSelectedImage.setVisibility(View.VISIBLE);
                // Remembering this view here is what gives the first click a tick to hide.
                mLastSelectedImage = mCurrentSelectedImage;
            }

            // Example: pack 0 is selected and pack 3 is tapped. The listener gets pack 3,
            // selectedPos becomes 3, row 0's tick hides and row 3's shows. When row 0 is bound
            // again its tick stays hidden, since 0 differs from 3.
            itemView.setOnClickListener(view -> {
                mListener.onCategorySelected(stickerPack);
                selectedPos = pos;
                mLastSelectedImage.setVisibility(View.GONE);
                mLastSelectedImage = mCurrentSelectedImage;
                mCurrentSelectedImage.setVisibility(View.VISIBLE);
            });

            // The pack thumbnail loads at high priority, and the decoded image is cached on disk.
            Glide.with(itemView)
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(stickerPack.getThumb())
                    .into(mThumbImage);
        }
    }
}
