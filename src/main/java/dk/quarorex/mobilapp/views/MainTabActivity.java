/*
 * Builds a two-tab screen, with one tab hosting LoginActivity and the other SmsActivity. Each tab
 * has a custom indicator view inflated from the tabs_bg layout. The tab tag and the shown label
 * come from the same string resource.
 */
package dk.quarorex.mobilapp.views;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;

public class MainTabActivity extends TabActivity {
	
	private TabHost tabHost;
	
	/**
	 * Inflates an indicator with the given label and picks its icon by comparing the label text,
	 * so the icon depends on what the string resource holds.
	 */
	private static View createTabIndicator(Context context, String text) {
		
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView title = (TextView)view.findViewById(R.id.tabsText);
		title.setText(text);
		
		ImageView logo = (ImageView) view.findViewById(R.id.imageView1);
		// Only the exact label "Internet" gets the internet icon; every other label gets the SMS
		// icon.
		if(text.equals("Internet")) {
			logo.setImageResource(R.drawable.ic_tab_internet);
		}
		else {
			logo.setImageResource(R.drawable.ic_tab_sms);
		}
		return view;
	}

	public void onCreate(Bundle savedinstance) {
		super.onCreate(savedinstance);
		setContentView(R.layout.main_tab_layout);
		
		this.tabHost = (TabHost) findViewById(android.R.id.tabhost);
		
		View tab = createTabIndicator(this, getString(R.string.loginTab));
		TabHost.TabSpec tab1 = tabHost.newTabSpec(getString(R.string.loginTab)).setIndicator(tab);
		tab1.setContent(new Intent(this, LoginActivity.class));

		tab = createTabIndicator(this, getString(R.string.smsTab));
		TabHost.TabSpec tab2 = tabHost.newTabSpec(getString(R.string.smsTab)).setIndicator(tab);
		tab2.setContent(new Intent(this, SmsActivity.class));
		
		// Tabs appear in the order they are added, so the login tab comes first and is the one
		// shown on start.
		tabHost.addTab(tab1);
		tabHost.addTab(tab2);
	}
}
