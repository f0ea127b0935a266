/*
 * Shows one saved image, whose path arrives as the "data" string extra. It offers delete, sharing
 * to one fixed app package, and sharing through the system chooser. The path is stored in a field
 * only when the extra is non-empty, and only then are the buttons wired, so every click handler
 * has a path to use. Delete and the toolbar's done item both return to DashBoarderActivity as a
 * fresh task; the done item goes through the interstitial ad helper first.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.kobakei.ratethisapp.RateThisApp;

import java.io.File;

public class PreviewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView mPreviewImage;

    /**
     * Set only from a non-empty "data" extra, and read by onClick, which is reachable only in that
     * case.
     */
    private String path;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_preview);
        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_arrow_back);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.inflateMenu(R.menu.ic_home_menu);
        toolbar.setOnMenuItemClickListener(menuItem -> {
            if (menuItem.getItemId() == R.id.viewDoneItem) {
                AdMobInterstitial.create().showAd(activity, () -> {
                    Intent intent = new Intent(activity, DashBoarderActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                });
                return true;
            } else {
                return false;
            }
        });
        mPreviewImage = findViewById(R.id.viewPreviewImage);
        Bundle bundle = getIntent().getExtras();
        // With no extras nothing loads and no toast appears; an empty path shows an error toast
        // and leaves the buttons unwired.
        if (bundle != null) {
            path = bundle.getString("data", "");
            if (!path.equals("")) {
                Glide.with(activity).asBitmap().priority(Priority.IMMEDIATE).load(path).into(mPreviewImage);
                initButtons();
            } else {
                Toast.makeText(activity, "Something Went Wrong", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void initButtons() {
        // Called each time a valid image opens; the library's IfNeeded call decides whether the
        // prompt actually appears.
        RateThisApp.showRateDialogIfNeeded(activity);
        findViewById(R.id.viewDeleteImage).setOnClickListener(this);
        findViewById(R.id.viewWhatAppImage).setOnClickListener(this);
        findViewById(R.id.viewShareImage).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.viewDeleteImage) {
            File file = new File(path);
            // After a successful delete, the dashboard is restarted as a new task, so this screen,
            // which still shows the deleted file, does not stay on the back stack.
            if (file.exists() && file.delete()) {
                Intent intent = new Intent(activity, DashBoarderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            } else {
                showMessage("Something Went Wrong");
            }
        } else if (id == R.id.viewWhatAppImage) {
            File file = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            // Restricting the intent to one package means startActivity throws
            // ActivityNotFoundException when that app is not installed, and the catch turns that
            // into a toast.
            intent.setPackage("com.whatsapp");
            intent.putExtra(Intent.EXTRA_TEXT, "Download GirlFriend Photo Editor with lots of sticker,filter and new photo editing tools:\n https://play.google.com/store/apps/details?id=" + getPackageName());
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/jpeg");
            // Lets the receiving app read the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                showMessage("WhatsApp have not been installed.");
            }

        } else if (id == R.id.viewShareImage) {
            File file = new File(path);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(activity, activity.getPackageName(), file);
            } else {
                uri = Uri.fromFile(file);
            }
            // Uses the same URI choice as above; the chooser lists any app that accepts an image
            // stream with text.
            ShareCompat.IntentBuilder.from(activity)
                    .setStream(uri)
                    .setText("Download GirlFriend Photo Editor with lots of sticker,filter and new photo editing tools:\n https://play.google.com/store/apps/details?id=" + getPackageName())
                    .setType("image/*").setChooserTitle("Share image to...").startChooser();
        }
    }

    private void showMessage(String message) {
        // The "" prefix turns a null message into the text "null".
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }
}
