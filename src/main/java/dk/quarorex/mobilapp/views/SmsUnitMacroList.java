/*
 * Drives a unit over SMS by listing its macros stored for its mobile number and sending either a
 * status request or a chosen macro through SmsUtil. A modal wait dialog stays up until the replies
 * are processed or a timeout task runs. The static handle methods take reply text and update the
 * state that onClick sets (selectedIndex, macroName, macroCodes, ogMode, statusMode, macroType).
 * They also change item statuses, extend or cancel the timeout, and build the receipt text. The
 * SMS receiver is registered only between onResume and onPause, and position replies are saved per
 * number and opened in a maps app.
 */
package dk.quarorex.mobilapp.views;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.util.MacroDatabase;
import dk.quarorex.mobilapp.util.MacroType;
import dk.quarorex.mobilapp.util.SmsUtil;

import java.util.ArrayList;

public class SmsUnitMacroList extends ListActivity implements View.OnClickListener {
	
	Button getMacroButton;
	private Button emptyStatusButton;
	private Button showMapButton;
	
	SmsMacroAdapter macroAdapter;
	ArrayList macros = new ArrayList();
	/**
	 * -1 means no macro row is chosen, as after a status request. handleStatusReply turns the
	 * icons green only in that state, and handleReply needs a real row index.
	 */
	int selectedIndex = -1;
	
	String mobileNumber;
	private String unitPassword;
	
	private boolean ogMode;
	
	boolean statusMode;
	
	MacroDatabase dataSource;
	
	ProgressDialog progressDialog = null;
	
	final long ackTimeout = 5000;
	/**
	 * Each handled reply restarts the timeout with these 15 s, while the first wait after sending
	 * is 60 s (see scheduleTimeout).
	 */
	private final long responseTimeout = 15000;
	
	long lastSentTime;
	
	private GpsPosition mapLocation;
	
	String macroName = "";
	String macroCodes = "";
	/**
	 * Cleared on every click and set to true when a reply reports success.
	 */
	boolean awaitingReply = false;
	
	Handler handler;
	
	MacroType macroType;

	private TextView receiptText;
	private String receipt = "";
	
	/**
	 * A single task instance, so removeCallbacks with it cancels whatever timeout is pending
	 * before a new one is posted.
	 */
	Runnable timeoutTask = new SmsDismissTask(this);
	
	private IntentFilter smsFilter = new IntentFilter();
	private BroadcastReceiver smsReceiver = new SmsReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.unit_view);
        
        handler = new Handler();
        
        dataSource = new MacroDatabase(this);
        
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        unitPassword = getIntent().getStringExtra("password");
        
        macros = dataSource.getSmsMacros(mobileNumber);
        mapLocation = dataSource.findSmsLocation(mobileNumber);

        // The receipt text, the macro request button and the map button live in the list footer,
        // so they are looked up in that view.
        View view = getLayoutInflater().inflate(R.layout.unitview_footer, null);  
        this.getListView().addFooterView(view);  
        
        receiptText = (TextView)view.findViewById(R.id.receiptTextView);
        
        getMacroButton = (Button) view.findViewById(R.id.getMacroButton);
        getMacroButton.setOnClickListener(this);
        
        this.emptyStatusButton = (Button) findViewById(R.id.emptyMacroListStatusButton);
        this.emptyStatusButton.setOnClickListener(this);
        
        if(!macros.isEmpty()) {
        	getMacroButton.setVisibility(View.VISIBLE);
        }
        
        showMapButton = (Button) view.findViewById(R.id.showMapButton);
        showMapButton.setOnClickListener(this);
        if(mapLocation != null)
        	showMapButton.setVisibility(View.VISIBLE);
        
		// The adapter gets the same list object that onClick and the handlers clear and fill, so
		// each change needs notifyDataSetChanged to show.
		macroAdapter = new SmsMacroAdapter(this, this, macros);
        setListAdapter(macroAdapter);
        
        progressDialog = new ProgressDialog(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Highest priority puts this receiver among the first to get the SMS broadcast.
		// Registering here and removing in onPause means replies are handled only while this
		// screen is in front.
		smsFilter.setPriority(Integer.MAX_VALUE);
		smsFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
		registerReceiver(smsReceiver, smsFilter);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(smsReceiver);
	}
	
	public void onClick(View vi) {
		// Each click starts a fresh exchange: the success flag, the receipt and its view are
		// reset, and the send time is stored.
		awaitingReply = false;
		
		receipt = "";
		receiptText.setText(receipt);
		receiptText.setVisibility(View.GONE);
		
		lastSentTime =  System.currentTimeMillis();

		// For a status request, "PR M" is sent and the macro list is emptied both in memory and in
		// the database for this number, so the reply lines can rebuild it.
		if (vi.getId() == R.id.emptyMacroListStatusButton || vi.getId() == R.id.getMacroButton) {
			updateButtonIcons(102);
			
			ogMode = false;
			this.selectedIndex = -1;
			macroName = "PR M";
			
			SmsUtil.sendSms(mobileNumber, unitPassword, "PR M");
		
			showWaitDialog();
			
			// Cancel before scheduling so that only one timeout is pending.
			handler.removeCallbacks(timeoutTask);
			scheduleTimeout();
			
			macros.clear();
			statusMode = true;
			dataSource.deleteSmsByNumber(mobileNumber);
			resetButtons();
			
			macroType = MacroType.STATUS_MACRO;
			
		} else if (vi.getId() == R.id.macroButton) {
			// Statuses are cleared first so that only the macro just sent shows a new status.
			resetButtons();
			// clicked macro button
			this.selectedIndex =  getListView().getPositionForView((LinearLayout) vi.getParent());
					
			// The row is found from the button's parent layout. A code list containing "OG"
			// switches replies to position parsing in handleReply.
			String codeText = ((MacroItem)this.macros.get(selectedIndex)).getCodes();
			if(codeText.contains("OG")) {
				ogMode = true;
			}
			else {
				ogMode = false;
			}
			
			macroName = ((MacroItem)macros.get(selectedIndex)).getName().trim();
			macroCodes = codeText;
			
			SmsUtil.sendSms(mobileNumber, unitPassword, macroName);
			statusMode = false;
			showWaitDialog();
			
			// The type comes from the ";"-separated codes. "A1" gives SINGLE_MACRO and "A1;B2"
			// gives MULTI_MACRO, while any code text containing "MR" gives MR_MACRO regardless of
			// count. An empty code string splits into one token and counts as single.
			String codes = macroCodes;
			String[] tokens = codes.split(";");
			int length = tokens.length;
			
			if (length == 1)
				macroType = MacroType.SINGLE_MACRO;
			if (length > 1)
				macroType = MacroType.MULTI_MACRO;
			if (codes.contains("MR"))
				macroType = MacroType.MR_MACRO;
			
			handler.removeCallbacks(timeoutTask);
			scheduleTimeout();
		} else if (vi.getId() == R.id.showMapButton) {
			showMap();
		}
	}

	// status 103 = error (red), 102 = sent (grey), 101 = ok (green)
	private void updateButtonIcons(int status) {
		// Both buttons get the same list icon on the left and a status ball on the right; any
		// other status value changes nothing.
		if (status == 103) {
			getMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
			 	R.drawable.bullet_ball_glass_red, 0);
			emptyStatusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
				 	R.drawable.bullet_ball_glass_red, 0);
		} else if (status == 102) {
			getMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
				 	R.drawable.bullet_ball_glass_grey, 0);
			emptyStatusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
				 	R.drawable.bullet_ball_glass_grey, 0);
		} else if (status == 101) {
			getMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
				 	R.drawable.bullet_ball_glass_green, 0);
			emptyStatusButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
				 	R.drawable.bullet_ball_glass_green, 0);
		}
	}

	// Handles a reply and waits for further replies.
	static void handleReplyAndReschedule(SmsUnitMacroList list, String text) {
		// Handles any text without checking it and gives the unit another 15 s before the timeout
		// runs.
		list.handleReply(text);
		list.handler.removeCallbacks(list.timeoutTask);
		list.handler.postDelayed(list.timeoutTask, list.responseTimeout);
	}

	// Handles a reply if it mentions one of the macro's codes.
	static void handleMultiMacroReply(SmsUnitMacroList list, String text) {
		// Only a reply containing one of the ";"-separated codes is handled, and only once even if
		// it names several. With codes "A1;B2", a text holding "B2" is handled. An empty code
		// string yields one empty token, which every text contains.
		String[] codes = list.macroCodes.split(";");
		for (String code : codes) {
			if (text.contains(code)) {
				list.handleReply(text);
				list.handler.removeCallbacks(list.timeoutTask);
				list.handler.postDelayed(list.timeoutTask, list.responseTimeout);
				break;
			}
		}
	}

	// Handles the last expected reply and closes the wait dialog.
	static void handleFinalReply(SmsUnitMacroList list, String text) {
		// A match on the macro name or on the whole code string handles the reply, cancels the
		// timeout without posting another, and closes the wait dialog. Other texts are ignored,
		// and the timeout stays pending.
		if (text.contains(list.macroName) || text.contains(list.macroCodes)) {
			list.handleReply(text);
			list.handler.removeCallbacks(list.timeoutTask);
			list.progressDialog.dismiss();
		}
	}

	static void showErrorIcons(SmsUnitMacroList list) {
		// Marks both buttons red.
		list.updateButtonIcons(103);
	}

	// Parses a macro line of the status reply ("OK>>" ... name <codes>) and adds it to the list.
	static void handleStatusReply(SmsUnitMacroList list, String text) {
		// The macro line starts at character 10, four of which are the "OK>>" prefix. The name is
		// the trimmed text before the first "<", and the codes lie between that "<" and the first
		// ">". For a line ending in " Light <L1;L2>", this stores "Light" with codes "L1;L2" at
		// status 102. Text shorter than 10 characters, or without both brackets in that order,
		// makes substring throw.
		if (text.startsWith("OK>>")) {
			String line = text.substring(10);
			String name = line.substring(0, line.indexOf("<")).trim();
			String codes = line.substring(line.indexOf("<") + 1, line.indexOf(">")).trim();
			MacroItem item = new MacroItem(name, 102, codes);
			// Each parsed macro is saved and listed at once, and every parsed line restarts the 15
			// s timeout.
			list.dataSource.saveSmsMacro(codes, name, list.mobileNumber);
			list.macros.add(item);
			if (list.macros.size() == 1) {
				// The request button is shown when the first macro arrives.
				list.getMacroButton.setVisibility(View.VISIBLE);
			}
			list.handler.removeCallbacks(list.timeoutTask);
			list.handler.postDelayed(list.timeoutTask, list.responseTimeout);
			list.macroAdapter.notifyDataSetChanged();
		} else if (text.startsWith("??>>") && list.macros.isEmpty()) {
			// An error reply counts only while no macro has been listed.
			list.updateButtonIcons(103);
		}
		if (list.macros.size() > 0 && list.selectedIndex == -1) {
			// The icons turn green once any macro is listed and no row is selected, even after an
			// earlier red mark.
			list.updateButtonIcons(101);
		}
		// Every status line is added to the receipt, whether parsed or not.
		list.appendReceipt(text);
	}
	
	/**
	 * Applies a reply to the macro at selectedIndex, so it needs a row chosen by a macro click;
	 * with -1 the list access throws. In ogMode, the text minus "OK>> " is parsed as a position.
	 * Status 200 saves it for this number, shows the map button, opens the map and marks the row
	 * green (101); any other status marks the row red (103). Outside ogMode, "OK>>" gives green,
	 * "??>>" gives red, and other prefixes keep the current status.
	 */
	private void handleReply(String text) {
	   	if (ogMode) {
			mapLocation = new GpsPosition(text.replace("OK>> ", ""));
			
			if (mapLocation.getStatus() == 200) {
				// Saving must come first because showMap reads the location back from the
				// database.
				dataSource.saveSmsLocation(mapLocation.getLatitude(), mapLocation.getLongitude(),
						mobileNumber);
				showMapButton.setVisibility(View.VISIBLE);
				awaitingReply = true;
				showMap();
				((MacroItem)this.macros.get(selectedIndex)).setStatus(101);
			} else {
				((MacroItem)this.macros.get(selectedIndex)).setStatus(103);
			}
			
			appendReceipt(text);
			macroAdapter.notifyDataSetChanged();
	   	} else {
	   		if (text.startsWith("OK>>")) {
	 			awaitingReply = true;
	   			((MacroItem)this.macros.get(selectedIndex)).setStatus(101);
	   		} else if (text.startsWith("??>>")) {
	   			((MacroItem)this.macros.get(selectedIndex)).setStatus(103);
	   		}
	   		appendReceipt(text);
	   		macroAdapter.notifyDataSetChanged();
	   	}
	}

	private void scheduleTimeout() {
		// The first wait after sending is 60 s; handled replies shorten later waits to 15 s.
		handler.postDelayed(timeoutTask, 60000);		
	}
	
	final void appendReceipt(String text) {
		// The prefix-stripped body is appended only when non-empty, with a newline between
		// entries. For bodies "first" and then "second", the text becomes "first\nsecond".
		String body = SmsUtil.stripReplyPrefixes(text);

		if(body.length() > 0 ) {
			if(this.receipt.length() > 0) {
				this.receipt += ("\n" + SmsUtil.stripReplyPrefixes(text));
			}
			else {
				this.receipt += SmsUtil.stripReplyPrefixes(text);
			}
			receiptText.setText(this.receipt);
			receiptText.setVisibility(View.VISIBLE);
		}
	}

	private void showWaitDialog() {
		// The layout and text are set after show(). The dialog ignores back presses and outside
		// touches, so only code such as handleFinalReply closes it.
		progressDialog.show();
		progressDialog.setContentView(R.layout.dialog_background);
    	progressDialog.setCancelable(false);
		progressDialog.setCanceledOnTouchOutside(false);
    	TextView progressText = ((TextView)progressDialog.findViewById(R.id.progressText));
		progressText.setText(getText(R.string.waitingForAnswerText));		
	}

	private void resetButtons() {
		// Only the request button is reset to grey here; the adapter resets the row statuses.
		getMacroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0,
			 	R.drawable.bullet_ball_glass_grey, 0);
		macroAdapter.resetStatuses();
	}
	
	final boolean isPackageInstalled(String packagename) {
	    PackageManager pm = getPackageManager();
	    try {
	        // NameNotFoundException means the package is absent, which gives false.
	        pm.getApplicationInfo(packagename, 0);
	        return true;
	    } catch (PackageManager.NameNotFoundException e) {
	        return false;
	    }
	}

	private void showMap() {
		// When the maps app is present, the latest stored position is turned into a URI. It is
		// labelled with the phone-number prefix string and the number in parentheses at the end.
		// When the app is missing, a dialog offers the market through SmsMarketInstallListener.
		if (isPackageInstalled("com.google.android.apps.maps")) {
			mapLocation = dataSource.findSmsLocation(mobileNumber);

			String uri = mapLocation.toString() + "(" + getString(R.string.phoneNumberPrefix) + " "
					+ mobileNumber + ")";

			Uri gmmIntentUri = Uri.parse(uri);
			Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
			startActivity(mapIntent);
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.mapsNotInstalled));
			builder.setPositiveButton(getString(R.string.gotoMarketAndInstall), new SmsMarketInstallListener(
					this));
			AlertDialog dialog = builder.create();
			dialog.show();
		}
	}
}
