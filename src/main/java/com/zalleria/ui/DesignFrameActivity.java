/*
 * Lays a frame image over a user photo and exports the combined view by saving, sharing or setting
 * it as the wallpaper. onCreate sizes the container to the frame's aspect ratio and loads the
 * photo, which takes touch gestures. Each button click sends a request code, 100 edit, 200 share,
 * 300 wallpaper or 400 save, to showInterstitialBeforeAction, and onActionAfterInterstitial maps
 * the same codes to the action methods. Save, share and wallpaper all snapshot frameLayoutContent
 * with convertToBitmap, so the output shows whatever the container shows at that moment.
 */
package com.zalleria.ui;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.zalleria.BuildConfig;
import com.zalleria.R;
import com.zalleria.util.MultiTouchListener;
import com.zalleria.util.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.phoneutils.admobsdk.NativeBaseActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DesignFrameActivity extends NativeBaseActivity implements View.OnClickListener {

    /**
     * Drawable resource id of the frame overlay; it defaults to 0 when the extra is missing.
     */
    public static final String EXTRA_IMAGE_RESOURCE_ID = "extra_image_resource_id";
    public static final String EXTRA_PHOTO_PATH = "extra_photo_path";
    public static final String EXTRA_IMAGE_ARRAY_ID = "extra_image_arrya_id";
    private static final String TAG = "DesignFrameActivity";
    private static final int REQUEST_CODE_IMAGE_EDIT = 23534;
    private ImageView imageViewShare;
    private ImageView imageViewSave, imageViewSetWallpaper, imageViewEffects, imageViewFrame, imageViewPhoto;
    private FrameLayout frameLayoutContent;
    private AlertDialog wallpaperDialog;
    private int imageResourceId;
    /**
     * File path of the user photo; the editor and Glide both work on this same path.
     */
    private String photoPath;

    /**
     * Screen size in pixels, read once in onCreate and used both to size the frame and as the
     * wallpaper size.
     */
    private int windowWidth;
    private int windowHeight;
    private String tempFilePath = "";

    private Bitmap originalBitmap;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_design_frame);

        initNativeTemplateAd();

        this.imageResourceId = getIntent().getIntExtra(DesignFrameActivity.EXTRA_IMAGE_RESOURCE_ID, 0);
        this.photoPath = getIntent().getStringExtra(DesignFrameActivity.EXTRA_PHOTO_PATH);
        this.windowWidth = this.getResources().getDisplayMetrics().widthPixels;
        this.windowHeight = this.getResources().getDisplayMetrics().heightPixels;
        this.imageViewShare = findViewById(R.id.imageViewShare);
        this.imageViewSave = findViewById(R.id.imageViewSave);
        this.imageViewSetWallpaper = findViewById(R.id.imageViewSetWallpaper);
        this.imageViewEffects = findViewById(R.id.imageViewEffects);
        this.imageViewFrame = findViewById(R.id.imageViewFrame);
        this.imageViewPhoto = findViewById(R.id.imageViewPhoto);

        this.frameLayoutContent = findViewById(R.id.frameLayoutContent);

        ViewGroup.LayoutParams params = this.frameLayoutContent.getLayoutParams();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the width and height of the frame drawable, without
        // allocating its pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), this.imageResourceId, options);
        int imageHeight = options.outHeight;
        int imageWidth = options.outWidth;

        // Fit the frame to the screen width for landscape frames, otherwise to 70% of the screen height
        if (imageWidth > imageHeight) {
            // Example on a 1080x1920 screen: a 1000x800 frame gets width 1080 and height 800 ×
            // 1.08 = 864.
            params.width = this.windowWidth;
            params.height = (int) (imageHeight * ((this.windowWidth * 1.0) / imageWidth));
        } else {
            // Example on a 1080x1920 screen: an 800x1200 frame gets height 1920 × 0.7 = 1344 and
            // width 800 × (1344 / 1200) = 896.
            params.width = (int) (imageWidth * ((this.windowHeight * 0.7) / imageHeight));
            params.height = (int) (this.windowHeight * 0.7);
        }

        this.frameLayoutContent.setLayoutParams(params);

        this.imageViewFrame.setImageResource(this.imageResourceId);

        this.loadImage();

        this.originalBitmap = BitmapFactory.decodeFile(this.photoPath);

        this.imageViewPhoto.setOnTouchListener(new MultiTouchListener(this));

        this.imageViewShare.setOnClickListener(this);
        this.imageViewEffects.setOnClickListener(this);
        this.imageViewSetWallpaper.setOnClickListener(this);
        this.imageViewSave.setOnClickListener(this);
    }

    /**
     * Copies the view's drawing cache into a new bitmap with createBitmap, so the result holds the
     * frame and photo as they are drawn on screen right now.
     */
    protected Bitmap convertToBitmap(View view) {
        view.buildDrawingCache();
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
        return bitmap;
    }

    /**
     * Glide's disk and memory caches are both skipped, so an edited file at the same path is read
     * again rather than shown from a cache of the old pixels.
     */
    private void loadImage() {
        Glide.with(this)
                .load(new File(this.photoPath))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(this.imageViewPhoto);
    }

    /**
     * Every result, whether it comes from the editor or not, reads the photo path from the
     * launching intent again and reloads the image.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_IMAGE_EDIT && resultCode == RESULT_OK) {
            this.photoPath = getIntent().getStringExtra(DesignFrameActivity.EXTRA_PHOTO_PATH);
        } else {
            this.photoPath = getIntent().getStringExtra(DesignFrameActivity.EXTRA_PHOTO_PATH);
        }

        this.loadImage();
    }

    @Override
    protected void onActionAfterInterstitial(int requestCode) {
        if (requestCode == 100) {
            this.editPic();
        } else if (requestCode == 200) {
            this.sharePhotoDesign();
        } else if (requestCode == 300) {
            this.setWallpaper();
        } else if (requestCode == 400) {
            this.saveImage();
        }
    }

    /**
     * Writes the snapshot as a PNG to the path from Utils.getSaveFilePath and registers it with
     * the media scanner. It then opens the file in DisplayActivity and finishes this screen. Any
     * exception, including the one thrown for a failed compress, shows a toast and leaves this
     * screen open.
     */
    private void saveImage() {
        this.frameLayoutContent.setDrawingCacheEnabled(true);
        Bitmap bitmap = convertToBitmap(this.frameLayoutContent);
        try {
            File file = Utils.getSaveFilePath(DesignFrameActivity.this);
            FileOutputStream fos = new FileOutputStream(file);
            try {
                // compress reports a failed write, such as a full storage, by returning false.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    throw new IOException("Could not write " + file);
                }
                fos.flush();
            } finally {
                // Closing in finally releases the stream even when compress fails or throws.
                fos.close();
            }

            // The scan completion callback does nothing; DisplayActivity reads the file by its
            // path, not by the scanned Uri.
            MediaScannerConnection.scanFile(DesignFrameActivity.this, new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {

                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });

            Intent i = new Intent(DesignFrameActivity.this, DisplayActivity.class).putExtra(DisplayActivity.EXTRA_IMAGE_PATH, file.getAbsolutePath());
            startActivity(i);

            // Finishing here means Back from DisplayActivity skips past this editor screen.
            DesignFrameActivity.this.finish();

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to save Image", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Wallpaper asks for confirmation first and requests the interstitial only after Yes; the
     * other buttons request it directly.
     */
    @Override
    public void onClick(View v) {
        if (v == this.imageViewEffects) {
            this.showInterstitialBeforeAction(100);
        } else if (v == this.imageViewSave) {
            this.showInterstitialBeforeAction(400);
        } else if (v == this.imageViewShare) {
            this.showInterstitialBeforeAction(200);
        } else if (v == this.imageViewSetWallpaper) {
            this.confirmAndSetWallpaper();
        }
    }

    @Override
    protected boolean isInterstitialAdNeedOnThisActivity() {
        return true;
    }

    private void editPic() {
        // The editor rewrites the photo at the same path; onActivityResult then loads it again.
        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".file.provider", new File(this.photoPath));

        Intent edit = new Intent();
        edit.setAction(Intent.ACTION_EDIT);
        edit.setDataAndType(uri, "image/*");
        edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        startActivityForResult(Intent.createChooser(edit, "Edit Image"), REQUEST_CODE_IMAGE_EDIT);
    }

    /**
     * createScaledBitmap stretches the snapshot to the exact screen size without keeping its
     * aspect ratio, so a 1080x864 snapshot becomes 1080x1920. The inner catch handles an
     * IOException from setBitmap, and the outer catch handles any other failure; both show the
     * same toast.
     */
    private void setWallpaper() {
        try {
            this.frameLayoutContent = findViewById(R.id.frameLayoutContent);
            Bitmap b = convertToBitmap(this.frameLayoutContent);
            b = Bitmap.createScaledBitmap(b, this.windowWidth, this.windowHeight, true);
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
            myWallpaperManager.setWallpaperOffsetSteps(1, 1);
            myWallpaperManager.suggestDesiredDimensions(this.windowWidth, this.windowHeight);
            try {
                myWallpaperManager.setBitmap(b);
                myWallpaperManager.suggestDesiredDimensions(this.windowWidth, this.windowHeight);
                Toast.makeText(getApplicationContext(), "Wallpaper Successfully Changed.", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Unable to set Wallpaper", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), "Unable to set Wallpaper", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Encodes the snapshot as PNG bytes in memory and writes them to the file from
     * Utils.getTempFilePath. A write failure shows a toast and returns before any share chooser
     * opens. The file is then offered to other apps through a FileProvider content Uri of type
     * image/png.
     */
    private void sharePhotoDesign() {
        this.frameLayoutContent = findViewById(R.id.frameLayoutContent);
        Bitmap b = convertToBitmap(this.frameLayoutContent);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        File file = Utils.getTempFilePath(this);
        try {
            file.createNewFile();
            FileOutputStream fo = new FileOutputStream(file);
            try {
                fo.write(bytes.toByteArray());
            } finally {
                fo.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), "Unable to share Image", Toast.LENGTH_SHORT).show();
            return;
        }

        Uri uri = FileProvider.getUriForFile(this, BuildConfig.APPLICATION_ID + ".file.provider", file);

        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_STREAM, uri);
        share.setType("image/png");

        startActivity(Intent.createChooser(share, "Share Image"));
    }

    /**
     * setCancelable(false) means only Yes or No can close this dialog, so each path goes through
     * one of the two listeners.
     */
    private void confirmAndSetWallpaper() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setMessage("Do you want to Set this photo frame as Wallpaper?");
        builder.setTitle("Choose an operation");

        // set the positive button
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The stored dialog is dismissed directly, so wallpaperDialog must be assigned
                // before any button can be pressed, which create() and show() below ensure.
                DesignFrameActivity.this.wallpaperDialog.dismiss();
                DesignFrameActivity.this.showInterstitialBeforeAction(300);
            }
        });
        // Set the negative button
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // If user change their mind then just close the dialog
                DesignFrameActivity.this.wallpaperDialog.dismiss();
            }
        });

        this.wallpaperDialog = builder.create();

        this.wallpaperDialog.show();

    }
}
