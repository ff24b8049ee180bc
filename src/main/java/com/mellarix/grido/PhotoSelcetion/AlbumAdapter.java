/*
 * Backs a list of photo albums: each row is a map built with the PhotoAlbumFunction keys, shown as
 * the album name and a square Glide thumbnail loaded from the map's file path. Row views are
 * cached in an AlbumViewHolder. The row at AlbumActivity.currentListPos gets a highlighted
 * background and a visible check image.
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

class AlbumAdapter extends BaseAdapter {

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;

    public AlbumAdapter(Activity a, ArrayList<HashMap<String, String>> d) {
        activity = a;
        data = d;
    }

    public int getCount() {
        return data.size();
    }

    /**
     * Returns the position itself, not the album map; getItemId does the same.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        final AlbumViewHolder holder;

        if (convertView == null) {
            holder = new AlbumViewHolder();

            LayoutInflater inflater = LayoutInflater.from(activity);

            vi = inflater.inflate(R.layout.album_row, parent, false);

            holder.galleryImage = vi.findViewById(R.id.list_row_iv);
            holder.gallery_title = vi.findViewById(R.id.list_row_tv);
            holder.selectedRowImage = vi.findViewById(R.id.list_row_selected_iv);

            // The highlight is set only when a row is inflated; because each position has its own
            // view type, a reused view always comes back to the row it was built for.
            if (position == AlbumActivity.currentListPos) {
                vi.setBackgroundResource(R.drawable.settings_button_pressed_style);

                holder.selectedRowImage.setVisibility(View.VISIBLE);
            }

            vi.setTag(holder);
        } else {
            holder = (AlbumViewHolder) vi.getTag();
        }

        holder.galleryImage.setId(position);
        holder.gallery_title.setId(position);

        HashMap<String, String> album = data.get(position);

        // Any exception while binding, such as new File throwing on a missing path, is caught, and
        // the view is still returned.
        try {
            holder.gallery_title.setText(album.get(PhotoAlbumFunction.KEY_ALBUM_NAME));

            RequestOptions requestOptions = new RequestOptions();
            requestOptions.centerCrop();
            // Decodes to a square a quarter of the screen width, e.g. 270 by 270 pixels on a
            // 1080-pixel-wide screen; thumbnail(0.5f) first shows a half-size load.
            requestOptions.override(AlbumActivity.screenWidth / 4, AlbumActivity.screenWidth / 4);
            requestOptions.diskCacheStrategy(DiskCacheStrategy.ALL);

            Glide.with(activity)
                    .asBitmap()
                    .load(new File(album.get(PhotoAlbumFunction.KEY_PATH)))
                    .thumbnail(0.5f)
                    .apply(requestOptions)
                    .into(holder.galleryImage);
        } catch (Exception e) {
        }

        return vi;
    }

    /**
     * With one view type per position, ListView never hands one row's view to another position.
     * An empty list still has the one type that ListView requires.
     */
    @Override
    public int getViewTypeCount() {
        return Math.max(1, getCount());
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
