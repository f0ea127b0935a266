/*
 * Fetches a JSON list of sticker packs from a remote service, shows them as a horizontal category
 * list, and shows the selected pack's stickers in a three-column grid. Selecting a pack resolves
 * it against a per-pack cache folder. Already-extracted .data files are listed directly, a cached
 * zip is unzipped first, a free pack is downloaded and then unzipped, and any other pack shows a
 * buy panel with an animation. Both adapters read lists owned by this activity, which are refilled
 * in place and followed by notifyDataSetChanged. Tapping a sticker or going back shows an
 * interstitial, then returns the sticker's path or a cancelled result.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;
import com.downloader.Priority;
import com.lorvadex.girlfriendphotoeditor.Network.RetrofitClient;
import com.lorvadex.girlfriendphotoeditor.Network.RetrofitClientInterface;
import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.model.StickerPack;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.StickerAdapter;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.StickerCategoryAdapter;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.LoadingDialog;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StickerActivity extends AppCompatActivity implements StickerCategoryAdapter.CategorySelectListener, StickerAdapter.OnItemClickListener {

    private Activity activity;
    private StickerCategoryAdapter mCategoryAdapter;
    private StickerAdapter mStickerAdapter;
    /**
     * The same instance is handed to the category adapter, so it must be cleared and refilled,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private final List<StickerPack> mStickerPacks = new ArrayList<>();
    /**
     * The pack last passed to setUpDefault; null until one is set up, in which case the
     * watch-video text does nothing.
     */
    private StickerPack mCurrentStickerPack;
    /**
     * Absolute paths of the current pack's .data files, shared with the grid adapter in the same
     * way as mStickerPacks.
     */
    private final List<String> mStickers = new ArrayList<>();
    private RecyclerView mStickerList;
    private LinearLayout mBuyLayout;
    private LottieAnimationView mAnimationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sticker);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setTitle("Stickers");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        TextView watchVideoText = findViewById(R.id.viewWatchVideoText);
        watchVideoText.setOnClickListener(view -> loadVideoAd());

        mBuyLayout = findViewById(R.id.viewBuyStickerLayout);
        // Starts hidden; setUpDefault shows it only for a non-free pack with no cached zip, and
        // initSticker hides it again once stickers load.
        mBuyLayout.setVisibility(View.GONE);

        mAnimationView = findViewById(R.id.viewLottieAnimationView);

        mCategoryAdapter = new StickerCategoryAdapter(activity, mStickerPacks, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        RecyclerView categoryList = findViewById(R.id.viewCategoryListView);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setAdapter(mCategoryAdapter);

        mStickerAdapter = new StickerAdapter(mStickers, this);
        mStickerList = findViewById(R.id.viewStickerListView);
        mStickerList.setLayoutManager(new GridLayoutManager(activity, 3));
        mStickerList.setAdapter(mStickerAdapter);

        // Called last because its callbacks use the adapters and views assigned above.
        initStickers();
    }

    /**
     * Downloads the current pack into the same cache folder that setUpDefault checks. A missing
     * folder gives a toast, and a FileNotFoundException from the cache lookup is only logged.
     */
    private void loadVideoAd() {
        if (null != mCurrentStickerPack) {
            try {
                File path = FileUtilities.getLocalCache(getApplicationContext(), "stickers/" + mCurrentStickerPack.getPack());
                if (path.exists()) {
                    downloadPack(mCurrentStickerPack, path);
                } else {
                    Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCategorySelected(StickerPack sticker) {
        setUpDefault(sticker);
    }

    @Override
    public void onItemClick(String model) {
        // The result is set only inside the ad callback, so the activity stays open until showAd
        // runs it. The caller finds the sticker's absolute path under "rawImage" in the bundle
        // stored as "data".
        AdMobInterstitial.create().showAd(activity, () -> {
            Bundle bundle = new Bundle();
            bundle.putString("rawImage", model);
            Intent returnIntent = new Intent();
            returnIntent.putExtra("data", bundle);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        });

    }

    /**
     * Shows a loading dialog and queues the sticker request asynchronously. Retrofit on Android
     * delivers these callbacks on the main thread, so the adapters and dialog are touched
     * directly.
     */
    void initStickers() {

        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        RetrofitClientInterface apiInterface = RetrofitClient.getStickerClient().create(RetrofitClientInterface.class);
        Call<String> call = apiInterface.getSticker();
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    String result = response.body();
                    // A body of ten characters or fewer, such as "{}" (length 2), counts as empty
                    // and leaves the current list untouched.
                    if (result != null && result.length() > 10) {

                        // Cleared only once a usable body has arrived, so a short or failed
                        // response keeps the old packs.
                        mStickerPacks.clear();
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            JSONArray jsonArray = jsonObject.getJSONArray("api");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject innerObject = jsonArray.optJSONObject(i);
                                // The first pack is free and selected by default
                                if (i == 0) {
                                    // Each entry needs string keys name, image and path. A missing
                                    // key throws JSONException and stops the loop at that entry.
                                    // setUpDefault runs here, before the rest of the list is read,
                                    // so loading the first pack's stickers starts early.
                                    StickerPack pack = new StickerPack(
                                            innerObject.getString("name"),
                                            innerObject.getString("image"),
                                            innerObject.getString("path"), true);
                                    mStickerPacks.add(pack);
                                    setUpDefault(pack);
                                } else {
                                    StickerPack pack = new StickerPack(
                                            innerObject.getString("name"),
                                            innerObject.getString("image"),
                                            innerObject.getString("path"), false);
                                    mStickerPacks.add(pack);
                                }
                            }
                            mCategoryAdapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The packs read before the bad entry are shown.
                            mCategoryAdapter.notifyDataSetChanged();
                        }

                    }
                }

                // The dialog is dismissed on every response, usable or not.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });

    }

    /**
     * Example for a pack whose getPack() is "p": the folder is stickers/p, the zip is
     * stickers/p/p.zip and the extraction marker is stickers/p/1.data. With the marker present the
     * grid loads at once; with only the zip it is unzipped; with no zip a free pack is downloaded
     * and a non-free one locks. A missing folder gives only a toast.
     */
    private void setUpDefault(StickerPack stickerPack) {
        try {
            // Recorded before any file check, so the watch-video action targets this pack even
            // when it ends up locked.
            mCurrentStickerPack = stickerPack;

            File path = FileUtilities.getLocalCache(getApplicationContext(), "stickers/" + stickerPack.getPack());
            if (path.exists()) {
                File zipFile = new File(FileUtilities.getLocalCache(getApplicationContext(), "stickers/" + stickerPack.getPack()), stickerPack.getPack() + ".zip");
                if (zipFile.exists()) {
                    // An existing 1.data means the pack was already extracted
                    File file = new File(FileUtilities.getLocalCache(getApplicationContext(), "stickers/" + stickerPack.getPack()), "1.data");
                    if (file.exists()) {
                        initSticker(path);
                    } else {
                        extractFile(zipFile, path);
                    }
                } else {
                    if (stickerPack.isFree()) {
                        downloadPack(stickerPack, path);
                    } else {
                        // The grid is hidden rather than cleared; initSticker makes it visible
                        // again after a later successful load.
                        mStickerList.setVisibility(View.GONE);
                        mBuyLayout.setVisibility(View.VISIBLE);
                        mAnimationView.setAnimation("anim/lock_to_unlock.json");
                        mAnimationView.playAnimation();
                    }
                }
            } else {
                Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the pack URL to <path>/<pack>.zip at high priority, then unzips it. On a download
     * error only the dialog closes, and the grid keeps whatever it showed.
     */
    private void downloadPack(StickerPack stickerPack, File path) {
        final LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();

        PRDownloader.download(stickerPack.getUrl(), path.getAbsolutePath(), stickerPack.getPack() + ".zip")
                .setPriority(Priority.HIGH)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        // The unzip is asynchronous, so the dialog usually closes before the new
                        // stickers appear.
                        extractFile(new File(path, stickerPack.getPack() + ".zip").getAbsoluteFile(), path.getAbsoluteFile());
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        if (null != loadingDialog && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });


    }

    /**
     * Errors are turned into completion, so a failed unzip leaves the grid unchanged with no
     * message. initSticker is posted to the UI thread because the unzip result may arrive on
     * another thread.
     */
    private void extractFile(File zipFile, File path) {
        RxUtilities.unZip(zipFile.getAbsolutePath(), path.getAbsolutePath())
                .doOnSuccess(s -> runOnUiThread(() -> initSticker(path))).onErrorComplete().subscribe();
    }

    void initSticker(File stickerFolder) {

        // Only names ending in ".data" count as stickers. listFiles gives no fixed order, so grid
        // order follows the file system.
        File[] filesList = stickerFolder.listFiles((file, name) -> name.endsWith(".data"));
        // A null result (not a directory, or an I/O error) or an empty folder leaves both the grid
        // and the buy panel as they were.
        if (null != filesList && filesList.length > 0) {
            mStickers.clear();
            for (File sticker : filesList) {
                mStickers.add(sticker.getAbsolutePath());
            }
            mStickerList.setVisibility(View.VISIBLE);
            mBuyLayout.setVisibility(View.GONE);
            mStickerAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onBackPressed() {
        // The toolbar's navigation icon also routes here, so both exits wait for the interstitial
        // callback before returning RESULT_CANCELED with an empty intent.
        AdMobInterstitial.create().showAd(activity, () -> {
            setResult(Activity.RESULT_CANCELED, new Intent());
            finish();
        });
    }

}
