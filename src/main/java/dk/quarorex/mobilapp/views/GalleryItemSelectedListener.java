/*
 * Makes the same updates as the click listener whenever the gallery's selection moves, so the
 * large picture and the caption follow the selected thumbnail. The position indexes the adapter's
 * bitmaps and the activity's pictures in the same order.
 */
package dk.quarorex.mobilapp.views;

import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;

final class GalleryItemSelectedListener implements AdapterView.OnItemSelectedListener {
	

    final PictureGalleryActivity gallery;

    GalleryItemSelectedListener(PictureGalleryActivity galleryactivity) {
        super();
        gallery = galleryactivity;
    }
    
    
	@Override
	public final void onItemSelected(AdapterView parent, View v, int position, long id) {
		
        // In landscape only the caption changes, and the case falls through into default's break.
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

	/**
	 * Clearing the selection leaves the last picture and caption on screen.
	 */
	@Override
	public final void onNothingSelected(AdapterView parent) {
		
	}
	
}
