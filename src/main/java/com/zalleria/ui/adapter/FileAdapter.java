/*
 * Binds an array of image file paths to RecyclerView items whose root view is an ImageView, and
 * reports which path was tapped. Each bind loads the file at its position into the holder's
 * ImageView with Glide and sets a click listener that captures that path. The array is kept as
 * given and its length is the item count, so position i always shows paths[i]. The listener can be
 * set at any time after construction; a tap that comes while it is null is dropped.
 */
package com.zalleria.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalleria.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

/**
 * Grid items of the saved pictures; a tap hands the item's path to the FileClickListener.
 */
public class FileAdapter extends RecyclerView.Adapter<FileAdapter.FileViewHolder> {

    public interface FileClickListener {
        void onFileClick(String pathImage);
    }

    private final Context context;
    private final String[] paths;
    /**
     * Not final and null until setOnFileClickListener is called; the click handler reads this
     * field when the tap happens, not when the item is bound.
     */
    private FileClickListener fileClickListener;

    public FileAdapter(Context context, String[] paths) {
        this.context = context;
        this.paths = paths;
    }

    public void setOnFileClickListener(FileClickListener fileClickListener) {
        this.fileClickListener = fileClickListener;
    }

    @Override
    public FileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself; passing the
        // parent still gives the inflated root that parent's layout params.
        return new FileViewHolder(LayoutInflater.from(this.context).inflate(R.layout.item_file, parent, false));
    }

    @Override
    public void onBindViewHolder(FileViewHolder holder, int position) {
        // Final so the anonymous click listener below captures this binding's path; a recycled
        // holder gets a fresh listener on its next bind, which replaces the old one.
        final String path = this.paths[position];

        // As in the activities, caching is skipped so a picture edited in place shows its new
        // contents.
        Glide.with(this.context)
                .load(new File(path))
                .apply(new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true))
                .into(holder.imageView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time, so a listener set after the items were bound still receives
                // their taps.
                if (fileClickListener != null) {
                    fileClickListener.onFileClick(path);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.paths.length;
    }

    static class FileViewHolder extends RecyclerView.ViewHolder {

        final ImageView imageView;

        FileViewHolder(View itemView) {
            super(itemView);
            // Requires item_file's root to be an ImageView; any other root fails this cast when a
            // holder is created.
            this.imageView = (ImageView) itemView;
        }
    }
}
