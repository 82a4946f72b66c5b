package dk.quarorex.mobilapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import dk.quarorex.mobilapp.R;

/**
 * This class responds to user clicks on the "Go to market" button in the UnitMacroList activity.
 *
 */
final class UnitMacroMarketListener implements DialogInterface.OnClickListener {
	
	/** The UnitMacroList activity instance. */
    final UnitMacroList activity;

    /**
     * The constructor.
     */
    UnitMacroMarketListener(UnitMacroList macroview) {
        super();
        activity = macroview;
    }
    
    /**
     * Opens the market install page for Google Maps, or shows a message when the market is not installed.
     */
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Opening the market page needs the market app itself
		if (activity.isPackageInstalled("com.android.vending")) {
			Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
			activity.startActivity(intent);
		} else {
        	Toast toast = Toast.makeText(activity, activity.getString(R.string.marketNotInstalled), Toast.LENGTH_LONG);
        	toast.show();     
		}
		
	}

}
