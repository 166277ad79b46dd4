package com.zalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.zalleria.R;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Test pictures, waits for Glide's loads, and the intents that hand a picture to another app. */
final class Pictures {

    /**
     * Must match the authority the app's FileProvider declares, because every shared or edited URI
     * is checked against it.
     */
    static final String AUTHORITY = "com.papaya.peacock.photo.frames.file.provider";

    static File collectionDir(Context context) {
        // Built exactly as Utils.getSaveFilePath builds it; the two must stay in step.
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), context.getString(R.string.app_name));
    }

    /** FileProvider keeps the roots it saw first in a static cache, while each test has new folders. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // A private field of androidx FileProvider. If it is absent, getDeclaredField throws
        // NoSuchFieldException and every test's setup fails.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    static File write(File file, int width, int height, int color) throws IOException {
        // Creates missing parent folders, so any target path can be written.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so exact colours survive for the pixel asserts; the quality
            // argument does not affect PNG output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The colour at the middle of what the view shows, or 0 while it shows nothing. */
    static int centerColor(ImageView view) {
        if (view.getDrawable() == null) {
            return 0;
        }
        // Assumes Glide delivered a BitmapDrawable; any other drawable type throws
        // ClassCastException.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Glide decodes on its own threads and posts the result to the main looper. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 300 rounds of 10 ms, about 3 s. On timeout it returns quietly, and the caller's
        // next assert reports the failure.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** The content URI that a share chooser sends, after checking the ACTION_SEND around it. */
    static Uri sharedUri(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, uri.getAuthority());
        return uri;
    }

    /** Checks that the activity asked an editor, for a result, to rewrite the file. */
    static ShadowActivity.IntentForResult assertHandedToEditor(Activity activity, File file) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Must equal the request code the activity passes when it starts the editor.
        assertEquals(23534, started.requestCode);
        // The edit intent arrives wrapped inside a chooser.
        Intent edit = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals("image/*", edit.getType());
        assertEquals(AUTHORITY, edit.getData().getAuthority());
        assertEquals(file.getName(), edit.getData().getLastPathSegment());
        int grants = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
        // Masked so that other flags may be set too. Both grants are required, because the editor
        // rewrites the file.
        assertEquals(grants, edit.getFlags() & grants);
        return started;
    }
}
