/*
 * Login form that checks both fields are filled and then hands the entered username and password
 * to a LoginTask tied to this activity. The last login is kept in this activity's private
 * preferences. onCreate fills the fields and the remember box from it. onPause writes either the
 * current field values or blank values there, depending on rememberLogin.
 */
package dk.quarorex.mobilapp.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.R;

public class LoginActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private EditText usernameEdit;
	private EditText passwordEdit;

	private Button loginButton;

	CheckBox rememberCheckBox;

	boolean rememberLogin;

	private String username;
	private String password;
	TextView errorText;
	
	AppSession session;

	/**
	 * onPause reads rememberLogin to choose between keeping and blanking the stored login; this
	 * listener only ever writes false to it.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isChecked)
			rememberLogin = isChecked;
	}

	public void onClick(View v) {
		username = usernameEdit.getText().toString();
		password = passwordEdit.getText().toString();

		// Blankness is judged after trimming, so "  " counts as empty, but the untrimmed text is
		// what gets sent.
		if (username.trim().equals("") || password.trim().equals("")) {
			errorText.setText(R.string.errorMessage);
		} else {
			errorText.setText("");
			LoginTask loginTask = new LoginTask(this);
			// The task receives a two-element array, with the username first and then the
			// password.
			loginTask.execute(new String[] { username, password });
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		SharedPreferences lastlogin = getPreferences(MODE_PRIVATE);

		usernameEdit = (EditText) findViewById(R.id.unameEditText);

		passwordEdit = (EditText) findViewById(R.id.pwEditText);
		passwordEdit.setTypeface(Typeface.DEFAULT);
		
		rememberCheckBox = (CheckBox) findViewById(R.id.rememberLoginCheckbox);
		rememberCheckBox.setOnCheckedChangeListener(this);

		loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(this);
		errorText = (TextView) findViewById(R.id.errorTextView);
		
		usernameEdit.setText(lastlogin.getString("username", ""));
		passwordEdit.setText(lastlogin.getString("password", ""));
		// The assignment sets rememberLogin and the box together, so the flag matches the stored
		// value even when setChecked leaves the box state unchanged.
		rememberCheckBox.setChecked(rememberLogin = lastlogin.getBoolean("rememberLogin", false));
		
		session = AppSession.getInstance();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		SharedPreferences.Editor lastlogin = getPreferences(MODE_PRIVATE).edit();
		if(rememberLogin) {
			lastlogin.putString("username", usernameEdit.getText().toString());
			lastlogin.putString("password", passwordEdit.getText().toString());
			lastlogin.putBoolean("rememberLogin", rememberLogin);
		}
		else {
			lastlogin.putString("username", "");
			lastlogin.putString("password", "");
			lastlogin.putBoolean("rememberLogin", false);
		}
		
		// commit writes to storage before returning.
		lastlogin.commit();
	}
}
