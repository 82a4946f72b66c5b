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
 * The UnitMacroAdapter is responsible for rendering the macro list in the unit macro list screen.
 *
 */
public final class UnitMacroAdapter extends ArrayAdapter {
	
	
    /** The unit macro list activity. */
    final UnitMacroList activity;
    /** The list of macros for a unit. */
    private ArrayList macros;


	/**
	 * Constructor.
	 * @param unitMacroList The macro list activity.
	 * @param context The context.
	 * @param macroList The list of macros.
	 */
	public UnitMacroAdapter(UnitMacroList unitMacroList, Context context, ArrayList macroList) {
		super(context, R.layout.macro_row_button, macroList);
        activity = unitMacroList;
		macros = macroList;
	}
	
	/**
	 * Method that resets macro status indicators in the macro list.
	 */
	public final void resetStatuses() {
		
		Iterator iter = macros.iterator();
		MacroItem item;
		
		while (iter.hasNext()) {
			item = (MacroItem) iter.next();
			// 102 is drawn grey by getView, so a reset greys out every row.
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
		
		// convertView is reused when given; text, listener and icon are set on every call so
		// nothing carries over from a previous row.
		View view = convertView;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.macro_row_button, null);
		}

		macroItem = (MacroItem) macros.get(position);
		
		if (macroItem != null) {
			Button macroButton = (Button) view.findViewById(R.id.macroButton);
			
			if (macroButton != null) {
				macroButton.setText(macroItem.getName());
				// Unlike SmsMacroAdapter, no row is disabled by type, so every macro button stays
				// clickable; UnitMacroList.onClick finds the row from the button's parent.
				macroButton.setOnClickListener(activity);
				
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
