/*
 * Caches a photo cell's image view for reuse by SingleAlbumAdapter.
 */
package com.mellarix.grido.PhotoSelcetion;

import android.widget.ImageView;

class SingleAlbumViewHolder {
    ImageView galleryImage;
}
