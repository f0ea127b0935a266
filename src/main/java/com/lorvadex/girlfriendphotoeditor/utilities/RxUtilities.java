package com.lorvadex.girlfriendphotoeditor.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import io.reactivex.rxjava3.core.Single;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * File and image work as Singles. The work runs on the subscribing thread; callers post view
 * changes with runOnUiThread. Any failure reaches the caller's doOnError.
 */
public class RxUtilities {

    /**
     * Decodes the image at path, stores it as a PNG named name in the local cache and emits it.
     */
    public static Single<Bitmap> copyBitmap(Context context, String name, String path) {
        return Single.fromCallable(() -> {
            Bitmap bitmap = BitmapUtilities.bitmap(path);
            if (bitmap == null) {
                throw new IOException("Cannot decode " + path);
            }
            write(new File(FileUtilities.getLocalCache(context), name), bitmap, Bitmap.CompressFormat.PNG);
            return bitmap;
        });
    }

    /**
     * Saves the bitmap as a PNG named name in the local cache and emits its absolute path.
     */
    public static Single<String> saveBitmap(Context context, String name, Bitmap bitmap) {
        return Single.fromCallable(() -> {
            File file = new File(FileUtilities.getLocalCache(context), name);
            write(file, bitmap, Bitmap.CompressFormat.PNG);
            return file.getAbsolutePath();
        });
    }

    /**
     * Saves the bitmap as a JPEG at file and emits its absolute path.
     */
    public static Single<String> saveJPEGBitmap(File file, Bitmap bitmap) {
        return Single.fromCallable(() -> {
            write(file, bitmap, Bitmap.CompressFormat.JPEG);
            return file.getAbsolutePath();
        });
    }

    /**
     * A lookup filter holding the lookup image read from assets. The filter only keeps the
     * bitmap until GPUImage draws with it.
     */
    public static Single<GPUImageLookupFilter> createFilter(Context context, String assetPath) {
        return Single.fromCallable(() -> {
            Bitmap lookup;
            try (InputStream in = context.getAssets().open(assetPath)) {
                lookup = BitmapFactory.decodeStream(in);
            }
            if (lookup == null) {
                throw new IOException("Cannot decode asset " + assetPath);
            }
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            filter.setBitmap(lookup);
            return filter;
        });
    }

    /**
     * Extracts every entry of the zip into destDir and emits destDir.
     */
    public static Single<String> unZip(String zipPath, String destDir) {
        return Single.fromCallable(() -> {
            byte[] buffer = new byte[8192];
            try (ZipInputStream zip = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipPath)))) {
                ZipEntry entry;
                while ((entry = zip.getNextEntry()) != null) {
                    File out = new File(destDir, entry.getName());
                    if (entry.isDirectory()) {
                        out.mkdirs();
                        continue;
                    }
                    out.getParentFile().mkdirs();
                    try (OutputStream os = new FileOutputStream(out)) {
                        int n;
                        while ((n = zip.read(buffer)) > 0) {
                            os.write(buffer, 0, n);
                        }
                    }
                }
            }
            return destDir;
        });
    }

    private static void write(File file, Bitmap bitmap, Bitmap.CompressFormat format) throws IOException {
        try (OutputStream os = new FileOutputStream(file)) {
            if (!bitmap.compress(format, 100, os)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }
}
