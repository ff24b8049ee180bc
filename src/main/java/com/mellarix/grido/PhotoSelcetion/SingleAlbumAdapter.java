/*
 * Backs a grid of one album's photos: each row map supplies a file path that Glide loads,
 * center-cropped, into a square cell a quarter of the screen wide. Views are reused through a
 * SingleAlbumViewHolder, with one view type for all positions.
 */
package com.mellarix.grido.PhotoSelcetion;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellarix.grido.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

class SingleAlbumAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public SingleAlbumAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position, not the photo map.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final SingleAlbumViewHolder holder;

        if (convertView == null) {
            holder = new SingleAlbumViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);

            vi = inflater.inflate(R.layout.single_album_row, parent, false);

            holder.galleryImage = vi.findViewById(R.id.galleryImage);
            // Height is fixed when the cell is inflated; a 1080-pixel screen gives 270-pixel-tall
            // cells, matching the decode size below.
            holder.galleryImage.getLayoutParams().height = AlbumActivity.screenWidth / 4;

            vi.setTag(holder);
        } else {
            holder = (SingleAlbumViewHolder) vi.getTag();
        }

        holder.galleryImage.setId(position);

        HashMap<String, String> photo = data.get(position);

        // A missing path or any other failure is caught, and the cell is still returned.
        try {
            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            requestOptions.override(AlbumActivity.screenWidth / 4, AlbumActivity.screenWidth / 4);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            // Loading into a reused ImageView replaces its earlier request, so a recycled cell
            // shows this position's photo.
            Glide.with(activity)
                    .asBitmap()
                    .load(new File(photo.get(PhotoAlbumFunction.KEY_PATH)))
                    .thumbnail(0.5f)
                    .apply(requestOptions)
                    .into(holder.galleryImage);
        } catch (Exception e) {
        }

        return vi;
    }
}
