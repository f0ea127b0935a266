/*
 * Lists filter effects as preview images with a tick on the selected one, and reports the chosen
 * effect's path to a listener. Selection is kept in two places: the selected flag on each Filter,
 * and selectedPosition, which binding updates whenever it meets a flagged item. A click uses
 * selectedPosition to clear the old flag before setting the new one. The two must stay in step for
 * only one effect to remain flagged.
 */
package com.lorvadex.girlfriendphotoeditor.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.model.Filter;

import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.EffectHolder> {

    public interface EffectSelectListener {
        void onSelect(String path);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final List<Filter> effects;
    /**
     * Index of the last bound row whose Filter was flagged as selected. It starts at 0, so a click
     * made before any flagged row is bound clears the first effect's flag.
     */
    private int selectedPosition = 0;
    private final EffectSelectListener listener;

    public EffectAdapter(Context context, Bitmap bitmap, List<Filter> effects, EffectSelectListener listener) {
        this.context = context;
        this.bitmap = bitmap;
        this.listener = listener;
        this.effects = effects;
    }

    @NonNull
    @Override
    public EffectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.layout_effect_itemview, parent, false);
        return new EffectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull EffectHolder holder, int position) {
        try {
            if (effects.get(position).isSelected()) {
                // Recording the position here is what lets a later click find and clear the
                // previous selection.
                selectedPosition = position;
                holder.mSelectedImage.setVisibility(View.VISIBLE);
            } else {
                holder.mSelectedImage.setVisibility(View.GONE);
            }
            // getResID is used as a drawable resource id for the preview image.
            holder.bindEffect(effects.get(position).getResID());

            // Example: with effect 1 flagged and bound, selectedPosition is 1. Clicking row 4
            // clears effect 1, flags effect 4 and passes effect 4's path on. The ticks on screen
            // follow the new flags only when rows are bound again.
            holder.itemView.setOnClickListener(v -> {
                effects.get(selectedPosition).setSelected(false);
                effects.get(position).setSelected(true);
                listener.onSelect(effects.get(position).getPath());
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }

    public class EffectHolder extends RecyclerView.ViewHolder {

        private ImageView mEffectImage;
        private ImageView mSelectedImage;

        public EffectHolder(@NonNull View itemView) {
            super(itemView);
            mEffectImage = itemView.findViewById(R.id.viewEffectItem);
            mSelectedImage = itemView.findViewById(R.id.viewSelectImage);
        }

        void bindEffect(int drawable) {
            mEffectImage.setImageResource(drawable);
        }
    }
}
