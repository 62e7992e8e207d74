/*
 * Supplies the tour gallery pager's pages. Each page inflates view_tour_gallery_item, and Picasso
 * loads the image's uri into it as a local file. setImages replaces the list as a whole and
 * refreshes every item. The activity first passes an empty list, then the images once their paths
 * are resolved.
 */
package com.aldenor.orpheodroidui.tours.details;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.aldenor.orpheodroidui.R;
import com.aldenor.orpheodroidutils.slideshow.Image;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class TourGalleryAdapter extends RecyclerView.Adapter<TourGalleryAdapter.TourImageViewHolder> {

    /**
     * The list is kept by reference, so changes the caller makes to it show up here.
     */
    private List<Image> images;

    public TourGalleryAdapter(List<Image> images) {
        this.images = images;
    }

    @NonNull
    @Override
    public TourImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_tour_gallery_item, parent, false);
        return new TourImageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull TourImageViewHolder holder, int position) {
        Image image = images.get(position);
        // A null entry is skipped without loading anything into the view.
        if (image == null) return;

        // The uri is read as a file path, so it must already be a local path, as the activity's
        // source lookup provides.
        File imgFile = new File(image.uri);

        Picasso.get()
                .load(imgFile)
                .into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return images.size();
    }

    public void setImages(List<Image> images) {
        this.images = images;
        // There is no per-item diff, so every item is rebound.
        notifyDataSetChanged();
    }

    static class TourImageViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;

         TourImageViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.tour_gallery_item_img);
        }
    }
}
