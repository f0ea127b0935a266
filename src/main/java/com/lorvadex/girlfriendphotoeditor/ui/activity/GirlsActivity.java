/*
 * Lets the user browse sticker packs fetched as a remote JSON list and returns the path of a
 * chosen sticker file to the caller. initStickers fills a horizontal category row and selects the
 * first pack. setUpDefault then decides whether to show cached stickers, unzip an archive already
 * downloaded, download the pack, or show the locked layout. Downloads and unzips end in
 * initSticker, which fills the three-column sticker grid from the pack directory.
 * mCurrentStickerPack holds the pack last set up, so the locked layout's button can download it; a
 * picked sticker returns through setResult inside the interstitial ad callback.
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

public class GirlsActivity extends AppCompatActivity implements StickerCategoryAdapter.CategorySelectListener, StickerAdapter.OnItemClickListener {
    private StickerCategoryAdapter mCategoryAdapter;
    /**
     * Shared with the category adapter and refilled in place, so the adapter sees each update
     * after notifyDataSetChanged.
     */
    private List<StickerPack> mStickerPacks = new ArrayList<>();
    /**
     * Absolute paths of the .data files in the selected pack's directory, shared the same way with
     * the sticker grid adapter.
     */
    private List<String> mStickers = new ArrayList<>();
    private LinearLayoutManager mLayoutManager;
    private RecyclerView mCategoryListView;
    private RecyclerView mStickerList;
    private LinearLayout mBuyLayout;
    private Activity activity;
    private LottieAnimationView mAnimationView;
    private StickerAdapter mStickerAdapter;
    /**
     * Last pack passed to setUpDefault; it stays null until the list loads or a category is
     * tapped, and loadVideoAd does nothing while it is null.
     */
    private StickerPack mCurrentStickerPack;
    private TextView mWatchVideoText;

    private boolean isRewarded = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_sticker);
        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setTitle("Girls");
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        mWatchVideoText = findViewById(R.id.viewWatchVideoText);
        // The tap calls loadVideoAd, which downloads the current pack straight into its cache
        // directory.
        mWatchVideoText.setOnClickListener(v -> {
            loadVideoAd();
        });
        mBuyLayout = findViewById(R.id.viewBuyStickerLayout);
        // The locked layout starts hidden; setUpDefault shows it for a pack with no zip that is
        // not free.
        mBuyLayout.setVisibility(View.GONE);
        mAnimationView = findViewById(R.id.viewLottieAnimationView);
        mCategoryAdapter = new StickerCategoryAdapter(activity, mStickerPacks, this);
        mLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        mCategoryListView = findViewById(R.id.viewCategoryListView);
        mCategoryListView.setLayoutManager(mLayoutManager);
        mCategoryListView.setAdapter(mCategoryAdapter);
        mStickerAdapter = new StickerAdapter(mStickers, this);
        mStickerList = findViewById(R.id.viewStickerListView);
        mStickerList.setLayoutManager(new GridLayoutManager(activity, 3));
        mStickerList.setAdapter(mStickerAdapter);
        // Fetches the pack list, and the first pack is set up as soon as it is parsed.
        initStickers();
    }

    private void loadVideoAd() {
        if(mCurrentStickerPack != null){
            try {
                // Uses the same girls/<pack> cache directory as setUpDefault, so the downloaded
                // zip lands where setUpDefault looks for it next time. If that directory does not
                // exist, nothing is downloaded and a toast is shown instead.
                File directory = FileUtilities.getLocalCache(activity, "girls/" + mCurrentStickerPack.getPack());
                if (directory.exists()) {
                    downloadPack(mCurrentStickerPack, directory);
                } else {
                    Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCategorySelected(StickerPack pack) {
        setUpDefault(pack);
    }

    @Override
    public void onItemClick(String data) {
        // The chosen path goes back in a Bundle under "rawImage", and that Bundle is stored as the
        // "data" extra, so the caller has to read the bundle first. Setting the result and
        // finishing both happen only in the ad helper's callback.
        AdMobInterstitial.create().showAd(activity, () -> {
            Bundle bundle = new Bundle();
            bundle.putString("rawImage", data);
            Intent intent = new Intent();
            intent.putExtra("data", bundle);
            setResult(RESULT_OK, intent);
            finish();
        });
    }

    void initStickers() {
        // The dialog is dismissed on every path: success, an unsuccessful HTTP status, a null or
        // short body, a parse error and a network failure.
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        RetrofitClient.getGirlsClient().create(RetrofitClientInterface.class).getGirls().enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String result = response.body();
                    if (result != null) {
                        // A body of 10 characters or fewer counts as no data. The clear below is
                        // then skipped, so the packs already listed stay and nothing new is
                        // selected.
                        if (result.length() > 10) {
                            mStickerPacks.clear();
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // Expects an object whose "api" key holds an array. Without that
                                // key, getJSONArray throws and the row is left empty after the
                                // clear above.
                                JSONArray jsonArray = jsonObject.getJSONArray("api");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry needs "name", "image" and "path". A missing key
                                    // throws JSONException, which stops the loop; the packs read
                                    // before it are shown.
                                    JSONObject object = jsonArray.optJSONObject(i);
                                    // Only the first entry gets true as the last constructor
                                    // argument and is set up at once, before the rest are parsed.
                                    // With three entries, pack 0 gets true and is shown, while
                                    // packs 1 and 2 get false.
                                    if (i == 0) {
                                        StickerPack pack = new StickerPack(object.getString("name"), object.getString("image"), object.getString("path"), true);
                                        mStickerPacks.add(pack);
                                        setUpDefault(pack);
                                    } else {
                                        StickerPack pack = new StickerPack(object.getString("name"), object.getString("image"), object.getString("path"), false);
                                        mStickerPacks.add(pack);
                                    }
                                }
                                mCategoryAdapter.notifyDataSetChanged();
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                                // Refreshing here as well keeps the row in line with the clear
                                // above, even when parsing fails on the first entry.
                                mCategoryAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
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
     * Everything for a pack lives under girls/<pack>. A file named 1.data there counts as a
     * finished unzip, so the stickers load at once. A <pack>.zip without 1.data is unzipped. With
     * no zip, a free pack is downloaded and any other pack shows the locked layout. For a pack
     * named "cats", it checks girls/cats/cats.zip and then girls/cats/1.data.
     */
    private void setUpDefault(StickerPack category) {
        try {
            // Set before any check, so the locked layout's button acts on the pack the user last
            // selected.
            mCurrentStickerPack = category;
            File directory = FileUtilities.getLocalCache(getApplicationContext(), "girls/" + category.getPack());
            if (directory.exists()) {
                File zipFile = new File(FileUtilities.getLocalCache(getApplicationContext(), "girls/" + category.getPack()), category.getPack() + ".zip");
                if (zipFile.exists()) {
                    File checkFile = new File(FileUtilities.getLocalCache(getApplicationContext(), "girls/" + category.getPack()), "1.data");
                    if (checkFile.exists()) {
                        initSticker(directory);
                    } else {
                        extractFile(zipFile, directory);
                    }
                } else {
                    if (category.isFree()) {
                        downloadPack(category, directory);
                    } else {
                        mStickerList.setVisibility(View.GONE);
                        mBuyLayout.setVisibility(View.VISIBLE);
                        mAnimationView.setAnimation("anim/lock_to_unlock.json");
                        mAnimationView.playAnimation();
                    }
                }
            } else {
                // A missing pack directory stops setup here with a toast, and the grid keeps
                // whatever it showed before.
                Toast.makeText(activity, "Something went wrong.", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Downloads the pack's URL into its directory as <pack>.zip, the same file name setUpDefault
     * checks, so a finished download counts as cached on the next selection. On completion it
     * unzips and refreshes the grid. On error it only closes the dialog and leaves the current
     * view unchanged.
     */
    private void downloadPack(StickerPack category, File directory) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        PRDownloader.download(category.getUrl(), directory.getAbsolutePath(), category.getPack() + ".zip")
                .setPriority(Priority.HIGH)
                .build()
                .start(new OnDownloadListener() {
                    @Override
                    public void onDownloadComplete() {
                        File zipFile = new File(directory, category.getPack() + ".zip").getAbsoluteFile();
                        // extractFile only subscribes to the unzip. initSticker runs when the
                        // unzip succeeds, which may be after the dialog below has already closed.
                        extractFile(zipFile, directory.getAbsoluteFile());
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }

                    @Override
                    public void onError(com.downloader.Error error) {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                });
    }

    private void extractFile(File zipFile, File destination) {
        // initSticker touches views, so it is posted through runOnUiThread. onErrorComplete
        // swallows unzip failures, which leaves the grid unchanged and writes no 1.data, so the
        // next selection of that pack tries the unzip again.
        RxUtilities.unZip(zipFile.getAbsolutePath(), destination.getAbsolutePath()).doOnSuccess(s -> runOnUiThread(() -> {
            initSticker(destination);
        })).onErrorComplete().subscribe();
    }

    void initSticker(File file) {
        // Only ".data" files count as stickers. If none are found, the list, the grid and both
        // layouts are left as they were.
        File[] stickers = file.listFiles((dir, name) -> name.endsWith(".data"));
        if (stickers != null && stickers.length > 0) {
            mStickers.clear();
            for (File sticker : stickers) {
                mStickers.add(sticker.getAbsolutePath());
            }
            mStickerList.setVisibility(View.VISIBLE);
            mBuyLayout.setVisibility(View.GONE);
            mStickerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_CANCELED with an empty intent so the caller gets no sticker; this also
        // waits for the ad helper to call back.
        AdMobInterstitial.create().showAd(activity, () -> {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        });
    }
}
