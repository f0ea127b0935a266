/*
 * Runs the main editing screen, which has a gesture-driven photo layer, a background layer and a
 * layer of sticker views, all inside an AspectRatioLayout that is captured as a JPEG when Done is
 * tapped. The starting image arrives as a file path in the "data" extra. It is copied through
 * RxUtilities.copyBitmap into rawImage, and a blurred copy becomes the background. The filter and
 * adjustment screens get rawImage saved as "RawImage.png" and send back a new path, and
 * onActivityResult sends each request code to the photo, the background or a new sticker.
 * mStickerView tracks the sticker in edit mode, and each ad-gated action runs inside the callback
 * passed to AdMobInterstitial.showAd.
 */
package com.lorvadex.girlfriendphotoeditor.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.lorvadex.girlfriendphotoeditor.R;
import com.lorvadex.girlfriendphotoeditor.ads.AdMobInterstitial;
import com.lorvadex.girlfriendphotoeditor.ui.dialog.LoadingDialog;
import com.lorvadex.girlfriendphotoeditor.utilities.BitmapUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.FileUtilities;
import com.lorvadex.girlfriendphotoeditor.utilities.RxUtilities;
import com.lorvadex.girlfriendphotoeditor.widget.AspectRatioLayout;
import com.lorvadex.girlfriendphotoeditor.widget.ZoomViews.MultiTouchListener;
import com.lorvadex.girlfriendphotoeditor.widget.ZoomViews.MyTouchListener;
import com.lorvadex.girlfriendphotoeditor.widget.stickerview.StickerView;
import com.github.dhaval2404.imagepicker.ImagePicker;
import com.tbruyelle.rxpermissions3.RxPermissions;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;

/**
 * A single onClick handles every tool button by comparing the clicked view's id, so each button
 * registered in onCreate needs a matching branch there.
 */
public class EditorActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These request codes go to startActivityForResult and are compared again in onActivityResult;
     * REQUEST_STICKER is used by both GirlsActivity and StickerActivity, so results from both
     * screens are added as stickers.
     */
    public static final int REQUEST_BACKGROUND = 1;
    public static final int REQUEST_FILTER = 2;
    public static final int REQUEST_ADJUSTMENT = 3;
    public static final int REQUEST_STICKER = 4;
    public static final int REQUEST_TEXT = 5;
    public static final int REQUEST_IMAGE = 6;
    /**
     * The sticker currently in edit mode; it stays null until the first sticker is added, which is
     * why setCurrentEdit and resetFocusOfSticker check for null.
     */
    private StickerView mStickerView;
    private ImageView mEditBitmapView, mBackgroundBitmapView;
    private RelativeLayout mStickerLayout;
    /**
     * Holds each sticker view added to mStickerLayout; a sticker's delete callback removes it from
     * here and from the layout together.
     */
    private ArrayList<View> mStickerList = new ArrayList<>();
    /**
     * rawImage is the photo shown in mEditBitmapView and the source handed to the filter and
     * adjustment screens; back_image is the bitmap shown in the background view.
     */
    private Bitmap rawImage = null, back_image = null;
    private Activity activity;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Kept so lambdas and anonymous callbacks below can pass the activity as a Context without
        // qualifying this.
        this.activity = this;
        setContentView(R.layout.activity_editor);

        Toolbar toolbar = findViewById(R.id.viewToolBarView);
        toolbar.setNavigationIcon(R.drawable.ic_baseline_close);
        toolbar.inflateMenu(R.menu.ic_done_menu);
        // Returning true only for the Done item marks that click as consumed; any other item falls
        // through to false.
        toolbar.setOnMenuItemClickListener(item -> {
            if (item.getItemId() == R.id.viewDoneItem) {
                AdMobInterstitial.create().showAd(activity, () -> {
                    // Takes the active sticker out of edit mode before capture, so the snapshot
                    // draws it as a normal sticker.
                    resetFocusOfSticker();

                    AspectRatioLayout viewContent = findViewById(R.id.viewEditView);
                    // The drawing cache of viewContent is a bitmap of all stacked layers;
                    // getDrawingCache can return null, in which case nothing is saved and no
                    // message is shown.
                    viewContent.setDrawingCacheEnabled(true);
                    Bitmap bitmap = viewContent.getDrawingCache();
                    if (bitmap != null) {
                        try {
                            // The file name is the current time plus ".jpg", inside
                            // FileUtilities.getLocalAppDir.
                            String name = FileUtilities.getCurrentTime() + ".jpg";
                            File file = new File(FileUtilities.getLocalAppDir(activity), name);

                            // saveJPEGBitmap emits a String that is forwarded to PreviewActivity
                            // as the "data" extra; on error a toast is shown and onErrorComplete
                            // turns the error into completion, so the bare subscribe() does not
                            // report it as an unhandled error.
                            RxUtilities.saveJPEGBitmap(file, bitmap)
                                    .doOnSuccess(s -> {
                                        Intent intent = new Intent(activity, PreviewActivity.class);
                                        intent.putExtra("data", s);
                                        startActivity(intent);
                                    }).doOnError(throwable -> showMessage("Something Went Wrong.")).onErrorComplete().subscribe();

                        } catch (FileNotFoundException e) {
                            // The checked FileNotFoundException from the save setup is only
                            // logged; the user sees no message in this case.
                            e.printStackTrace();
                        }
                    }
                });
                return true;
            }
            return false;
        });
        // The close icon goes through onBackPressed, so leaving the editor also shows an
        // interstitial before finish.
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        mEditBitmapView = findViewById(R.id.viewImageView);
        // MultiTouchListener handles the photo's gestures and forwards events to myTouchListener,
        // which clears sticker focus on each ACTION_DOWN.
        mEditBitmapView.setOnTouchListener(new MultiTouchListener(myTouchListener));
        mBackgroundBitmapView = findViewById(R.id.viewBackgroundView);
        mStickerLayout = findViewById(R.id.viewStickerRelativeLayout);

        findViewById(R.id.viewGirlsLayout).setOnClickListener(this);
        findViewById(R.id.viewFilterLayout).setOnClickListener(this);
        findViewById(R.id.viewAdjustmentLayout).setOnClickListener(this);
        findViewById(R.id.viewStickerLayout).setOnClickListener(this);
        findViewById(R.id.viewTextLayout).setOnClickListener(this);
        findViewById(R.id.viewAddImageLayout).setOnClickListener(this);
        findViewById(R.id.viewAddBackgroundLayout).setOnClickListener(this);

        // With no extras at all nothing is loaded and no message appears; "Please Select Image" is
        // shown only when extras exist but "data" is missing or empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String path = extras.getString("data", "");
            if (!path.equals("")) {
                LoadingDialog dialog = new LoadingDialog(activity);
                // The picked path is copied under the name "Image.png"; FilterActivity later reads
                // a file of that name from FileUtilities.getLocalCache for its blurred background.
                RxUtilities.copyBitmap(activity, "Image.png", path)
                        .doOnSubscribe(disposable -> {
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        })
                        .doOnSuccess(bitmap -> {
                            // The success callback touches views, so it is posted to the UI thread
                            // instead of relying on the thread the Single emits on.
                            runOnUiThread(() -> {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                try {
                                    // Any earlier bitmaps are recycled before the fields are
                                    // overwritten; both views are given the new bitmaps in the
                                    // same runnable.
                                    if (rawImage != null) {
                                        rawImage.recycle();
                                    }
                                    if (back_image != null) {
                                        back_image.recycle();
                                    }
                                    rawImage = bitmap;
                                    // The background is derived from the newly loaded photo, so on
                                    // startup the blurred background always matches the photo.
                                    back_image = BitmapUtilities.blur(activity, rawImage, 25.0F);
                                    mBackgroundBitmapView.setImageBitmap(back_image);
                                    mEditBitmapView.setImageBitmap(rawImage);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            });
                        }).doOnError(throwable -> {
                    // On failure the dialog is dismissed on the UI thread and "Try Again" is
                    // shown; onErrorComplete then ends the chain quietly.
                    runOnUiThread(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showMessage("Try Again");
                    });
                }).onErrorComplete().subscribe();
            } else {
                showMessage("Please Select Image");
            }
        }
    }

    public void onClick(View view) {
        // The ids are distinct, so at most one of the following independent if blocks matches a
        // given click.
        int id = view.getId();
        if (id == R.id.viewGirlsLayout) {
            AdMobInterstitial.create().showAd(activity, () -> {
                Intent intent = new Intent(activity, GirlsActivity.class);
                startActivityForResult(intent, REQUEST_STICKER);
            });
        }
        if (id == R.id.viewAddBackgroundLayout) {
            // Unlike the other tool screens, the background picker opens without an interstitial;
            // its result is handled under REQUEST_BACKGROUND.
            Intent intent = new Intent(activity, BackgroundActivity.class);
            startActivityForResult(intent, REQUEST_BACKGROUND);
        }
        if (id == R.id.viewFilterLayout) {
            // rawImage is null until an image has loaded, and then only the "Something Went Wrong"
            // toast appears.
            if (rawImage != null) {
                LoadingDialog dialog = new LoadingDialog(activity);
                // rawImage is written to "RawImage.png" and the emitted path is wrapped in a
                // Bundle under "rawImage", inside the "data" extra, which is the layout
                // FilterActivity reads in onCreate.
                RxUtilities.saveBitmap(activity, "RawImage.png", rawImage)
                        .doOnSubscribe(disposable -> {
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        })
                        .doOnSuccess(s -> {
                            runOnUiThread(() -> {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("rawImage", s);
                                Intent intent = new Intent(activity, FilterActivity.class);
                                intent.putExtra("data", bundle);
                                startActivityForResult(intent, REQUEST_FILTER);
                            });
                        }).doOnError(throwable -> {
                    runOnUiThread(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        showMessage("Something Went Wrong");
                    });
                }).onErrorComplete().subscribe();
            } else {
                showMessage("Something Went Wrong");
            }
        }
        // Follows the same save-and-launch flow as the filter branch, with AdjustmentActivity and
        // REQUEST_ADJUSTMENT.
        if (id == R.id.viewAdjustmentLayout) {
            if (rawImage != null) {
                LoadingDialog dialog = new LoadingDialog(activity);
                RxUtilities.saveBitmap(activity, "RawImage.png", rawImage)
                        .doOnSubscribe(disposable -> {
                            if (dialog != null && !dialog.isShowing()) {
                                dialog.show();
                            }
                        })
                        .doOnSuccess(s -> {
                            runOnUiThread(() -> {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                Bundle bundle = new Bundle();
                                bundle.putString("rawImage", s);
                                Intent intent = new Intent(activity, AdjustmentActivity.class);
                                intent.putExtra("data", bundle);
                                startActivityForResult(intent, REQUEST_ADJUSTMENT);
                            });
                        }).doOnError(throwable -> {
                    runOnUiThread(() -> {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Here the toast shows the throwable's own message; showMessage prefixes
                        // an empty string, so a null message is shown as "null".
                        showMessage(throwable.getMessage());
                    });
                }).onErrorComplete().subscribe();
            } else {
                showMessage("Something Went Wrong");
            }
        }
        if (id == R.id.viewStickerLayout) {
            AdMobInterstitial.create().showAd(activity, () -> {
                Intent intent = new Intent(activity, StickerActivity.class);
                startActivityForResult(intent, REQUEST_STICKER);
            });
        }
        if (id == R.id.viewTextLayout) {
            AdMobInterstitial.create().showAd(activity, () -> {
                Intent intent = new Intent(activity, TextActivity.class);
                startActivityForResult(intent, REQUEST_TEXT);
            });
        }
        if (id == R.id.viewAddImageLayout) {
            // RxPermissions emits one boolean for the whole request, true only when every listed
            // permission is granted.
            RxPermissions rxPermissions = new RxPermissions(this);
            rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .subscribe(granted -> {
                if (granted) {
                    // The gallery is limited to PNG and JPEG types and the result is capped at
                    // 1080 by 1080; the picked file comes back through onActivityResult with
                    // REQUEST_IMAGE.
                    ImagePicker.Companion.with(EditorActivity.this)
                            .galleryMimeTypes(new String[]{"image/png", "image/jpg", "image/jpeg"})
                            .maxResultSize(1080, 1080)
                            .start(REQUEST_IMAGE);
                } else {
                    Toast.makeText(activity, "Permission Not Granted", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored, so cancelling a tool screen leaves the photo,
        // background and stickers unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_IMAGE) {
                if (data != null) {
                    try {
                        // The picked file is copied under the same "Image.png" name used at
                        // startup, so FilterActivity's background source follows the latest pick.
                        File file = ImagePicker.Companion.getFile(data);
                        LoadingDialog dialog = new LoadingDialog(activity);
                        RxUtilities.copyBitmap(activity, "Image.png", file.getAbsolutePath())
                                .doOnSubscribe(disposable -> {
                                    if (dialog != null && !dialog.isShowing()) {
                                        dialog.show();
                                    }
                                })
                                .doOnSuccess(bitmap -> {
                                    runOnUiThread(() -> {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                        try {
                                            if (rawImage != null) {
                                                rawImage.recycle();
                                            }
                                            // Only the photo is replaced here; back_image is not
                                            // re-blurred, so the background keeps its previous
                                            // content.
                                            rawImage = bitmap;
                                            mEditBitmapView.setImageBitmap(rawImage);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    });
                                }).doOnError(throwable -> {
                            runOnUiThread(() -> {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                showMessage("Try Again");
                            });
                        }).onErrorComplete().subscribe();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_BACKGROUND) {
                if (data != null) {
                    try {
                        // Tool screens return their output as a file path under "rawImage" inside
                        // the "data" Bundle, which BitmapUtilities.bitmap decodes.
                        Bundle bundle = data.getBundleExtra("data");
                        if (bundle != null) {
                            if (back_image != null) {
                                back_image.recycle();
                            }
                            back_image = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                            mBackgroundBitmapView.setImageBitmap(back_image);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_ADJUSTMENT) {
                if (data != null) {
                    try {
                        Bundle bundle = data.getBundleExtra("data");
                        if (bundle != null) {
                            // Later filter or adjustment sessions start from this returned bitmap,
                            // because it becomes the new rawImage.
                            rawImage = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                            mEditBitmapView.setImageBitmap(rawImage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (requestCode == REQUEST_FILTER) {
                try {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        rawImage = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                        mEditBitmapView.setImageBitmap(rawImage);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_TEXT) {
                try {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        Bitmap bitmap = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                        // Each text result becomes its own StickerView with a delete callback and
                        // an edit callback bound to that view.
                        final StickerView stickerView = new StickerView(activity);
                        stickerView.setBitmap(bitmap);
                        stickerView.setOperationListener(new StickerView.OperationListener() {
                            public void onDeleteClick() {
                                mStickerList.remove(stickerView);
                                mStickerLayout.removeView(stickerView);
                            }

                            public void onEdit(StickerView stickerView) {
                                // mStickerView is non-null here because setCurrentEdit runs on
                                // this sticker when it is added, before the user can tap it.
                                mStickerView.setInEdit(false);
                                mStickerView = stickerView;
                                mStickerView.setInEdit(true);
                            }
                        });

                        // Each sticker view fills the layer and starts centred.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        // The view is added to the layer, recorded in mStickerList and then given
                        // edit focus, so the newest sticker is the one being edited.
                        mStickerLayout.addView(stickerView, layoutParams);
                        mStickerList.add(stickerView);
                        setCurrentEdit(stickerView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_STICKER) {
                try {
                    Bundle bundle = data.getBundleExtra("data");
                    if (bundle != null) {
                        Bitmap bitmap = BitmapUtilities.bitmap(bundle.getString("rawImage"));
                        final StickerView stickerView = new StickerView(activity);
                        stickerView.setBitmap(bitmap);
                        stickerView.setOperationListener(new StickerView.OperationListener() {
                            public void onDeleteClick() {
                                mStickerList.remove(stickerView);
                                mStickerLayout.removeView(stickerView);
                            }

                            public void onEdit(StickerView stickerView) {
                                mStickerView.setInEdit(false);
                                mStickerView = stickerView;
                                mStickerView.setInEdit(true);
                            }
                        });

                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        mStickerLayout.addView(stickerView, layoutParams);
                        mStickerList.add(stickerView);
                        setCurrentEdit(stickerView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Moves edit mode from the previous sticker, if any, to the given one, so only one sticker is
     * in edit mode at a time.
     */
    private void setCurrentEdit(StickerView stickerView) {
        try {
            if (mStickerView != null) {
                mStickerView.setInEdit(false);
            }
            mStickerView = stickerView;
            mStickerView.setInEdit(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Initialised as a field, so it already exists when onCreate passes it to MultiTouchListener.
     */
    MyTouchListener myTouchListener = new MyTouchListener() {
        @Override
        public void onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                resetFocusOfSticker();
            }
        }
    };

    /**
     * Turns edit mode off but keeps mStickerView set, so a later onEdit can still switch focus
     * from it.
     */
    public void resetFocusOfSticker() {
        if (mStickerView != null) {
            mStickerView.setInEdit(false);
        }
    }

    private void showMessage(String message) {
        Toast.makeText(activity, "" + message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The activity finishes from the ad callback without setting a result.
        AdMobInterstitial.create().showAd(activity, this::finish);
    }
}
