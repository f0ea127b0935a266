/*
 * Home screen that maps taps on five menu tiles to actions: picking a photo to edit, opening the
 * gallery behind an interstitial ad, rating, the privacy policy, or sharing the app. The edit path
 * requests storage permissions and launches the image picker with REQUEST_IMAGE. onActivityResult
 * then turns the picked file into an absolute path and passes it to EditorActivity under "data".
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ShareCompat;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.kobakei.ratethisapp.RateThisApp;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;

public class DashBoarderActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that links the picker launch in onClick to its result in onActivityResult, so
     * both places must use this same value.
     */
    public static final int REQUEST_IMAGE = 6;

    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_dashboard);

        findViewById(R.id.viewEditImageLayout).setOnClickListener(this);
        findViewById(R.id.viewGalleryLayout).setOnClickListener(this);
        findViewById(R.id.viewRateLayout).setOnClickListener(this);
        findViewById(R.id.viewPrivacyLayout).setOnClickListener(this);
        findViewById(R.id.viewShareLayout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id, and an id matched by none of the branches below does nothing.
        int idx = v.getId();
        if (idx == R.id.viewEditImageLayout) {
            // Both storage permissions are requested together, and granted is true only if all of
            // them were granted, so a single denial shows the toast instead of opening the picker.
            new RxPermissions(this)
                    .request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                        if (granted) {
                            // The gallery is limited to PNG and JPEG files, and the result is
                            // scaled to fit within 1080 by 1080.
                            ImagePicker.Companion.with(activity)
                                    .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                                    .maxResultSize(1080, 1080)
                                    .start(REQUEST_IMAGE);
                        } else {
                            Toast.makeText(activity, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                        }
                    });
        } else if (idx == R.id.viewGalleryLayout) {
            // GalleryActivity starts only inside the callback passed to showAd.
            AdMobInterstitial.create().showAd(activity, () -> {
                startActivity(new Intent(activity, GalleryActivity.class));
            });
        } else if (idx == R.id.viewRateLayout) {
            RateThisApp.showRateDialog(activity);
        } else if (idx == R.id.viewPrivacyLayout) {
            startActivity(new Intent(activity, PrivacyPolicyActivity.class));
        } else if (idx == R.id.viewShareLayout) {
            String extraText = "Girlfriend PhotoEditor app:\n" + "This app have a wide veritys of sticker and effects. Download Now\n\n" + "https://play.google.com/store/apps/details?id=com.lorvadex.girlfriendphotoeditor";
            ShareCompat.IntentBuilder.from(activity)
                    .setText(extraText)
                    .setType("text/*")
                    .setChooserTitle("Share Application to...")
                    .startChooser();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes fall through silently; only an OK result for
        // REQUEST_IMAGE with non-null data is handled.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_IMAGE && data != null) {
                try {
                    // Any exception while reading the picked file is caught and shows the same
                    // retry message as a null file.
                    File imageFile = ImagePicker.Companion.getFile(data);
                    if (imageFile != null) {
                        Intent intent = new Intent(activity, EditorActivity.class);
                        intent.putExtra("data", imageFile.getAbsolutePath());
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
    }

    /**
     * Concatenating with "" turns a null message into the text "null" instead of passing null to
     * makeText.
     */
    private void showMessage(String message) {
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }
}
