package dk.quarorex.mobilapp.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.Unit;

import java.util.ArrayList;

/**
 * The UnitAdapter is responsible for rendering the unit list.
 *
 */
final class UnitAdapter extends ArrayAdapter {
	
    /** The unit list activity. */
    final UnitListActivity activity;
    /** The list of units. */
    private ArrayList units;


	/**
	 * Constructor.
	 * @param unitListActivity The unit list activity.
	 * @param context The context.
	 * @param unitList The list of units.
	 */
	public UnitAdapter(UnitListActivity unitListActivity, Context context, ArrayList unitList) {
		super(context, R.layout.unit_row_button, unitList);
        activity = unitListActivity;
		units = unitList;
	}

	/**
	 * Method to load unit row elements into the unit list a row at a time.
	 * @param position Index of row.
	 * @param convertView A view.
	 * @param parent Parent view.
	 */
	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		Unit unit;

		// convertView is reused when given, so the button text is set on every call to replace a
		// previous unit's name.
		View view = convertView;

		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.unit_row_button, null);
		}

		// units is the same list given to the superclass, so add() calls on the adapter also show
		// up here.
		unit = (Unit) units.get(position);
		
		if (unit != null) {
			Button unitButton = (Button) view.findViewById(R.id.unitButton);
			
			if (unitButton != null) {
				unitButton.setText(unit.getName());
				// Every unit button reports to the activity, which must work out the unit from the
				// clicked view.
				unitButton.setOnClickListener(activity);
			}
		}

		return view;
	}
	
}
