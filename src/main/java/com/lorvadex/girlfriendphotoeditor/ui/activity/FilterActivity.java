/*
 * Shows the photo passed in by the editor above a horizontal list of lookup-table filters, and
 * applies the chosen one with GPUImage. Each selection decodes the original again from its path,
 * so filters replace one another instead of stacking. Input is a "data" Bundle holding a
 * "rawImage" path, and the blurred background comes from the cached "Image.png". Done saves the
 * photo view's drawing cache and returns its path in the same Bundle layout with RESULT_OK. Back
 * shows an interstitial and returns RESULT_CANCELED.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.model.Filter;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.EffectAdapter;
import com.lorvadex.girlfriendphotoeditor.utilities.BitmapUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;

import io.reactivex.rxjava3.functions.Consumer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * EffectAdapter calls onSelect with the name of the tapped filter, either "none" or a lookup asset
 * path.
 */
public class FilterActivity extends AppCompatActivity implements EffectAdapter.EffectSelectListener {
    private Activity activity;
    private RecyclerView mEffectLayout;
    private EffectAdapter mEffectAdapter;
    private List<Filter> list = new ArrayList<>();
    private ImageView mEditBitmapView, mBackgroundBitmapView;
    /**
     * Holds a file path, not a bitmap, so each use below decodes the image again.
     */
    private String rawImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        setContentView(R.layout.activity_effect);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        toolbar.inflateMenu(R.menu.ic_done_menu);
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.viewDoneItem) {
                if (mEditBitmapView != null) {
                    // This reads the view's rendered content, which includes any filter applied,
                    // because the drawing cache was enabled in onCreate.
                    Bitmap bitmap = mEditBitmapView.getDrawingCache();
                    RxUtilities.saveBitmap(activity, "RawImage.png", bitmap)
                            .doOnSuccess(s -> {
                                Bundle bundle = new Bundle();
                                bundle.putString("rawImage", s);
                                Intent intent = new Intent();
                                intent.putExtra("data", bundle);
                                setResult(RESULT_OK, intent);
                                finish();
                            }).doOnError(throwable -> {
                        // A failed save returns RESULT_CANCELED, which the editor ignores, so its
                        // photo stays as it was.
                        setResult(RESULT_CANCELED, new Intent());
                        finish();
                    }).onErrorComplete().subscribe();
                }
            }
            // Every item, Done included, returns false, so the click is not reported as consumed.
            return false;
        });
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mEditBitmapView = findViewById(R.id.viewImageView);
        mEditBitmapView.setDrawingCacheEnabled(true);
        mBackgroundBitmapView = findViewById(R.id.viewBackgroundView);

        mEffectLayout = findViewById(R.id.viewEffectListView);
        mEffectLayout.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        list = getFilter();

        Bundle bundleExtra = getIntent().getBundleExtra("data");
        if (bundleExtra != null) {
            try {
                rawImage = bundleExtra.getString("rawImage");
                mEditBitmapView.setImageBitmap(BitmapUtilities.bitmap(rawImage));

                // The background is decoded from "Image.png" in the local cache and blurred with
                // the two-argument overload of BitmapUtilities.blur.
                File file = new File(FileUtilities.getLocalCache(activity), "Image.png");
                String path = file.getAbsolutePath();
                mBackgroundBitmapView.setImageBitmap(BitmapUtilities.blur(activity, BitmapUtilities.bitmap(path)));

                // The adapter gets its own decoded copy of the original; if decoding throws, the
                // catch below leaves the adapter unset.
                mEffectAdapter = new EffectAdapter(activity, BitmapUtilities.bitmap(rawImage), list, this);
                mEffectLayout.setAdapter(mEffectAdapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds 21 entries: "none", which is preselected, then lookup0 to lookup19, each paired with
     * the next thumbnail, so "effect/lookup3.png" uses R.drawable.filter_4.
     */
    public List<Filter> getFilter() {
        List<Filter> list = new ArrayList<>();

        Filter filter_0 = new Filter("none", R.drawable.filter_0);
        filter_0.setSelected(true);
        list.add(filter_0);

        list.add(new Filter("effect/lookup0.png", R.drawable.filter_1));
        list.add(new Filter("effect/lookup1.png", R.drawable.filter_2));
        list.add(new Filter("effect/lookup2.png", R.drawable.filter_3));
        list.add(new Filter("effect/lookup3.png", R.drawable.filter_4));
        list.add(new Filter("effect/lookup4.png", R.drawable.filter_5));
        list.add(new Filter("effect/lookup5.png", R.drawable.filter_6));
        list.add(new Filter("effect/lookup6.png", R.drawable.filter_7));
        list.add(new Filter("effect/lookup7.png", R.drawable.filter_8));
        list.add(new Filter("effect/lookup8.png", R.drawable.filter_9));
        list.add(new Filter("effect/lookup9.png", R.drawable.filter_10));
        list.add(new Filter("effect/lookup10.png", R.drawable.filter_11));
        list.add(new Filter("effect/lookup11.png", R.drawable.filter_12));
        list.add(new Filter("effect/lookup12.png", R.drawable.filter_13));
        list.add(new Filter("effect/lookup13.png", R.drawable.filter_14));
        list.add(new Filter("effect/lookup14.png", R.drawable.filter_15));
        list.add(new Filter("effect/lookup15.png", R.drawable.filter_16));
        list.add(new Filter("effect/lookup16.png", R.drawable.filter_17));
        list.add(new Filter("effect/lookup17.png", R.drawable.filter_18));
        list.add(new Filter("effect/lookup18.png", R.drawable.filter_19));
        list.add(new Filter("effect/lookup19.png", R.drawable.filter_20));

        return list;
    }

    public void onSelect(String name) {
        // "none" restores a fresh decode of the original and refreshes the list.
        if (name.equals("none")) {
            try {
                mEditBitmapView.setImageBitmap(BitmapUtilities.bitmap(rawImage));
                mEffectAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A new GPUImage and a fresh decode of the original are used on every selection,
                // so the previous filter's output is never the input.
                GPUImage gpuImage = new GPUImage(activity);
                gpuImage.setImage(BitmapUtilities.bitmap(rawImage));
                // The lookup filter is built from the asset name, then applied on the UI thread,
                // where getBitmapWithFilterApplied renders a new bitmap for the view.
                RxUtilities.createFilter(activity, name).doOnSuccess(new Consumer<GPUImageLookupFilter>() {
                    @Override
                    public void accept(GPUImageLookupFilter lookupFilter) throws Throwable {
                        runOnUiThread(() -> {
                            gpuImage.setFilter(lookupFilter);
                            mEditBitmapView.setImageBitmap(gpuImage.getBitmapWithFilterApplied());
                            mEffectAdapter.notifyDataSetChanged();
                        });
                    }
                }).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Throwable {
                        // Failures only show a toast and the current image stays; onErrorComplete
                        // ends the chain without an unhandled error.
                        runOnUiThread(() -> Toast.makeText(activity, "Something Went Wrong...", Toast.LENGTH_SHORT).show());
                    }
                }).onErrorComplete().subscribe();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The RESULT_CANCELED result is set inside the ad callback, just before finish.
        AdMobInterstitial.create().showAd(activity, () -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
    }
}
