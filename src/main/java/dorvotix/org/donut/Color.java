/*
 * Settings screen that copies six color choices into a separate private "Colors" preferences file,
 * each under its own key. Every picker gets a listener that turns the new value into an int,
 * stores it and commits at once. Returning true lets the picker keep the value in its own default
 * storage as well.
 */
package dorvotix.org.donut;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;

public class Color extends PreferenceActivity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before the findPreference calls, because they only find keys defined in
		// R.xml.settings; a null result would make the setter call throw.
		addPreferencesFromResource(R.xml.settings);
		
		// One editor is shared by all six listeners below.
		SharedPreferences colorPrefs = getSharedPreferences("Colors", MODE_PRIVATE);
		final SharedPreferences.Editor colorPrefEditor = colorPrefs.edit();

	
		ColorPickerPreference done_color = (ColorPickerPreference) findPreference("done_color");
		done_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
			
				// The value is printed as text and then parsed as a decimal int, so it must print
				// as a plain signed number; e.g. opaque red passed as Integer -65536 is stored as
				// -65536, and anything else throws NumberFormatException.
				colorPrefEditor.putInt("DoneColor", Integer.valueOf(String.valueOf(newvalue)));
				// commit writes at once, so the shared editor never holds another listener's
				// pending edit.
				colorPrefEditor.commit();
				// Returning true accepts the change, so the picker also saves it under its own
				// key.
				return true;
			}
	    });

		ColorPickerPreference done_text_color = (ColorPickerPreference) findPreference("done_text_color");
		done_text_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
				colorPrefEditor.putInt("DoneTextColor", Integer.valueOf(String.valueOf(newvalue)));
				colorPrefEditor.commit();
				return true;
			}
	    });
		

		ColorPickerPreference togo_color = (ColorPickerPreference) findPreference("togo_color");
		togo_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
				// Each listener writes a distinct key, so the six choices never overwrite one
				// another in Colors.
				colorPrefEditor.putInt("TogoColor", Integer.valueOf(String.valueOf(newvalue)));
				colorPrefEditor.commit();
				return true;
			}
	    });

		ColorPickerPreference togo_text_color = (ColorPickerPreference) findPreference("togo_text_color");
		togo_text_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
				colorPrefEditor.putInt("TogoTextColor", Integer.valueOf(String.valueOf(newvalue)));
				colorPrefEditor.commit();
				return true;
			}
	    });
		

		ColorPickerPreference info_color = (ColorPickerPreference) findPreference("info_color");
		info_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
				colorPrefEditor.putInt("InfoColor", Integer.valueOf(String.valueOf(newvalue)));
				colorPrefEditor.commit();
				return true;
			}
	    });

		ColorPickerPreference info_text_color = (ColorPickerPreference) findPreference("info_text_color");
		info_text_color.setOnPreferenceChangeListener(new OnPreferenceChangeListener(){
			public boolean onPreferenceChange(Preference preference, Object newvalue){
				colorPrefEditor.putInt("InfoTextColor", Integer.valueOf(String.valueOf(newvalue)));
				colorPrefEditor.commit();
				return true;
			}
	    });

	}
}
