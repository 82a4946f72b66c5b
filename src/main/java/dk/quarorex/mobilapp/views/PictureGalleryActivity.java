/*
 * Shows the stored pictures for a unit in a gallery strip, with a large preview and a caption. The
 * unit id, unit name and user come from the intent and select the pictures through MacroDatabase.
 * Clicks and selection changes go to separate listener classes that receive this activity.
 */
package dk.quarorex.mobilapp.views;

import android.app.Activity;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import dk.quarorex.mobilapp.PhotoInfo;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.util.MacroDatabase;

public class PictureGalleryActivity extends Activity {

	private Gallery gallery;
	GalleryAdapter adapter;
	
	PhotoInfo[] pictures;
	ImageView pictureView;
	TextView imageText;
	
	private int unitId = 0;
	private String unitName = "";
	private String user = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_gallery);
		
		// A missing "id" extra yields -1, which is passed on to the query as it is.
		unitId = getIntent().getIntExtra("id", -1);
		unitName = getIntent().getStringExtra("unitname");
		user = getIntent().getStringExtra("user");
		
		pictures = new MacroDatabase(this).getPictures(unitId, unitName, user);
		
		gallery = (Gallery) findViewById(R.id.gallery);
	    adapter = new GalleryAdapter(this, this);
	    gallery.setAdapter(adapter);
	    
	    imageText = (TextView)findViewById(R.id.imageText);
	    pictureView = (ImageView)findViewById(R.id.picture);

	    if(pictures!=null && pictures.length > 0) {
	    	// The first picture's preview is filled only outside landscape, while its caption is
	    	// set in every orientation. getUnit supplies the image URI and getPhoto supplies the
	    	// caption text.
	    	if(this.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
	    		pictureView.setImageURI(Uri.parse(pictures[0].getUnit()));
	    	}
		    imageText.setText(pictures[0].getPhoto());
	    }
	    
		gallery.setOnItemClickListener(new GalleryItemClickListener(this));
		gallery.setOnItemSelectedListener(new GalleryItemSelectedListener(this));
	}
}
