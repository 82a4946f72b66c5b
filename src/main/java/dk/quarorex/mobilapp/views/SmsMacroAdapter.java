package dk.quarorex.mobilapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.R;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The SmsMacroAdapter is responsible for rendering the macro list in the SMS macro list screen.
 *
 */
public final class SmsMacroAdapter extends ArrayAdapter {
	
	
    /** The SMS macro list activity. */
    final SmsUnitMacroList list;
    /** The list of macros for a unit. */
    private ArrayList macros;


	/**
	 * Constructor.
	 * @param smsUnitMacroList The macro list activity.
	 * @param context The context.
	 * @param macroList The list of macros.
	 */
	public SmsMacroAdapter(SmsUnitMacroList smsUnitMacroList, Context context, ArrayList macroList) {
		super(context, R.layout.macro_row_button, macroList);
        list = smsUnitMacroList;
		macros = macroList;
	}
	
	/**
	 * Method that resets macro status indicators in the macro list.
	 */
	public final void resetStatuses() {
		
		// Every item is set to 102, which getView draws grey, and the list is redrawn.
		Iterator iter = macros.iterator();
		MacroItem item;
		
		while (iter.hasNext()) {
			item = (MacroItem) iter.next();
			item.setStatus(102);
		}
		
		notifyDataSetChanged();
		
	}

	/**
	 * Method to load macro row elements into the macro list a row at a time.
	 * @param position Index of row.
	 * @param convertView A view.
	 * @param parent Parent view.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		MacroItem macroItem;
		
		// convertView is reused when given, so every field below is set on each call to replace
		// what a previous row left.
		View view = convertView;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) list.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.macro_row_button, null);
		}

		macroItem = (MacroItem) macros.get(position);
		
		if (macroItem != null) {
			Button macroButton = (Button) view.findViewById(R.id.macroButton);
			
			if (macroButton != null) {
				macroButton.setText(macroItem.getName());
				// All row buttons share the activity as click listener; the activity has to find
				// the row from the clicked view.
				macroButton.setOnClickListener(list);
				
				// Rows whose type is exactly "PB" are disabled. The else branch re-enables
				// recycled rows last used by a disabled item.
				if (macroItem.getType().equals("PB")) {
					view.setEnabled(false);
					macroButton.setEnabled(false);
				} else {
					view.setEnabled(true);
					macroButton.setEnabled(true);
				}

				// Status 101 draws green, 103 red, and 102 or any other value grey.
				switch (macroItem.getStatus()) {
				case 101:
					macroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_green, 0);
					break;
				case 103:
					macroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_red, 0);
					break;
				case 102:
				default:
					macroButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.hdpi_list_view_icon, 0, R.drawable.bullet_ball_glass_grey, 0);
					break;
				}

			}
		}
		
		return view;

	}
}
