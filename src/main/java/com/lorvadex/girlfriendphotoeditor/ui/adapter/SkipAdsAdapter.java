/*
 * Lists SkipAds entries as rows, each with a name, a logo loaded by Glide, and a button that
 * passes the entry to a listener. Only the button reports clicks; tapping elsewhere on the row
 * triggers nothing here.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.model.SkipAds;

import java.util.List;

public class SkipAdsAdapter extends RecyclerView.Adapter<SkipAdsAdapter.AdsHolder> {

    public interface ItemClicked {
        void onClicked(SkipAds ads);
    }

    /**
     * Caller's list, held by reference. Its size is the row count.
     */
    private List<SkipAds> mData;
    private ItemClicked mListener;

    public SkipAdsAdapter(List<SkipAds> data, ItemClicked listener) {
        this.mData = data;
        this.mListener = listener;
    }

    @NonNull
    @Override
    public AdsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_skip_ads_itemview, parent, false);
        return new AdsHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AdsHolder holder, int position) {
        holder.bindView(mData.get(position), mListener);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class AdsHolder extends RecyclerView.ViewHolder {

        private TextView mTitleText;
        private ImageView mLogoImage;
        private Button mInstallText;

        public AdsHolder(@NonNull View itemView) {
            super(itemView);
            mTitleText = itemView.findViewById(R.id.viewTitleText);
            mLogoImage = itemView.findViewById(R.id.viewLogoImage);
            mInstallText = itemView.findViewById(R.id.viewInstallText);
        }

        void bindView(SkipAds item, ItemClicked listener) {
            mTitleText.setText(item.getName());
            // A TextView runs its marquee only while selected, so this lets long names scroll when
            // the layout sets marquee ellipsizing.
            mTitleText.setSelected(true);

            // The logo loads at high priority, with the decoded image cached on disk. The request
            // is tied to the lifecycle of the row's context.
            Glide.with(itemView.getContext())
                    .asBitmap()
                    .priority(Priority.HIGH)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .load(item.getImage())
                    .into(mLogoImage);
            // The lambda captures this bind's item, so a recycled row's button reports the entry
            // it now shows.
            mInstallText.setOnClickListener(v -> {
                listener.onClicked(item);
            });
        }
    }

}
