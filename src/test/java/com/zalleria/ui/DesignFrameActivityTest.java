/*
 * Robolectric tests of the frame design screen, started with a frame drawable and the path of a
 * 60x80 blue photo outside the collection. setUp waits until Glide has placed the photo, then each
 * test drives the screen: content sizing, dragging and pinching the photo, save, share, failure
 * toasts, wallpaper, and the effects hand-off. Captures are judged by two pixels: a corner that
 * must be the frame's colour and the centre, where the photo shows through.
 */
package com.zalleria.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zalleria.R;
import com.zalleria.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DesignFrameActivityTest {

    /**
     * Opaque colour expected near the top-left corner of any capture, where the frame covers the
     * photo.
     */
    private static final int FRAME_COLOR = 0xFF8B5A2B;

    private File photo;
    private DesignFrameActivity activity;
    private ImageView photoView;

    @Before
    public void setUp() throws Exception {
        // Each test gets fresh folders, so the FileProvider's cached roots from an earlier test
        // are cleared first.
        Pictures.forgetFileProviderRoots();
        photo = Pictures.write(new File(Environment.getExternalStorageDirectory(), "DCIM/photo.png"), 60, 80, Color.BLUE);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DesignFrameActivity.class)
                .putExtra(DesignFrameActivity.EXTRA_IMAGE_RESOURCE_ID, R.drawable.frame_placeholder)
                .putExtra(DesignFrameActivity.EXTRA_PHOTO_PATH, photo.getAbsolutePath());
        activity = Robolectric.buildActivity(DesignFrameActivity.class, intent).setup().get();
        photoView = activity.findViewById(R.id.imageViewPhoto);
        // Glide loads off the main thread; without this wait the captures would have no photo in
        // them.
        Pictures.idleUntil(() -> photoView.getDrawable() != null);
    }

    private void assertFrameOverPhoto(Bitmap capture) {
        // (2,2) lies just inside the corner, on the frame; the centre must show the photo's blue
        // through it.
        assertEquals(FRAME_COLOR, capture.getPixel(2, 2));
        assertEquals(Color.BLUE, capture.getPixel(capture.getWidth() / 2, capture.getHeight() / 2));
    }

    @Test
    public void sizesTheContentToThePortraitFrameAndDrawsThePhotoUnderIt() {
        View content = activity.findViewById(R.id.frameLayoutContent);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The content takes 70% of the screen height, truncated to an int.
        int height = (int) (metrics.heightPixels * 0.7);
        assertEquals(height, content.getLayoutParams().height);
        // Width keeps a 240:320 portrait ratio to that height: with heightPixels 800, height is
        // 560 and width is 240 * (560 / 320) = 420. The factor is computed in double and truncated
        // once.
        assertEquals((int) (240 * (metrics.heightPixels * 0.7 / 320)), content.getLayoutParams().width);
        // Checks the measured height as well as the params, so the layout pass really applied
        // them.
        assertEquals(height, content.getHeight());

        assertFrameOverPhoto(activity.convertToBitmap(content));
    }

    /**
     * Builds an event with one pointer per x value, ids 0 to n-1, all at y = 100, so only
     * horizontal motion is tested.
     */
    private static MotionEvent touch(int action, float... xs) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 100;
        }
        // After the pointers: metaState 0, buttonState 0, x and y precision 1, deviceId 0,
        // edgeFlags 0, source 0, flags 0.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void oneFingerDragsThePhotoAndTwoFingersPinchIt() {
        // A one-finger drag from x 50 to x 80 must move the photo by 30 along x and leave y alone.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 80));
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 80));
        assertEquals(30, photoView.getTranslationX(), 0.01);
        assertEquals(0, photoView.getTranslationY(), 0.01);

        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50));
        // The second finger's pointer index, 1, goes into the action's pointer-index bits.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 250));
        // The gap between the two fingers grows from 200 to 300 to 400 pixels, which must enlarge
        // the photo.
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 300));
        photoView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, -50, 350));
        assertTrue(photoView.getScaleX() > 1.2f);
        assertEquals(photoView.getScaleX(), photoView.getScaleY(), 0.001);
        // Moves with two fingers down must not drag, so the translation from the first gesture
        // stays at 30.
        assertEquals(30, photoView.getTranslationX(), 0.01);
    }

    @Test
    public void saveWritesTheDesignIntoTheCollectionAndOpensIt() {
        activity.findViewById(R.id.imageViewSave).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DisplayActivity.class.getName(), started.getComponent().getClassName());
        String path = started.getStringExtra(DisplayActivity.EXTRA_IMAGE_PATH);
        assertFrameOverPhoto(BitmapFactory.decodeFile(path));
        // Saving also closes the design screen.
        assertTrue(activity.isFinishing());

        // A second save is a new file beside the first, and the collection lists both.
        activity.findViewById(R.id.imageViewSave).performClick();
        // A second click on the same activity must write a second file.
        String second = shadowOf(activity).getNextStartedActivity().getStringExtra(DisplayActivity.EXTRA_IMAGE_PATH);
        String[] listed = Robolectric.buildActivity(CollectionActivity.class).setup().get().getFilesArray();
        // Set.of throws on duplicate elements, so this also proves the two saves have different
        // paths; comparing sets ignores listing order.
        assertEquals(Set.of(path, second), Set.of(listed));
    }

    @Test
    public void shareWritesATempPngOutsideTheCollection() {
        activity.findViewById(R.id.imageViewShare).performClick();

        // Sharing starts a chooser; Pictures.sharedUri checks the ACTION_SEND inside it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals("Share Image", chooser.getStringExtra(Intent.EXTRA_TITLE));
        File temp = Utils.getTempFilePath(activity);
        assertEquals(temp.getName(), Pictures.sharedUri(chooser).getLastPathSegment());
        assertFrameOverPhoto(BitmapFactory.decodeFile(temp.getPath()));
        // Nothing was saved, and the collection reports that as a null array, not an empty one.
        assertNull(Robolectric.buildActivity(CollectionActivity.class).setup().get().getFilesArray());
    }

    @Test
    public void saveAndShareSaySoWhenTheFileCannotBeWritten() throws Exception {
        // A plain file at the collection folder's path keeps mkdirs from making the folder, so
        // creating the PNG inside it throws.
        Pictures.collectionDir(activity).createNewFile();
        activity.findViewById(R.id.imageViewSave).performClick();
        assertEquals("Unable to save Image", ShadowToast.getTextOfLatestToast());

        // A directory at the share file's path makes writing the PNG there fail.
        Utils.getTempFilePath(activity).mkdirs();
        activity.findViewById(R.id.imageViewShare).performClick();
        assertEquals("Unable to share Image", ShadowToast.getTextOfLatestToast());
        // Neither failure starts any activity or closes the screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    private void answerWallpaperDialog(int button) {
        activity.findViewById(R.id.imageViewSetWallpaper).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // The button's handler runs when the main looper is idled, so the wallpaper is set only
        // after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wallpaperAsksAndYesSetsTheCaptureScaledToTheScreen() {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        answerWallpaperDialog(DialogInterface.BUTTON_NEGATIVE);
        // No leaves the system wallpaper unset.
        assertNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));

        answerWallpaperDialog(DialogInterface.BUTTON_POSITIVE);
        Bitmap wallpaper = shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The capture is scaled to the full display size before it becomes the wallpaper.
        assertEquals(metrics.widthPixels, wallpaper.getWidth());
        assertEquals(metrics.heightPixels, wallpaper.getHeight());
        assertEquals(FRAME_COLOR, wallpaper.getPixel(2, 2));
        assertEquals("Wallpaper Successfully Changed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void effectsHandThePhotoToAnEditorAndReloadIt() throws Exception {
        activity.findViewById(R.id.imageViewEffects).performClick();
        // The photo itself, not a copy, goes to the editor through a content URI with read and
        // write grants.
        ShadowActivity.IntentForResult started = Pictures.assertHandedToEditor(activity, photo);

        // The editor rewrites the photo at the same path.
        Pictures.write(photo, 60, 80, Color.RED);
        // Delivering RESULT_OK for that request is what makes the screen reload the photo from its
        // path.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        // The reload goes through Glide again; waiting for red shows the new contents replaced the
        // old blue.
        Pictures.idleUntil(() -> Pictures.centerColor(photoView) == Color.RED);
        assertEquals(Color.RED, Pictures.centerColor(photoView));
    }
}
