/*
 * Updates the gallery screen when a thumbnail is tapped, using the activity's pictureView,
 * imageText, adapter and pictures fields. The tapped position indexes both the adapter's bitmaps
 * and the pictures array, which the adapter builds in the same order.
 */
package dk.quarorex.mobilapp.views;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemClickListener implements AdapterView.OnItemClickListener {
	
    final PictureGalleryActivity gallery;

    GalleryItemClickListener(PictureGalleryActivity galleryactivity) {
        super();
        gallery = galleryactivity;
    }
    
    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
    	
        // Portrait shows the full bitmap and its caption. Landscape sets only the caption and then
        // falls through to default's break. Any other orientation changes nothing.
        switch (gallery.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
        	gallery.pictureView.setImageBitmap(gallery.adapter.getBitmap(position));
        	gallery.imageText.setText(gallery.pictures[position].getPhoto());
        	break;
        case Configuration.ORIENTATION_LANDSCAPE:
        	gallery.imageText.setText(gallery.pictures[position].getPhoto());
        default:
        	break;
        }
    }
}
