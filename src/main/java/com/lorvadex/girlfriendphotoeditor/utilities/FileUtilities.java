package com.lorvadex.girlfriendphotoeditor.utilities;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's folders: finished edits in the external Pictures folder, work files in the cache.
 */
public class FileUtilities {

    /**
     * The current date and time, usable as a file name (no separators that paths forbid).
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date());
    }

    /**
     * Where finished edits are saved (covered by the FileProvider's "edits" path).
     */
    public static File getLocalAppDir(Context context) throws FileNotFoundException {
        return folder(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
    }

    public static File getLocalCache(Context context) throws FileNotFoundException {
        return folder(context.getCacheDir());
    }

    /**
     * A sub-folder of the cache such as "stickers/<pack>", created if missing.
     */
    public static File getLocalCache(Context context, String sub) throws FileNotFoundException {
        return folder(new File(getLocalCache(context), sub));
    }

    private static File folder(File dir) throws FileNotFoundException {
        if (dir == null || !(dir.isDirectory() || dir.mkdirs())) {
            throw new FileNotFoundException("Folder not available: " + dir);
        }
        return dir;
    }
}
