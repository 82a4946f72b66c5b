/*
 * Lists the units held by AppSession and opens UnitMacroList for the unit whose row button is
 * clicked, passing its id, user, phone number and password. With exactly one unit, the list is
 * skipped and that unit opens directly. The adapter starts with an empty items list, and
 * UnitListRefresher, which gets this activity, runs at the end of onCreate.
 */
package dk.quarorex.mobilapp.views;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.Unit;

import java.util.ArrayList;

public class UnitListActivity extends ListActivity implements View.OnClickListener {
			
	UnitAdapter unitAdapter;
	private ListView listView;
	
	private Runnable loadTask = new UnitListRefresher(this);
	
	private ArrayList items = null; 
	ArrayList units;
	
	private boolean hasUnits;

	public void onClick(View v) {
		// The row position of the clicked view's parent is used directly as an index into units,
		// so rows must keep the order of units.
		LinearLayout layout = (LinearLayout)v.getParent();
		
		ListView listView = getListView();
		int index = listView.getPositionForView(layout);
					
		Unit unit = (Unit)units.get(index);
		
		Intent intent = new Intent(UnitListActivity.this, UnitMacroList.class);
		intent.putExtra("id", unit.getId());
		intent.putExtra("user", unit.getUser());
		intent.putExtra("phoneNumber", unit.getPhoneNumber());
		intent.putExtra("password", unit.getPassword());

		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without the "units" extra, units stays an empty list.
		hasUnits = getIntent().getBooleanExtra("units", false);
		
		setContentView(R.layout.unit_list_old);
		
		listView = getListView();
		
		items = new ArrayList();
		
		if(!hasUnits) {
			units = new ArrayList();
		}
		else {
			AppSession session = AppSession.getInstance();
			units = session.getSortedUnits();
			// A single unit opens its macro list at once, and finish() closes this screen, though
			// the rest of onCreate still runs.
			if(units.size() == 1) {
				Unit unit = (Unit)units.get(0);
				Intent intent = new Intent(this, UnitMacroList.class);
				intent.putExtra("id", unit.getId());
				intent.putExtra("user", unit.getUser());
				intent.putExtra("phoneNumber", unit.getPhoneNumber());
				intent.putExtra("password", unit.getPassword());
				startActivity(intent);
				finish();
				
			}
		}
		
		unitAdapter = new UnitAdapter(this, this, items);
	    setListAdapter(unitAdapter);
	    // Called on the UI thread, runOnUiThread runs the task immediately rather than queuing it.
	    runOnUiThread(loadTask);	    
	}		
}
