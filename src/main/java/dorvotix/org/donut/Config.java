/*
 * Main settings screen that opens the color screen and, when the "fileloc" preference changes,
 * moves files between app-private internal storage and the app's external files directory. For a
 * move, the source directory is listed and each file is read as text and written to the
 * destination. The source copy is deleted only after that write succeeds. External storage must be
 * mounted for either direction, and problems are shown as toasts instead of being thrown.
 */
package dorvotix.org.donut;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class Config extends PreferenceActivity implements OnSharedPreferenceChangeListener  {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.layout.preferences);
        
        Preference colorPref = findPreference("colorpicker");
		colorPref.setOnPreferenceClickListener(new OnPreferenceClickListener(){
			public boolean onPreferenceClick(Preference preference){
				// Opens the color settings screen; returning true marks the click as handled.
				Config.this.startActivity(new Intent(getApplicationContext(), Color.class));
				return true;
			}
	    });

	}
    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so a preference change made while the screen is paused starts no
        // move.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }
    
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(key.equals("fileloc")){
        	// A missing value defaults to "int", and any value other than "int" takes the external
        	// branch.
        	if(sharedPreferences.getString("fileloc", "int").equals("int")){
    			// Both directions touch external storage, so both need it mounted before any copy
    			// starts.
    			if(externalAccessWrite()){
    				Toast.makeText(this, "Moving donuts to internal-phone memory.", Toast.LENGTH_LONG).show();

    				File sdRoot = getExternalFilesDir(null);
        			// Appending "/" resolves to the same directory, so listFiles returns its
        			// direct entries.
        			File extFileName = new File(sdRoot, "/");
        			copyFilesToInt(extFileName.listFiles());

    			}else{
    				Toast.makeText(this, "External storage not usable at present.  Donuts stored there will not be copied to internal storage.  Please check it and try again.", Toast.LENGTH_LONG).show();
    			}    		
        	}else{ 
    			if(externalAccessWrite()){
    				Toast.makeText(this, "Moving donuts to external-sdcard memory.", Toast.LENGTH_LONG).show();

    				File intRoot = getFilesDir();
        			File intFileName = new File(intRoot, "/");
    				copyFilesToExt(intFileName.listFiles());

    			}else{
    				Toast.makeText(this, "External storage not usable at present.  Donuts will not be copied from internal storage.  Please check it and try again.", Toast.LENGTH_LONG).show();
    			}
        	}
        }

    }
    
	/**
	 * Only each entry's name is used: the file is reopened by name under getExternalFilesDir and
	 * written under that name to private storage. An entry that cannot be opened ends in the
	 * open-error toast, and the loop goes on.
	 */
	public void copyFilesToInt(File[] fileArray){		
	
        for(File myFile : fileArray){
        	String outStr;
			// Checked again for each file, so if storage becomes unmounted partway through, every
			// remaining file gets a toast and none is copied.
			if(externalAccessWrite()){
		        try{
		        	File sdRootIn = getExternalFilesDir(null);
					File extFileNameIn = new File(sdRootIn, myFile.getName());
					FileInputStream fIn = new FileInputStream(extFileNameIn);
			        InputStreamReader inStream = new InputStreamReader(fIn);
					BufferedReader in = new BufferedReader(inStream);
			        StringBuffer inputBuffer = new StringBuffer();
			        String str;
			        // readLine drops line endings and each line gets "\n" back; e.g. "a\r\nb"
			        // becomes "a\nb\n".
			        while ((str = in.readLine()) != null) {
			        	inputBuffer.append(str + "\n");
			        }
			        outStr = new String(inputBuffer);
			        in.close();
				    
		    		// MODE_PRIVATE replaces any internal file that has the same name.
		    		try (FileOutputStream fOut = openFileOutput(myFile.getName(), MODE_PRIVATE)) {
		        		OutputStreamWriter out = new OutputStreamWriter(fOut);
		        		out.write(outStr);
		        	    out.flush();
		        	    out.close();
		        	    
		        	    File sdRootDel = getExternalFilesDir(null);
		        	    File extFileNameDel = new File(sdRootDel, myFile.getName());
		        	    // Deletion happens only after a write with no exception, so a failed write
		        	    // leaves the external original in place.
		        	    extFileNameDel.delete();

		        	}catch (IOException ioe) {
		        		Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
		        	}

		        	}catch (IOException e) {
		        		Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		        	}
			}else{
				Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
			}
        }
	}

	/**
	 * Reverse of copyFilesToInt: it reads by name through openFileInput, writes into
	 * getExternalFilesDir, and then removes the internal file with deleteFile.
	 */
	public void copyFilesToExt(File[] fileArray){		

        for(File myFile : fileArray){
        	String outStr;
			if(externalAccessWrite()){
		        try{
					FileInputStream fIn = openFileInput(myFile.getName());
			        InputStreamReader inStream = new InputStreamReader(fIn);
					BufferedReader in = new BufferedReader(inStream);
			        StringBuffer inputBuffer = new StringBuffer();
			        String str;
			        while ((str = in.readLine()) != null) {
			        	inputBuffer.append(str + "\n");
			        }
			        outStr = new String(inputBuffer);
			        in.close();
				    
		    		File sdRoot = getExternalFilesDir(null);
		    		File extFileName = new File(sdRoot, myFile.getName());
		    		// Overwrites any external file that has the same name.
		    		try (FileOutputStream fOut = new FileOutputStream(extFileName)) {
		        		OutputStreamWriter out = new OutputStreamWriter(fOut);
		        		out.write(outStr);
		        	    out.flush();
		        	    out.close();
		        		deleteFile(myFile.getName());
		        	}catch (IOException ioe) {
		        		Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
		        	}

		        	}catch (IOException e) {
		        		Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		        	}
			}else{
				Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
			}
        }
	}

	public boolean externalAccessWrite(){
		String state = Environment.getExternalStorageState();
		boolean extStorageAvailWrite;
		
		// Only MEDIA_MOUNTED counts, so a read-only mount returns false as well.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Writer and Reader
			extStorageAvailWrite = true;
		} 
		else {
			// Something else is wrong. It may be one of many other states, but
			// all
			// we need to know is we can neither read nor write
			extStorageAvailWrite = false;
		}
		
		return extStorageAvailWrite;
	}
}
