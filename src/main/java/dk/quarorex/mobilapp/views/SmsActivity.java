/*
 * Entry form for reaching a unit by SMS. It checks the mobile number, optionally remembers the
 * number and password in this activity's preferences, and opens SmsUnitMacroList with both values.
 * Stored values are loaded back into the fields on every onResume, so they reappear when the user
 * returns from the macro list.
 */
package dk.quarorex.mobilapp.views;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;

public class SmsActivity extends Activity implements View.OnClickListener {

	private EditText mobileNumberEdit;
	private EditText smsPasswordEdit;
	
	private Button smsButton;
	private TextView smsErrorText;
	
	private CheckBox rememberSmsCheckBox;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_login);
        
        mobileNumberEdit = (EditText)findViewById(R.id.mobileNumberEditText);
        
        smsPasswordEdit = (EditText)findViewById(R.id.unitPwEditText);
        smsPasswordEdit.setTypeface(Typeface.DEFAULT);
        
        smsButton = (Button)findViewById(R.id.smsButton);
        smsButton.setOnClickListener(this);
        
        smsErrorText = (TextView)findViewById(R.id.smsErrorTextView);
        
        rememberSmsCheckBox = (CheckBox) findViewById(R.id.rememberSmsCheckBox);
    }

	public void onClick(View vi) {
		String mobileNumber = mobileNumberEdit.getText().toString().trim();
		
		if(mobileNumber.length() > 0) {
			// The number is accepted when its last character is a digit. For example, "+45 1234"
			// passes and "1234x" fails; the other characters are not checked.
			if(!mobileNumber.matches("^.*\\d$")) {
				smsErrorText.setText(getString(R.string.notAMobileNumber));
			}
			else {
				smsErrorText.setText(getString(R.string.emptyString));
				
				String mobilePassword = smsPasswordEdit.getText().toString();

				Intent intent = new Intent(this, SmsUnitMacroList.class);
				
				// Remembering writes all three keys. Otherwise clear() removes every key in this
				// activity's preferences, not only the ones written here.
				if(rememberSmsCheckBox.isChecked()) {
					SharedPreferences.Editor lastlogin = getPreferences(MODE_PRIVATE).edit();
					lastlogin.putBoolean("rememberSmsCheckbox", true);
					lastlogin.putString("mobileNumber", mobileNumber);
					lastlogin.putString("mobilePassword", mobilePassword);
					lastlogin.commit();						
				} else {
					getPreferences(MODE_PRIVATE).edit().clear().commit();
				}
				
				intent.putExtra("mobileNumber", mobileNumber);
				intent.putExtra("password", mobilePassword);
				// isStatusMacro is always true when the list is opened from this screen.
				intent.putExtra("isStatusMacro", true);
				startActivity(intent);
			}
		}
		else {
			smsErrorText.setText(getString(R.string.mobileNumberNotEntered));
		}
	}
	
	@Override
	public void onResume() {
		// onResume runs after onCreate and after each return, so clearing the preferences empties
		// the fields the next time the screen is shown.
		super.onResume();
		
		SharedPreferences lastlogin = getPreferences(MODE_PRIVATE);

		mobileNumberEdit.setText(lastlogin.getString("mobileNumber", ""));
		smsPasswordEdit.setText(lastlogin.getString("mobilePassword", ""));
		rememberSmsCheckBox.setChecked(lastlogin.getBoolean("rememberSmsCheckbox", false));
	}
}
