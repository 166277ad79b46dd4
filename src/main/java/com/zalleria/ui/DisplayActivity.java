/*
 * Shows one saved image from the path in EXTRA_IMAGE_PATH and offers edit, share and delete from
 * the options menu. Edit (801) and share (701) are sent as request codes to
 * showInterstitialBeforeAction, and onActionAfterInterstitial matches the same codes. Delete asks
 * for confirmation and does not request an ad. An external editor rewrites the file at the same
 * path, and a successful result reloads it.
 */
package com.zalleria.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import com.zalleria.BuildConfig;
import com.zalleria.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.phoneutils.admobsdk.NativeBaseActivity;

import java.io.File;

public class DisplayActivity extends NativeBaseActivity {

    private static final int REQUEST_CODE_IMAGE_EDIT = 23534;

    public static final String EXTRA_IMAGE_PATH = "extra_image_path";

    private String imagePath = "";
    private ImageView ivContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);

        initNativeTemplateAd();

        ivContent = findViewById(R.id.ivImage);

        // Without the extra there is no image to show; return stops onCreate before loadImage,
        // which would fail on a missing path.
        if (null == getIntent() || !getIntent().hasExtra(EXTRA_IMAGE_PATH)) {
            this.showToast("Can not load Image!");
            finish();
            return;
        }

        this.imagePath = getIntent().getStringExtra(EXTRA_IMAGE_PATH);

        this.loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_display, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_edit_pic) {
            this.showInterstitialBeforeAction(801);
            return true;
        } else if (id == R.id.action_share_pic) {
            this.showInterstitialBeforeAction(701);
            return true;
        } else if (id == R.id.action_delete) {
            // Delete skips the interstitial; Yes removes the file and closes the screen, and No
            // only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("Delete Photo?")
                    .setMessage("Do you really want to Delete Photo?")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The path comes from the intent extra, which is the same value loaded
                            // into imagePath in onCreate.
                            File file = new File(getIntent().getStringExtra(EXTRA_IMAGE_PATH));
                            file.delete();
                            dialog.dismiss();
                            // After finish, CollectionActivity rebuilds its list in onResume, so
                            // the deleted file no longer appears there.
                            finish();
                        }

                    }).setNegativeButton(R.string.no, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Caching is turned off so an edited file at the same path is decoded again instead of shown
     * from the old cached pixels.
     */
    private void loadImage() {
        Glide.with(this)
                .load(new File(this.imagePath))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(this.ivContent);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful edit reloads the image; a cancelled or failed edit leaves the current
        // image as it is.
        if (requestCode == REQUEST_CODE_IMAGE_EDIT && resultCode == RESULT_OK) {
            this.loadImage();
        }
    }

    @Override
    protected void onActionAfterInterstitial(int requestCode) {
        if (requestCode == 701) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The file is shared through a FileProvider content Uri under the application id plus
            // ".file.provider", with type image/png.
            share.putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(DisplayActivity.this, BuildConfig.APPLICATION_ID + ".file.provider",
                            new File(getIntent().getStringExtra(EXTRA_IMAGE_PATH))));
            share.setType("image/png");
            startActivity(Intent.createChooser(share, getResources().getString(R.string.app_name)));
        } else if (requestCode == 801) {
            this.editPic();
        } else {
            // Codes that are not 701 or 801 go to the base class.
            super.onActionAfterInterstitial(requestCode);
        }
    }

    @Override
    protected int getInterstitialStringId() {
        return R.string.ad_interstitial_unit_display_id;
    }

    private void editPic() {
        // The editor rewrites the file at the same path; onActivityResult then loads it again.
        Intent edit = new Intent(Intent.ACTION_EDIT);
        edit.setDataAndType(FileProvider.getUriForFile(DisplayActivity.this, BuildConfig.APPLICATION_ID + ".file.provider",
                new File(this.imagePath)), "image/*");
        edit.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The app name is used as the chooser title, and the grant flags let the chosen editor
        // read and overwrite the file through the content Uri.
        startActivityForResult(Intent.createChooser(edit, getResources().getString(R.string.app_name)), REQUEST_CODE_IMAGE_EDIT);
    }
}
