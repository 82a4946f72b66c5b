package dk.quarorex.mobilapp.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import dk.quarorex.mobilapp.ThemeAttrs;

import java.io.File;

/**
 * The GalleryAdapter class is responsible for loading images into galleries.
 *
 */
public final class GalleryAdapter extends BaseAdapter {
	/** The PictureGalleryActivity for which this adapter is used. */
	final PictureGalleryActivity activity;
	private Context context;
	private Bitmap[] bitmaps;
	int themeResId;
	
	/**
	 * Constructor.
	 * @param galleryactivity The PictureGalleryActivity for which this adapter is used.
	 * @param context The context used for creating image views and reading the theme attributes.
	 */
	public GalleryAdapter(PictureGalleryActivity galleryactivity, Context context) {
		super();
		activity = galleryactivity;
		this.context = context;
		// All bitmaps are decoded up front, one per picture and in the same order, so getBitmap(i)
		// matches pictures[i].
		bitmaps = new Bitmap[activity.pictures.length];

		for (int i = 0; i < bitmaps.length; i++) {
			File file = new File(activity.pictures[i].getUnit());
			// The file path is the app's files directory followed by the absolute form of the
			// picture's getUnit() value.
			String path = galleryactivity.getApplicationContext().getFilesDir().toString() + file.getAbsolutePath();
			// decodeFile returns null when the file is missing or cannot be decoded; that slot
			// then shows an empty image.
			bitmaps[i] = BitmapFactory.decodeFile(path);
		}
		
		TypedArray typedArray = context.obtainStyledAttributes(ThemeAttrs.themeAttrs);
		// Background resource taken from the first theme attribute; 0 when the theme does not
		// define it.
		themeResId = typedArray.getResourceId(0, 0);
		typedArray.recycle();

	}

	/**
	 * Method to return a bitmap image.
	 * @param position The array index of the requested image.
	 */
	public final Bitmap getBitmap(int position) {
		return bitmaps[position];
	}

	/**
	 * Method to get the number of images in the array.
	 * @return The image count. 
	 */
	@Override
	public final int getCount() {
		return bitmaps.length;
	}

	/**
	 * Method to return an item from image array.
	 * @param position The array index.
	 */
	@Override
	public final Object getItem(int position) {
		// The item is just its position; images are fetched through getBitmap.
		return Integer.valueOf(position);
	}

	/**
	 * Method to return an item ID.
	 * @param item The array index.
	 */
	@Override
	public final long getItemId(int item) {
		return item;
	}

	/**
	 * Method that creates the image view for a gallery position.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		// A new ImageView is created on every call; convertView is not reused.
		ImageView imageView = new ImageView(context);
		imageView.setImageBitmap(bitmaps[position]);

	    if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			// Portrait thumbnails use a fixed 150 by 100 pixel size; landscape lets each image
			// keep its own size.
			imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(150, 100));
		} else {
			imageView.setLayoutParams(new android.widget.Gallery.LayoutParams(android.widget.Gallery.LayoutParams.WRAP_CONTENT, android.widget.Gallery.LayoutParams.WRAP_CONTENT));
		}
		
		imageView.setBackgroundResource(themeResId);
		return imageView;
	}
}
