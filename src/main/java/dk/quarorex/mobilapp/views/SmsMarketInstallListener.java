package dk.quarorex.mobilapp.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import dk.quarorex.mobilapp.R;

/**
 * Handles the button of the SMS macro list's install dialog. When the Play Store app
 * (com.android.vending) is installed, it opens the store page of the Google Maps package;
 * otherwise it shows a long toast saying the market is missing. It relies on the activity's
 * isPackageInstalled check.
 */
final class SmsMarketInstallListener implements DialogInterface.OnClickListener {
	
    final SmsUnitMacroList activity;

    SmsMarketInstallListener(SmsUnitMacroList smsunitmacrolist) {
        super();
        activity = smsunitmacrolist;
    }
    
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// Opening the market page needs the market app itself
		if (activity.isPackageInstalled("com.android.vending")) {
			// The details page is keyed by package id, here the Maps package.
			Intent intent =  new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "com.google.android.apps.maps"));
			activity.startActivity(intent);
		} else {
        	Toast toast = Toast.makeText(activity, activity.getString(R.string.marketNotInstalled), Toast.LENGTH_LONG);
        	toast.show();     
		}
		
	}

}
