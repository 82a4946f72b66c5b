/*
 * Checks that the main screen has an Internet and an SMS tab, each titled by its tag and each
 * opening its activity, and that both activities build from those Intents.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTabActivityTest {

	@Test
	public void startShowsInternetAndSmsTabsWithTheirActivities() {
		MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
		TabHost tabHost = (TabHost) main.findViewById(android.R.id.tabhost);
		Robolectric.buildActivity(LoginActivity.class, tab(tabHost, "Internet", LoginActivity.class)).setup();
		Robolectric.buildActivity(SmsActivity.class, tab(tabHost, "SMS", SmsActivity.class)).setup();
	}

	/**
	 * Asserts the tab's indicator title equals its tag and its content Intent names the expected
	 * class, then returns that Intent so the test can start the activity from it.
	 */
	private static Intent tab(TabHost tabHost, String tag, Class<?> screen) {
		TabHost.TabSpec spec = shadowOf(tabHost).getSpecByTag(tag);
		TextView title = (TextView) shadowOf(spec).getIndicatorAsView().findViewById(R.id.tabsText);
		assertEquals(tag, title.getText().toString());
		Intent content = shadowOf(spec).getContentAsIntent();
		assertEquals(screen.getName(), content.getComponent().getClassName());
		return content;
	}
}
