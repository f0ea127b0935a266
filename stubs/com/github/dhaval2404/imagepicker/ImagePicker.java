// Stand-in for ImagePicker (a Kotlin library, called from Java through its Companion):
// with(activity)...start(requestCode) starts ImagePickerActivity for result; getFile(data) gives
// the picked image's file from that result.
package com.github.dhaval2404.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ImagePicker {

    static final String EXTRA_MIME_TYPES = "imagepicker.mime_types";
    static final String EXTRA_MAX_WIDTH = "imagepicker.max_width";
    static final String EXTRA_MAX_HEIGHT = "imagepicker.max_height";

    public static final Companion Companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public Builder with(Activity activity) {
            return new Builder(activity);
        }

        /** The picked file from the picker's result, or null when the result carries none. */
        public File getFile(Intent data) {
            Uri uri = data == null ? null : data.getData();
            if (uri == null || !"file".equals(uri.getScheme()) || uri.getPath() == null) return null;
            return new File(uri.getPath());
        }
    }

    public static final class Builder {
        private final Activity activity;
        private String[] mimeTypes = {"image/*"};
        private int maxWidth;
        private int maxHeight;

        private Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder galleryMimeTypes(String[] mimeTypes) {
            this.mimeTypes = mimeTypes;
            return this;
        }

        /** The result is scaled down to fit width x height, keeping its aspect (0: no limit). */
        public Builder maxResultSize(int width, int height) {
            this.maxWidth = width;
            this.maxHeight = height;
            return this;
        }

        public void start(int requestCode) {
            Intent intent = new Intent(activity, ImagePickerActivity.class)
                    .putExtra(EXTRA_MIME_TYPES, mimeTypes)
                    .putExtra(EXTRA_MAX_WIDTH, maxWidth)
                    .putExtra(EXTRA_MAX_HEIGHT, maxHeight);
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
