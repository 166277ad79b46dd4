/*
 * Robolectric tests of the picture viewer, opened with the path of a 40x30 blue PNG in the
 * collection folder. They check that the picture is shown, that a missing path gives a toast and
 * closes the screen, that sharing sends a content URI for the file, that delete asks first and
 * removes the file only on yes, and that edit hands the file to an editor for a result and reloads
 * it afterwards.
 */
package com.zalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.zalleria.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayActivityTest {

    private File picture;

    @Before
    public void setUp() throws Exception {
        // The FileProvider caches roots from earlier tests while each test's folders are new, so
        // the cache is cleared first.
        Pictures.forgetFileProviderRoots();
        Context context = RuntimeEnvironment.getApplication();
        // A fresh blue picture before every test, so a test that deletes or rewrites it does not
        // affect the others.
        picture = Pictures.write(new File(Pictures.collectionDir(context), "a.png"), 40, 30, Color.BLUE);
    }

    private DisplayActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra(DisplayActivity.EXTRA_IMAGE_PATH, picture.getAbsolutePath());
        // setup() runs the lifecycle through resume, so the menu and the first load have started
        // when this returns.
        return Robolectric.buildActivity(DisplayActivity.class, intent).setup().get();
    }

    @Test
    public void showsThePicture() throws Exception {
        ImageView image = start().findViewById(R.id.ivImage);
        // Glide posts its result to the main looper; the check runs only once a drawable has
        // arrived.
        Pictures.idleUntil(() -> image.getDrawable() != null);
        assertEquals(Color.BLUE, Pictures.centerColor(image));
    }

    @Test
    public void withoutPathToastsAndCloses() {
        // Started with no path extra at all.
        ActivityController<DisplayActivity> controller = Robolectric.buildActivity(DisplayActivity.class).setup();
        assertEquals("Can not load Image!", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void shareSendsContentUriOfTheFile() {
        DisplayActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_share_pic);

        Uri uri = Pictures.sharedUri(shadowOf(activity).getNextStartedActivity());
        // The URI's last segment is the file name, so the shared file is this picture.
        assertEquals("a.png", uri.getLastPathSegment());
    }

    @Test
    public void deleteAsksFirstAndYesRemovesTheFile() {
        DisplayActivity activity = start();

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Delete Photo?", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dialog clicks post their work, so the looper is idled before checking the file.
        shadowOf(Looper.getMainLooper()).idle();
        // No must keep the file and leave the viewer open.
        assertTrue(picture.exists());
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Yes removes the file and closes the viewer, which would otherwise show a picture that no
        // longer exists.
        assertFalse(picture.exists());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editHandsTheFileToAnEditorAndReloadsIt() throws Exception {
        DisplayActivity activity = start();
        ImageView image = activity.findViewById(R.id.ivImage);
        // Waiting for the first, blue load means the later red check can only pass after a reload.
        Pictures.idleUntil(() -> image.getDrawable() != null);

        shadowOf(activity).clickMenuItem(R.id.action_edit_pic);
        ShadowActivity.IntentForResult started = Pictures.assertHandedToEditor(activity, picture);

        // The editor rewrites the file at the same path.
        Pictures.write(picture, 40, 30, Color.RED);
        // RESULT_OK for the editor request triggers the reload from the same path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        Pictures.idleUntil(() -> Pictures.centerColor(image) == Color.RED);
        assertEquals(Color.RED, Pictures.centerColor(image));
    }
}
