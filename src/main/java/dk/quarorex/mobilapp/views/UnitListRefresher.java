package dk.quarorex.mobilapp.views;

import dk.quarorex.mobilapp.Unit;

/**
 * A Runnable that copies the activity's units into its unit adapter, adding one entry per unit in
 * list order, and then redraws the list.
 */
final class UnitListRefresher implements Runnable {
	
    final UnitListActivity activity;

    UnitListRefresher(UnitListActivity unitlistactivity) {
        super();
        activity = unitlistactivity;
    }
    
	@Override
	public final void run() {
		
		if (activity.units != null && activity.units.size() > 0) {
			activity.unitAdapter.notifyDataSetChanged();
			
            for (int i = 0; i < activity.units.size(); i++) {
                activity.unitAdapter.add((Unit) activity.units.get(i));
            }
		}
		
        // This runs even when units is null or empty, so the list is redrawn in every case.
        activity.unitAdapter.notifyDataSetChanged();
		
	}

}
