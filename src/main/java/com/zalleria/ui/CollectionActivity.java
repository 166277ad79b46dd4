/*
 * Lists the files in an app-specific folder under Pictures, named by the app_name string, as a
 * two-column grid with the newest first, and opens the tapped file in DisplayActivity. The grid is
 * rebuilt from getFilesArray on every onResume, so files saved or deleted on other screens show up
 * when this screen returns. A tap stores its path in the file field and requests an interstitial
 * with code 100, and onActionAfterInterstitial reads that field to start the viewer.
 */
package com.zalleria.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalleria.R;
import com.zalleria.ui.adapter.FileAdapter;
import com.phoneutils.admobsdk.NativeBaseActivity;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CollectionActivity extends NativeBaseActivity {

    private TextView tvEmpty;
    private RecyclerView recyclerView;
    /**
     * Path of the last tapped item, written by the click listener and read by
     * onActionAfterInterstitial; null until the first tap.
     */
    private String file;
    private FileAdapter fileAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initNativeTemplateAd();

        tvEmpty = findViewById(R.id.tvEmtpy);
        recyclerView = findViewById(R.id.recyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A null or empty result shows tvEmpty as the empty-state message and hides the list.
        String[] pathArray = getFilesArray();
        if (pathArray == null || pathArray.length == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }

        tvEmpty.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        // A new layout manager and adapter replace the old ones on each resume, so the grid always
        // matches the folder's current contents.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        recyclerView.setLayoutManager(gridLayoutManager);

        fileAdapter = new FileAdapter(this, pathArray);

        fileAdapter.setOnFileClickListener(new FileAdapter.FileClickListener() {
            @Override
            public void onFileClick(String pathImage) {

                file = pathImage;
                showInterstitialBeforeAction(100);
            }
        });

        recyclerView.setAdapter(fileAdapter);
    }

    @Override
    protected void onActionAfterInterstitial(int requestCode) {
        Intent i = new Intent(this, DisplayActivity.class).putExtra(DisplayActivity.EXTRA_IMAGE_PATH, file);
        startActivity(i);
    }

    /**
     * Returns absolute paths of plain files only, since subdirectories are filtered out. Returns
     * null when the folder can't be created or holds no files.
     */
    public String[] getFilesArray() {
        List<String> pathList = new ArrayList<String>();

        File dir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), getResources().getString(R.string.app_name));

        if (!dir.exists()) {
            // If the folder can't be created there is nothing to list, so null leads to the empty
            // message.
            if (!dir.mkdirs()) {
                return null;
            }
        }

        File[] imageFiles = dir.listFiles(new FileFilter() {

            @Override
            public boolean accept(File pathname) {
                return pathname.isFile();
            }
        });

        // listFiles gives null on an I/O error or when the path is not a directory; both cases end
        // in the empty state, like an empty folder.
        if (imageFiles == null || imageFiles.length == 0) {
            return null;
        }

        // Newest files first
        List<File> imageFileList = Arrays.asList(imageFiles);
        // Arrays.asList gives a fixed-size list backed by the array, which sort can reorder in
        // place.
        Collections.sort(imageFileList, new Comparator<File>() {

            @Override
            public int compare(File o1, File o2) {
                // The arguments are swapped to sort newest first: if o1 was modified at 1000 ms
                // and o2 at 2000 ms, Long.compare(2000, 1000) returns 1, so o1 goes after o2.
                return Long.compare(o2.lastModified(), o1.lastModified());
            }
        });

        for (File file : imageFileList) {
            pathList.add(file.getAbsolutePath());
        }

        return pathList.toArray(new String[pathList.size()]);
    }

    @Override
    protected int getInterstitialStringId() {
        return R.string.ad_interstitial_unit_collection_id;
    }

    @Override
    protected int getNativeAdUnitId() {
        return R.string.ad_native_advance_other_unit_id;
    }
}
