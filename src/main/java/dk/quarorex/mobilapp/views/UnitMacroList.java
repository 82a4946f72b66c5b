/*
 * Shows one unit's macros stored in MacroDatabase and sends macro commands through UnitMacroTask.
 * onCreate reads the user, password, phone number and unit id from the intent, loads the macros,
 * pictures and location, and builds the list with a footer. Clicks on either fetch button request
 * the whole macro list, while a macro row's button sends just that macro. selectedIndex, loading
 * and emptyMode are shared with UnitMacroTask and record which kind of request is in flight.
 */
package dk.quarorex.mobilapp.views;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.PhotoInfo;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.util.MacroDatabase;
import dk.quarorex.mobilapp.util.MacroType;

import java.util.ArrayList;

public class UnitMacroList extends ListActivity implements View.OnClickListener {
	
	String user;
	/**
	 * Trimmed in onCreate and, when not empty, followed by one space so it can prefix a command.
	 */
	private String password;
	String phoneNumber;
	
	int unitId;
	
	Button fetchMacroButton;
	TextView receiptView;
	ArrayList macros = new ArrayList();
	UnitMacroAdapter macroAdapter;
	
	/**
	 * The row of the macro being sent, or -1 while the whole list is being fetched.
	 */
	int selectedIndex = -1;
	boolean loading = false;
	boolean emptyMode = false;
	
	MacroDatabase dataSource;
	
	Button emptyStatusButton;
	
	Button showPictureButton;
	private PhotoInfo[] pictures = null;
	
	Button showMapButton;
	private GpsPosition mapLocation;

	/**
	 * Starts a whole-list fetch: it marks the session as a status request, clears the selection,
	 * resets all indicators and runs the task with command "PR M". With password "1234" the third
	 * argument is "1234 PR M"; with an empty password it is just "PR M".
	 */
	private void loadMacros() {
		
		AppSession.getInstance().setStatus(MacroType.STATUS_MACRO);
		selectedIndex = -1;
		loading = true;
		
		UnitMacroTask macroTask = new UnitMacroTask(this);
		
		resetMacroList();

		macroTask.execute(new String[] { user, phoneNumber, password + "PR M", "I" });
		
	}
	
	/**
	 * Asks the package manager for the package's info; a NameNotFoundException means the package
	 * is not installed.
	 */
	final boolean isPackageInstalled(String packagename) {
		
		PackageManager pm = getPackageManager();
	    boolean installed = false;
	    
	    try {
	       pm.getApplicationInfo(packagename, 0);
	       installed = true;
	    } catch (PackageManager.NameNotFoundException e) {
	       installed = false;
	    }
	    
	    return installed;
		
	}
	
	final void openMap() {
		
		if (isPackageInstalled("com.google.android.apps.maps")) {
		
			// The location is read from the database again here, so a location stored after
			// onCreate is used.
			mapLocation = dataSource.findLocation(phoneNumber, user);
	
			// The URI is the location's string form followed by a label in parentheses, made of
			// the phone-number prefix text and the phone number.
			Uri uri = Uri.parse(mapLocation.toString() + "(" + getString(R.string.phoneNumberPrefix) + " " + phoneNumber + ")");
			
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW, uri);
			startActivity(intent);
		
		} else {
			
			// Without Maps, a dialog offers to open the market, and UnitMacroMarketListener
			// handles its button.
			AlertDialog.Builder popupDialog = new AlertDialog.Builder(this);
			popupDialog.setMessage(getString(R.string.mapsNotInstalled));
			popupDialog.setPositiveButton(getString(R.string.gotoMarketAndInstall), new UnitMacroMarketListener(this));
			AlertDialog dialog = popupDialog.create();
			dialog.show();
			
		}
		
	}
	
	final void openPictures() {
		
		// The gallery receives the unit id, the phone number as "unitname", and the user.
		Intent intent = new Intent(this, PictureGalleryActivity.class);
		
		intent.putExtra("id", unitId);
		intent.putExtra("unitname", phoneNumber);
		intent.putExtra("user", user);

		startActivity(intent);
		
	}
	
	/**
	 * Called from UnitMacroTask's background thread when a whole-list fetch fails: ends the
	 * whole-list state and touches no view.
	 */
	final void endLoading() {
		loading = false;
	}

	/**
	 * Greys the fetch button's indicator, sets every macro back to status 102 (drawn grey) and
	 * redraws the list.
	 */
	private void resetMacroList() {
		
		fetchMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_grey, 0);

		macroAdapter.resetStatuses();
		
		// Every reset clears the reply stored in AppSession.
		AppSession.getInstance().setReply("");
		
	}

	@Override
	public void onClick(View v) {
		
		// Set before the branches. loadMacros replaces it with STATUS_MACRO and the macro button
		// replaces it with SINGLE_MACRO, so it remains only after the picture and map buttons.
		AppSession.getInstance().setStatus(MacroType.MULTI_MACRO);

		if (v.getId() == R.id.getMacroButton) {
			
			emptyMode = false;

			loadMacros();
			
		} else if (v.getId() == R.id.emptyMacroListStatusButton) {

			emptyMode = true;
			
			loadMacros();
			
		} else if (v.getId() == R.id.showPictureButton) {
			
			openPictures();
			
		} else if (v.getId() == R.id.showMapButton) {
			
			openMap();
			
		} else if (v.getId() == R.id.macroButton) {
			
			AppSession.getInstance().setStatus(MacroType.SINGLE_MACRO);
			
			// The button's parent is the row layout, whose list position is the macro's index.
			// Rows come before the footer, so these positions match the list indices.
			selectedIndex = getListView().getPositionForView((LinearLayout) v.getParent());
			
			loading = false;
			emptyMode = false;
			
			String macroCode = "I";
			// Type "<PB>" switches the command code from "I" to "J", and the macro's name is sent
			// after the password.
			if (((MacroItem) macros.get(selectedIndex)).getType().equals("<PB>")) macroCode = "J"; 
	
			String macroParam = ((MacroItem) macros.get(selectedIndex)).getName();
			
			resetMacroList();

			UnitMacroTask macroTask = new UnitMacroTask(this);
			
			macroTask.execute(new String[] { user, phoneNumber, password + macroParam, macroCode });
		}
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		
		user = intent.getStringExtra("user");
		password = intent.getStringExtra("password");
		
		password = password.trim();
		
		if (password.length() > 0) password = password + " ";
		
		phoneNumber = intent.getStringExtra("phoneNumber");
		
		unitId = intent.getIntExtra("id", 0);
		
		dataSource = new MacroDatabase(this);
		
		// Replaces the empty list made when the field was initialised; the adapter below wraps
		// this same list.
		macros = dataSource.getMacros(unitId, phoneNumber, user);
		pictures = dataSource.getPictures(unitId, phoneNumber, user);
		mapLocation = dataSource.findLocation(phoneNumber, user);
		
		setContentView(R.layout.unit_view);
		
		LayoutInflater inflater = getLayoutInflater();
		View footerView = inflater.inflate(R.layout.unitview_footer, null);
		getListView().addFooterView(footerView);
		
		receiptView = (TextView) footerView.findViewById(R.id.receiptTextView);
		
		fetchMacroButton = (Button) footerView.findViewById(R.id.getMacroButton);
		fetchMacroButton.setOnClickListener(this);
		
		emptyStatusButton = (Button) findViewById(R.id.emptyMacroListStatusButton);
		emptyStatusButton.setOnClickListener(this);
		
	    // Only one of the footer's fetch button and the main layout's empty-status button stays
	    // visible, depending on whether any stored macros exist.
	    if (macros.isEmpty()) {
	    	fetchMacroButton.setVisibility(Button.GONE);
	    } else {
	    	emptyStatusButton.setVisibility(Button.GONE);
	    }
		
		showPictureButton = (Button) footerView.findViewById(R.id.showPictureButton);
		showPictureButton.setOnClickListener(this);
		
		showMapButton = (Button) footerView.findViewById(R.id.showMapButton);
		showMapButton.setOnClickListener(this);
		// The map and picture buttons become visible only when a location or at least one picture
		// is stored.
		if (mapLocation != null) {
			showMapButton.setVisibility(Button.VISIBLE);
		}
		
	    if (pictures != null && pictures.length > 0) {
	    	showPictureButton.setVisibility(Button.VISIBLE);
	    }

		macroAdapter = new UnitMacroAdapter(this, this, macros);
		setListAdapter(macroAdapter);

		getListView().setEmptyView(findViewById(R.layout.empty_macro_list));

	}

}
