/*
 * Closes the SMS macro list's progress dialog if it is still open, then marks a failure state on
 * the list.
 */
package dk.quarorex.mobilapp.views;

import android.view.View;

import dk.quarorex.mobilapp.MacroItem;

final class SmsDismissTask implements Runnable {
	
    final SmsUnitMacroList list;

    SmsDismissTask(SmsUnitMacroList smsunitmacrolist) {
        super();
        list = smsunitmacrolist;
    }
    
	@Override
	public final void run() {
		
        // If the dialog has already been closed, the run does nothing.
        if (list.progressDialog.isShowing()) {
            list.progressDialog.dismiss();
            // With no macros and no selection, the icons turn red and the fetch button is hidden.
            if (list.macros.size() == 0 && list.selectedIndex < 0) {
                SmsUnitMacroList.showErrorIcons(list);
                list.getMacroButton.setVisibility(View.GONE);
            } else {
                // A selected macro with no reply pending gets status 103, which SmsMacroAdapter
                // draws with the red ball, and then the list is redrawn.
                if (list.selectedIndex >= 0 && !list.awaitingReply) {
                	((MacroItem) list.macros.get(list.selectedIndex)).setStatus(103);
                    list.macroAdapter.notifyDataSetChanged();
                }
            }
        }		
	}

}
