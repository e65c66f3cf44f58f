/*
 * Shows the preference screen defined in R.xml.settings; the framework saves each changed value
 * under its preference key.
 */
package wake.up.gps;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SettingsPreference extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stores vibrationSettings and distanceSettings, which MainActivity.onResume reads.
		addPreferencesFromResource(R.xml.settings);
	}
}
