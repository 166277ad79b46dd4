/*
 * Robolectric tests of the picture collection screen, launched as the device would: as the
 * activity named by the manifest's launcher intent. The tests write real PNGs into the collection
 * folder, set their modification times, and check the grid's order and size, the empty-text
 * toggling, and that a tap starts DisplayActivity with that file's absolute path. Native graphics
 * mode gives the written bitmaps real pixels.
 */
package com.zalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalleria.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollectionActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the same expression Utils.getSaveFilePath uses, so these files land where the app
     * saves and lists.
     */
    private final File dir = Pictures.collectionDir(context);

    /** Starts the app as Android does: the activity that the manifest's launcher intent names. */
    @SuppressWarnings("unchecked")
    private ActivityController<Activity> launch() throws ClassNotFoundException {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The launcher intent's component gives the class name, so the test follows whatever
        // activity the manifest marks as launcher.
        Class<Activity> activity = (Class<Activity>) Class.forName(launcher.getComponent().getClassName());
        // setup() runs create, start, resume and a layout pass, so the list is already filled when
        // the tests look at it.
        return Robolectric.buildActivity(activity, launcher).setup();
    }

    private File picture(String name, long modified) throws Exception {
        File file = Pictures.write(new File(dir, name), 20, 20, Color.GREEN);
        // The listing order depends on this time.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void listsPlainFilesNewestFirstAndOpensTheTappedOne() throws Exception {
        // Written in the order old, newest, middle with times 1_000_000_000_000, +300_000 and
        // +200_000 ms, so neither write order nor the alphabetical order middle, newest, old
        // matches the expected newest, middle, old; only sorting by modification time does.
        File old = picture("old.png", 1_000_000_000_000L);
        File newest = picture("newest.png", 1_000_000_300_000L);
        File middle = picture("middle.png", 1_000_000_200_000L);
        // A subfolder in the collection must not appear, so the count below is 3, not 4.
        new File(dir, "sub").mkdirs();

        Activity activity = launch().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.tvEmtpy).getVisibility());
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        assertEquals(3, list.getAdapter().getItemCount());

        File[] expected = {newest, middle, old};
        for (int i = 0; i < expected.length; i++) {
            // Positions follow the expected newest-first order; each tap should start the viewer
            // for the file at that position.
            list.findViewHolderForAdapterPosition(i).itemView.performClick();
            // getNextStartedActivity removes the intent it returns, so each pass checks only the
            // intent its own click started.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(expected[i].getAbsolutePath(), started.getStringExtra(DisplayActivity.EXTRA_IMAGE_PATH));
        }
    }

    @Test
    public void showsTheEmptyTextAgainWhenTheLastPictureIsGone() throws Exception {
        File only = picture("only.png", 1_000_000_000_000L);
        ActivityController<Activity> controller = launch();
        View empty = controller.get().findViewById(R.id.tvEmtpy);
        assertEquals(View.GONE, empty.getVisibility());

        // The file disappears while the activity is running; pausing and resuming must reread the
        // folder and find it empty.
        only.delete();
        controller.pause().resume();
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, controller.get().findViewById(R.id.recyclerView).getVisibility());
    }
}
