/*
 * Lets the user browse remote background images by keyword and return one to the caller as a local
 * file. Keyword chips filled by loadKeyWord drive loadCategory, which replaces the grid with one
 * page of the chosen category. Scrolling to the end calls loadMoreImage, which appends the next
 * page. mCurrentCategory and mCurrentPage are shared state, and every path that starts a fresh
 * load resets the page to 1 before querying. Tapping an image downloads its large version into the
 * local cache and finishes with RESULT_OK; leaving via back returns RESULT_CANCELED after an
 * interstitial ad.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.downloader.OnDownloadListener;
import com.downloader.OnProgressListener;
import com.downloader.PRDownloader;
import com.downloader.Priority;
import com.downloader.Progress;
import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.base.BaseApplication;
import com.lorvadex.girlfriendphotoeditor.model.Background;
import com.lorvadex.girlfriendphotoeditor.model.Images;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.FilterKeyWordAdapter;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.ImageAdapter;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.LoadingDialog;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.RecyclerLoadMoreListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BackgroundActivity extends AppCompatActivity implements
        ImageAdapter.OnItemClickListener,
        FilterKeyWordAdapter.ItemClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Held so the anonymous callbacks and listeners can use the activity as a Context without
     * qualifying this.
     */
    private Activity activity;

    private SwipeRefreshLayout mRefreshLayout;
    /**
     * Passed by reference to mImageAdapter and changed in place, each change followed by
     * notifyDataSetChanged; assigning a new list to the field would stop the adapter seeing
     * updates.
     */
    private List<Images> mImageList = new ArrayList<>();
    private ImageAdapter mImageAdapter;
    private RecyclerView mImageListView;

    private RecyclerView mFilterListView;
    /**
     * Passed by reference to mKeyWordAdapter and filled once by loadKeyWord after the adapter is
     * attached.
     */
    private List<String> mKeyWord = new ArrayList<>();
    private FilterKeyWordAdapter mKeyWordAdapter;

    /**
     * Category reused by refresh and paging; it starts as "All" to match the first load in
     * onCreate.
     */
    private String mCurrentCategory = "All";
    /**
     * One-based page number sent with each query; reset to 1 for a fresh load and incremented
     * before each append.
     */
    private int mCurrentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_background);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back);
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

        mRefreshLayout = findViewById(R.id.viewRefreshLayout);
        mRefreshLayout.setOnRefreshListener(this);

        //KeyWord List
        mKeyWordAdapter = new FilterKeyWordAdapter(mKeyWord, this);
        mFilterListView = findViewById(R.id.viewFilterListView);
        mFilterListView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        mFilterListView.setAdapter(mKeyWordAdapter);

        //Image List
        mImageAdapter = new ImageAdapter(activity, mImageList, this);
        mImageListView = findViewById(R.id.viewImageListView);
        mImageListView.setLayoutManager(new GridLayoutManager(activity, 3));
        mImageListView.setAdapter(mImageAdapter);
        // The page is advanced before loadMoreImage runs, so the query asks for the next page of
        // the current category, e.g. page 1 becomes 2.
        mImageListView.addOnScrollListener(new RecyclerLoadMoreListener() {
            @Override
            public void onLoadMore() {
                if (mImageList != null) {
                    mCurrentPage = mCurrentPage + 1;
                    loadMoreImage(mCurrentCategory);
                }
            }
        });

        // Keywords are added after the adapter is attached, so the notifyDataSetChanged in
        // loadKeyWord redraws the strip.
        loadKeyWord();
        loadCategory("All");
    }

    /**
     * Pull-to-refresh restarts the current category from page 1, so the grid is replaced rather
     * than appended to.
     */
    @Override
    public void onRefresh() {
        mCurrentPage = 1;
        loadCategory(mCurrentCategory);
    }

    /**
     * Switching category restarts paging at page 1, so later load-more calls page through the new
     * category.
     */
    @Override
    public void onKeyWordClicked(String item) {
        mCurrentPage = 1;
        mCurrentCategory = item;
        loadCategory(item);
    }

    /**
     * Shows a blocking dialog while the large image downloads under the fixed name
     * "background.jpg" in the local cache, so each pick overwrites the previous file.
     */
    @Override
    public void onItemClick(Images item) {
        try {
            LoadingDialog loadingDialog = new LoadingDialog(activity);
            loadingDialog.show();

            PRDownloader.download(item.getLargeImageURL(), FileUtilities.getLocalCache(activity).getAbsolutePath(), "background.jpg")
                    .setPriority(Priority.HIGH)
                    .build().setOnProgressListener(new OnProgressListener() {
                @Override
                public void onProgress(Progress progress) {

                }
            }).start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete() {
                    try {
                        Bundle bundle = new Bundle();
                        // The path is rebuilt from the same cache directory and file name the
                        // download used, so the caller receives the file just written.
                        bundle.putString("rawImage", new File(FileUtilities.getLocalCache(activity).getAbsolutePath(), "background.jpg").getAbsolutePath());

                        Intent intent = new Intent();
                        intent.putExtra("data", bundle);
                        // The caller reads a Bundle stored under the "data" extra, whose
                        // "rawImage" string is the absolute path of the downloaded file.
                        setResult(RESULT_OK, intent);
                        finish();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // finish() only schedules the close, so the dialog is still dismissed here;
                    // onError dismisses it the same way but leaves the activity open.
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
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the grid with the page at mCurrentPage for the category, showing both a loading
     * dialog and the refresh spinner until the call ends.
     */
    private void loadCategory(String category) {
        LoadingDialog loadingDialog = new LoadingDialog(activity);
        loadingDialog.show();
        mRefreshLayout.setRefreshing(true);

        BaseApplication.getQuery(category, mCurrentPage).enqueue(new Callback<Background>() {
            @Override
            public void onResponse(Call<Background> call, Response<Background> response) {
                if (response.isSuccessful()) {
                    // The list is cleared only on a successful response, so a failed request keeps
                    // the previous images, while a successful empty body leaves the grid empty.
                    mImageList.clear();
                    Background data = response.body();
                    if (data != null && data.getImages().size() > 0) {
                        mImageList.addAll(data.getImages());
                    }
                    mImageAdapter.notifyDataSetChanged();
                }
                // The spinner stops whether or not the response was successful.
                mRefreshLayout.setRefreshing(false);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Call<Background> call, Throwable t) {
                mRefreshLayout.setRefreshing(false);

                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Appends the page at mCurrentPage to the existing list without clearing it and without a
     * dialog, so only the refresh spinner shows progress.
     */
    private void loadMoreImage(String category) {
        mRefreshLayout.setRefreshing(true);
        BaseApplication.getQuery(category, mCurrentPage).enqueue(new Callback<Background>() {
            @Override
            public void onResponse(Call<Background> call, Response<Background> response) {
                if (response.isSuccessful()) {
                    Background data = response.body();
                    if (data != null && data.getImages().size() > 0) {
                        mImageList.addAll(data.getImages());
                    }
                    mImageAdapter.notifyDataSetChanged();
                }
                mRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<Background> call, Throwable t) {
                mRefreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Fills the fixed keyword list with "All" first, matching the initial category; nothing clears
     * the list, so a second call would add each keyword again.
     */
    public void loadKeyWord() {
        mKeyWord.add("All");
        mKeyWord.add("Black");
        mKeyWord.add("Nature");
        mKeyWord.add("Colors");
        mKeyWord.add("Ocean");
        mKeyWord.add("Beach");
        mKeyWord.add("Animal");
        mKeyWord.add("Architecture");
        mKeyWord.add("Texture");
        mKeyWord.add("Beauty");
        mKeyWord.add("Finance");
        mKeyWord.add("Food");
        mKeyWord.add("Music");

        if (mKeyWordAdapter != null) {
            mKeyWordAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The toolbar arrow also ends up here; the activity finishes with RESULT_CANCELED only from
     * inside the callback passed to the interstitial.
     */
    @Override
    public void onBackPressed() {
        AdMobInterstitial.create().showAd(activity, () -> {
            setResult(RESULT_CANCELED, new Intent());
            finish();
        });
    }

}
