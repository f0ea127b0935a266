/*
 * Shows the app's saved .jpg images in a three-column grid and lets the user delete them or pick a
 * new photo to edit. Each onStart rescans the local app directory into mImages, which the adapter
 * displays, and switches between the grid and the empty layout. The button asks for storage read
 * and write permission and then opens the image picker. The chosen file's absolute path comes back
 * through onActivityResult and goes to EditorActivity under the "data" extra. Leaving the screen
 * goes through the interstitial ad helper, which calls finish in its callback.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.ui.adapter.EditedImageAdapter;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class GalleryActivity extends AppCompatActivity implements EditedImageAdapter.ItemClickListener {
    /**
     * Request code used both to start the picker and to check the result in onActivityResult, so
     * the two must stay the same value.
     */
    public static final int REQUEST_IMAGE = 6;
    private Activity activity;
    private RecyclerView mImageListView;
    /**
     * Absolute paths shown by the adapter, which is given this same list instance; the list is
     * changed in place and never reassigned, or the adapter would stop seeing updates.
     */
    private List<String> mImages = new ArrayList<>();
    private EditedImageAdapter mAdapter;
    private LinearLayout mEmptyLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_gallery);
        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        // The permission request and picker launch run on each tap; a denial only shows a toast.
        findViewById(R.id.viewWatchVideoText).setOnClickListener(v -> new RxPermissions(this)
                .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> {
                    if (granted) {
                        ImagePicker.Companion.with(GalleryActivity.this)
                                .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                                .maxResultSize(1080, 1080)
                                .start(REQUEST_IMAGE);
                    } else {
                        Toast.makeText(activity, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                    }
                }));
        // The empty layout starts hidden; initImages in onStart decides whether it or the grid is
        // visible.
        mEmptyLayout = findViewById(R.id.viewBuyStickerLayout);
        mEmptyLayout.setVisibility(View.GONE);
        mAdapter = new EditedImageAdapter(mImages, this);
        mImageListView = findViewById(R.id.viewAlbumList);
        mImageListView.setHasFixedSize(false);
        mImageListView.setLayoutManager(new GridLayoutManager(activity, 3));
        mImageListView.setAdapter(mAdapter);
    }

    @Override
    protected void onStart() {
        // Rescanning in onStart rather than onCreate refreshes the grid each time the screen comes
        // back into view, for example after the editor. A FileNotFoundException from the directory
        // lookup is only logged, and the previous list stays shown.
        try {
            initImages(FileUtilities.getLocalAppDir(activity));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        super.onStart();
    }

    @Override
    public void inDelete(String path, int position) {
        File file = new File(path);
        if (file.exists() && file.delete()) {
            mImages.remove(position);
            mAdapter.notifyDataSetChanged();
            // Deleting the last image switches to the empty layout, the same view initImages shows
            // for a directory with no images.
            if (mImages.size() == 0) {
                mEmptyLayout.setVisibility(View.VISIBLE);
                mImageListView.setVisibility(View.GONE);
            }
        } else {
            Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
        }
    }

    void initImages(File file) {
        // Matches names ending exactly in ".jpg", so ".JPG" or ".png" files are skipped. listFiles
        // returns null when the path is not a readable directory, and the grid follows listFiles
        // order, which java.io does not specify.
        File[] images = file.listFiles((dir, name) -> name.endsWith(".jpg"));
        if (images != null && images.length > 0) {
            // The list is cleared only when at least one image was found; a null or empty result
            // goes to the else branch and leaves mImages as it was.
            mImages.clear();
            for (File image : images) {
                mImages.add(image.getAbsolutePath());
            }
            mAdapter.notifyDataSetChanged();
            mImageListView.setVisibility(View.VISIBLE);
            mEmptyLayout.setVisibility(View.GONE);
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
            mImageListView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and a null intent.
        if (resultCode == RESULT_OK && requestCode == REQUEST_IMAGE && data != null) {
            try {
                // An exception while reading the picked file and a null file both end in the same
                // "Try Again" toast.
                File file = ImagePicker.Companion.getFile(data);
                if (file != null) {
                    Intent intent = new Intent(activity, EditorActivity.class);
                    intent.putExtra("data", file.getAbsolutePath());
                    startActivity(intent);
                } else {
                    showMessage("Try Again");
                }
            } catch (Exception e) {
                e.printStackTrace();
                showMessage("Try Again");
            }
        }
    }

    private void showMessage(String message) {
        // Concatenating with "" turns a null message into the text "null" instead of passing null
        // to makeText.
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // finish runs only inside the callback handed to the ad helper, so closing the screen
        // waits on that helper.
        AdMobInterstitial.create().showAd(activity, () -> {
            finish();
        });
    }
}
