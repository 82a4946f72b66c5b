/*
 * Logs in off the UI thread. onPreExecute shows a blocking progress dialog, doInBackground fetches
 * the user's units into the LoginActivity's session, and onPostExecute closes the dialog and then
 * either opens the unit list or shows an error. Results pass through the shared session rather
 * than through the task's return value.
 */
package dk.quarorex.mobilapp.views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.RemoteClient;

final class LoginTask extends AsyncTask {

    private ProgressDialog progressDialog;
    final LoginActivity activity;

    LoginTask(LoginActivity activity) {
        super();
        this.activity = activity;
    }
    
    @Override
    protected final Object doInBackground(Object... args) {

        // The varargs array is cast as a whole, so execute must be called with a String array
        // holding the user name at index 0 and the password at index 1.
        final String[] user = (String[]) args;
        activity.session.setUnits(RemoteClient.fetchUnits(user[0], user[1]));
        return activity.session.getSortedUnits();
    }

    @Override
    protected final void onPostExecute(Object result) {

        progressDialog.dismiss();

        Intent intent = new Intent(activity, UnitListActivity.class);
        // The status is read back from the session's sorted units, not from the result argument.
        String loginResult = activity.session.resolveLoginStatus(activity.session.getSortedUnits());
        
        if (loginResult.equals("login_successful")) {
            if (activity.rememberCheckBox.isChecked()) {
                activity.rememberLogin = true;
            }
            // The "units" extra tells UnitListActivity whether any units were found, and both
            // successful branches honour the remember checkbox.
            intent.putExtra("units", true);
            activity.startActivity(intent);
        } else if (loginResult.equals("no_units")) {
            if (activity.rememberCheckBox.isChecked()) {
                activity.rememberLogin = true;
            }
            intent.putExtra("units", false);
            activity.startActivity(intent);
        } else if (loginResult.equals("connection_error")) {
            activity.errorText.setText(R.string.noConnectionMsg);
        } else {
            activity.errorText.setText(R.string.errorMessage);
            activity.rememberLogin = false;
        }
    }

    @Override
    protected final void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        // The dialog is not cancelable, so it stays up until onPostExecute dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_background);
        ((TextView) progressDialog.findViewById(R.id.progressText)).setText(R.string.waitingText);
    }
}
