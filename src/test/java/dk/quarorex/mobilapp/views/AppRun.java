package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;

import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.stubs.Stubs;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Runs the app as its user does: from MainTabActivity, by clicks and the Intents the app starts,
 * against the stand-ins of stubs/.
 */
abstract class AppRun {
	private PausedExecutorService tasks;

	@Before
	public void startStandIns() throws Exception {
		Stubs.start();
		tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
	}

	/** Lets the app's AsyncTasks run to their end, onPostExecute included. */
	void finishTasks() {
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Activity> T tab(Class<T> screen, String tag) {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		return Robolectric.buildActivity(screen, shadowOf(shadowOf(tabHost).getSpecByTag(tag)).getContentAsIntent())
				.setup().get();
	}

	/** The screen that the activity started last, built from its Intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Clicks the button of the list row at that position. */
	static void clickRow(ListActivity activity, int position, int buttonId) {
		ListView list = activity.getListView();
		shadowOf(list).populateItems();
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		row.findViewById(buttonId).performClick();
	}

	LoginActivity loginAs(String user, String password) {
		LoginActivity login = tab(LoginActivity.class, "Internet");
		type(login, R.id.unameEditText, user);
		type(login, R.id.pwEditText, password);
		login.findViewById(R.id.loginButton).performClick();
		finishTasks();
		return login;
	}
}
