/*
 * Shows one image in a window that blurs whatever lies behind it; the image's URI string arrives
 * in the "pictureUri" intent extra.
 */
package dk.quarorex.mobilapp.views;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import dk.quarorex.mobilapp.R;

public class PictureActivity extends Activity {

	private String pictureUri = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		pictureUri = getIntent().getStringExtra("pictureUri");
		setContentView(R.layout.picture_view);
		
		Window window = getWindow();
		// Passing the flag as both value and mask turns on only the blur-behind bit and leaves
		// other window flags as they were.
		window.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		
		ImageView view = (ImageView)findViewById(R.id.getPictureView);
		Uri uri = Uri.parse(pictureUri);
		view.setImageURI(uri);
	}
}
