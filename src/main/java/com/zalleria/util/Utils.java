package com.zalleria.util;

import android.content.Context;
import android.os.Environment;

import com.zalleria.R;

import java.io.File;
import java.io.IOException;

public class Utils {

    /**
     * A new PNG in the folder that CollectionActivity lists; the file is created under a unique
     * name, so one save never overwrites another.
     */
    public static File getSaveFilePath(Context context) throws IOException {
        File dir = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
        // The result is not checked. If the folder cannot exist, for example because a file holds
        // its name, createTempFile throws IOException instead.
        dir.mkdirs();
        return File.createTempFile("frame_", ".png", dir);
    }

    /**
     * The PNG written for sharing: in the cache, outside the saved pictures, served by the
     * FileProvider's cache path.
     */
    public static File getTempFilePath(Context context) {
        // One fixed name, so each share overwrites the file of the previous one.
        return new File(context.getCacheDir(), "share_frame.png");
    }
}
