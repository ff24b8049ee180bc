/*
 * Caches an album row's thumbnail, selection check image and title views.
 */
package com.mellarix.grido.PhotoSelcetion;

import android.widget.ImageView;
import android.widget.TextView;

class AlbumViewHolder {
    ImageView galleryImage, selectedRowImage;
    TextView gallery_title;
}
