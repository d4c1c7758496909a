/*
 * Lets the user open or delete a saved donut by the name typed into a text field. It works against
 * either the app's internal files or its external files directory, depending on the "fileloc"
 * preference. Opening reads the named file, stores its start and end dates in the "Dates"
 * preferences, writes the name to RecentDonut.txt and then launches ShowDonut, which gets nothing
 * through the intent. Deleting asks for confirmation, removes the donut file, rewrites
 * DonutList.txt without that name and drops RecentDonut.txt when it names the deleted donut.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/**
 * Every storage choice this activity makes is keyed off filelocPref as it was read at creation.
 */
public class OpenExistDonut extends Activity {

	/**
	 * Holds the donut name the user typed; it is read on each button press and cleared after a
	 * successful delete.
	 */
	TextView fileNameText;
	/**
	 * Storage choice read once in onCreate: the exact value "int" means internal files, and any
	 * other value routes to the external files directory. A later change to the setting is not
	 * seen until the activity is created again.
	 */
	String filelocPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.openexistdonut);
		
		fileNameText = (TextView) findViewById(R.id.open_filename);
		
		// Clear previous item text
		SharedPreferences donutItem = getSharedPreferences("DonutItem", MODE_PRIVATE);
		SharedPreferences.Editor donutPrefEditor = donutItem.edit();
		donutPrefEditor.putString("Item", "");
		// commit() writes synchronously, so the blanked "Item" value is stored before any button
		// on this screen can be pressed.
		donutPrefEditor.commit();
		
		
		final Button open_but = (Button) findViewById(R.id.okay_open_but);
		final Button donut_list_but = (Button) findViewById(R.id.donut_list_but);
		final Button del_but = (Button) findViewById(R.id.okay_del_but);
		
		
		// preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Falls back to "int" when the preference was never set, so internal storage is the
		// default.
		filelocPref = prefs.getString("fileloc", "int");
		
		
		open_but.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				String myFileName = fileNameText.getText().toString();
				boolean fileOpened = false;
				
				// A blank name is rejected first. The '/' check also runs before any file access,
				// because openFileInput throws IllegalArgumentException for a name with a path
				// separator, and the open methods do not catch that type.
				if (myFileName.equals("")) {
					
					Toast.makeText(OpenExistDonut.this, "Donut name is blank.", Toast.LENGTH_LONG).show();
				}
				
				else if (myFileName.contains("/")) {
					
					Toast.makeText(OpenExistDonut.this, "Donut name can NOT contain the character '/'", Toast.LENGTH_LONG).show();
				}
				
				else {
					
					if (filelocPref.equals("int"))  {
						
						// makeRecent runs only after the dates were parsed and committed, so
						// RecentDonut.txt is updated only for a file that opened correctly.
						if (openFromFile(myFileName)) {
							makeRecent(myFileName);
							fileOpened = true;
						}
						
					}
					
					else {
						
						if (openFromFileExternal(myFileName)) {
							makeRecentExternal(myFileName);
							fileOpened = true;
						}
						
					}
					
					// Load donut info screen
					if (fileOpened) {
					
						// ShowDonut receives no extras and relies on the "Dates" preferences
						// committed just before. On failure the open method has already shown a
						// toast, and the user stays on this screen.
						Intent open_intent = new Intent(getApplicationContext(), ShowDonut.class);
						startActivity(open_intent);
					}
				}
			}
		}); // end open_but
		
		
		donut_list_but.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				// Only switches screens; no name or state is passed to DonutList.
				Intent list_intent = new Intent(getApplicationContext(), DonutList.class);
				startActivity(list_intent);
				
			}
			
		});
		
		del_but.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				String myFileName = fileNameText.getText().toString();
				
				// Only a blank name is rejected here. An unknown name is reported by the delete
				// methods after they scan DonutList.txt.
				if (myFileName.equals("")) {
					Toast.makeText(OpenExistDonut.this, "Donut name is blank.", Toast.LENGTH_LONG).show();
				}
				else {
					
					// Uses the same storage choice as opening, so a donut is deleted from the same
					// location it is opened from.
					if (filelocPref.equals("int")) {
						deleteDonut(myFileName);
					}
					else {
						deleteDonutExternal(myFileName);
					}
				}
				
			}
		});
	
	} // end onCreate()

	
	/*************************************************************************
	* 
	* @return fileOpenedCorrectly
	* 
	*/
	
	public boolean openFromFile(String fileName) {
		
		// Reads an internal donut file and copies its start and end dates into the "Dates"
		// preferences. Returns true only after both are committed. An I/O failure, or a file not in
		// that form, shows a toast and returns false.
		boolean fileOpenedCorrectly = false;
		
		try {
			
			FileInputStream fIn = openFileInput(fileName);
			InputStreamReader inStream = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(inStream);
			
			StringBuffer inputBuffer = new StringBuffer();
			String str;
			
			// readLine drops line terminators, so a multi-line file is joined into one string
			// before splitting; for example, the lines "a:b-" and "c:d" become "a:b-c:d".
			while ((str = in.readLine()) != null) {
				inputBuffer.append(str);
			}
			in.close();
			
			// Package Info
			String inString = new String(inputBuffer);
			
			// Split text & localize
			String[] splitIn = inString.split("-");
			// For "a:b-c:d", splitIn is ["a:b", "c:d"], which gives the start "b" and the end "d".
			// Text with no '-', or with no ':' in either piece, leaves an index out of range, and
			// the catch below handles it.
			String[] splitStart = splitIn[0].split(":");
			String[] splitEnd = splitIn[1].split(":");
			String startDateString = splitStart[1];
			String endDateString = splitEnd[1];
			
			// Store start & end dates
			SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
			SharedPreferences.Editor datePrefEditor = datePrefs.edit();
			datePrefEditor.putString("StartDate", startDateString);
			datePrefEditor.putString("EndDate", endDateString);
			datePrefEditor.commit();
			
			// Set only after commit(), so a false result means this call did not replace the
			// "Dates" preferences.
			fileOpenedCorrectly = true;
		}
		
		catch (IOException | ArrayIndexOutOfBoundsException e) {
			// The IOException branch covers a missing file, because openFileInput throws
			// FileNotFoundException; the index exception covers content in the wrong form.
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}

		
		return(fileOpenedCorrectly);
		
	} // end openFromFile()
	
	
	/*************************************************************************
	* 
	* @return fileOpenedCorrectly
	* 
	*/
	
	public boolean openFromFileExternal(String fileName) {
		
		// Uses the same parsing and "Dates" storage as openFromFile, but the file lives under
		// getExternalFilesDir(null). The mount check comes first, so an unmounted volume gets its
		// own message instead of the generic open error.
		boolean fileOpenedCorrectly = false;
		boolean extStorAvail = externalAccessWrite();
		
		if (extStorAvail) {
			try {
				// getExternalFilesDir(null) is the app-specific root on external storage, and the
				// name is resolved directly under it.
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, fileName);
				FileInputStream fIn = new FileInputStream(extFileNameIn);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				
				StringBuffer inputBuffer = new StringBuffer();
				String str;
				
				while ((str = in.readLine()) != null) {
					inputBuffer.append(str);
				}
				in.close();
				
				// Package Info
				String inString = new String(inputBuffer);
				
				// Split text & localize
				String[] splitIn = inString.split("-");
				// The first two '-'-separated pieces each carry a date as their second
				// ':'-separated field; "a:b-c:d" gives "b" and "d", as in the internal version.
				String[] splitStart = splitIn[0].split(":");
				String[] splitEnd = splitIn[1].split(":");
				String startDateString = splitStart[1];
				String endDateString = splitEnd[1];
				
				// Store start & end dates
				SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
				SharedPreferences.Editor datePrefEditor = datePrefs.edit();
				datePrefEditor.putString("StartDate", startDateString);
				datePrefEditor.putString("EndDate", endDateString);
				datePrefEditor.commit();
				
				fileOpenedCorrectly = true;
			}
			
			catch (IOException | ArrayIndexOutOfBoundsException e) {
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		
		else {
			Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
		}
		
		
		return(fileOpenedCorrectly);
		
	} // end openFromFileExternal()
	
	
	/*************************************************************************
	* 
	* Full deletion of donut including the entry in DonutList.txt
	* 
	*/
	
	public void deleteDonut(String fileName) {
		
		try {
			// exists records whether any line of DonutList.txt equals the name exactly. Every
			// matching line is left out of the copy, so duplicate entries are all removed.
			boolean exists = false;
			
			// Open the Donut list file and copy it without
			// the donut to be deleted
			FileInputStream fIn = openFileInput("DonutList.txt");
			InputStreamReader inStream = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(inStream);
			
			StringBuffer inputBuffer = new StringBuffer();
			String str = null;
			
			while ((str = in.readLine()) != null) {
				
				if (str.equals(fileName)) {
					exists = true;
				} else {
					
					// readLine strips terminators, so each kept line gets "\n" back; for example,
					// the list "a", "b", "c" with the name "b" yields "a\nc\n".
					inputBuffer.append(str + "\n");
				}
			}
			in.close();
			
			// confirm
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(this); 
			alertBuild.setMessage("Are you sure you wish\nto delete this donut?");
		    // Non-cancelable, so the dialog closes only through No or Yes.
		    alertBuild.setCancelable(false);
		    alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	
				@Override
				public void onClick(DialogInterface dialog, int id) {

					dialog.cancel();
				}
			}); 
		    alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	
				@Override
				public void onClick(DialogInterface dialog, int id) {

					// inputBuffer was filled before the dialog was shown, so the list written back
					// is the snapshot taken when the dialog was built.
					String outStr = new String(inputBuffer);
					
					// deleteFile returns false rather than throwing when a file is missing, so
					// these two calls never reach the catch below.
					deleteFile(fileName);
					deleteFile("DonutList.txt");
					
					try {
						
						// openFileOutput with MODE_PRIVATE creates DonutList.txt anew from the
						// buffered lines.
						FileOutputStream fOut = openFileOutput("DonutList.txt", MODE_PRIVATE);
						OutputStreamWriter out = new OutputStreamWriter(fOut); 
						out.write(outStr);
						out.flush();
						out.close();

						// The name field and RecentDonut.txt are cleared only after the list write
						// succeeded.
						fileNameText.setText("");
						checkRecentAndDelete(fileName);
						Toast.makeText(OpenExistDonut.this, "Donut deleted.", Toast.LENGTH_LONG).show();
					}
				 
					catch (IOException ex) {
						Toast.makeText(OpenExistDonut.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
					}
				}
				
			});
		    
		    // The dialog is built either way but shown only when the name was in the list;
		    // otherwise nothing is deleted.
		    if (exists) {
		    	
		    	AlertDialog confirm = alertBuild.create();
		    	confirm.setTitle("Confirm");
		    	confirm.setIcon(R.drawable.conf);
		    	confirm.show();
		    }
		    else {
		    	Toast.makeText(this, "Donut does not exist. Try again.", Toast.LENGTH_LONG).show();
		    }
			
		}
		
		catch (IOException ex) {
			// Reached when DonutList.txt cannot be read, including when it does not exist yet; no
			// dialog is shown.
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
		
	   
	} // end deleteDonut()
	
	
	/**
	 * External-storage counterpart of deleteDonut, with the same scan, confirmation and rewrite of
	 * DonutList.txt. Files are resolved under getExternalFilesDir(null), and File.delete replaces
	 * deleteFile. Nothing is read or deleted unless externalAccessWrite reports the volume
	 * mounted.
	 */
	public void deleteDonutExternal(String fileName) {
		
		boolean extStorAvail = externalAccessWrite();
		boolean exists = false;
		
		if (extStorAvail) {
			
			try { 
				// Open the Donut list file and copy it without
				// the donut to be deleted
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, "DonutList.txt");
				FileInputStream fIn = new FileInputStream(extFileNameIn);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				
				StringBuffer inputBuffer = new StringBuffer();
				String str = null;
				
				while ((str = in.readLine()) != null) {
					 				
					if (str.equals(fileName)) {
						exists = true;
					} else {
						
						inputBuffer.append(str + "\n");
					}
				}
				in.close();
				
				// confirm
				AlertDialog.Builder alertBuild = new AlertDialog.Builder(this); 
				alertBuild.setMessage("Are you sure you wish\nto delete this donut?");
				alertBuild.setCancelable(false);
				alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
					 	
					@Override
					public void onClick(DialogInterface dialog, int id) {

						dialog.cancel();
					}
				}); 
				alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					 	
					@Override
					public void onClick(DialogInterface dialog, int id) {

						String outStr = new String(inputBuffer);
						
						File sdRootDel = getExternalFilesDir(null);
						File extFileNameDel = new File(sdRootDel, fileName);
						// File.delete returns false instead of throwing, so a missing donut file
						// does not stop the list from being rewritten.
						extFileNameDel.delete();
						File extListNameDel = new File(sdRootDel, "DonutList.txt");
						extListNameDel.delete();
						
						try {
							
							File sdRoot = getExternalFilesDir(null);
							File extFileName = new File(sdRoot, "DonutList.txt");
							// FileOutputStream creates the list file again in the same directory,
							// holding only the kept lines.
							FileOutputStream  fOut = new FileOutputStream(extFileName);
							OutputStreamWriter out = new OutputStreamWriter(fOut);
							out.write(outStr);
							out.flush();
							out.close();
			
							fileNameText.setText("");
							checkRecentAndDelete(fileName);
							Toast.makeText(OpenExistDonut.this, "Donut deleted.", Toast.LENGTH_LONG).show();
							}
						 
						catch (IOException ex) {
								Toast.makeText(OpenExistDonut.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
							}
					}
					
				});
				
				if (exists) {
					
					AlertDialog confirm = alertBuild.create();
					confirm.setTitle("Confirm");
					confirm.setIcon(R.drawable.conf);
					confirm.show();
					}
				else {
					Toast.makeText(this, "Donut does not exist. Try again.", Toast.LENGTH_LONG).show();
				}
				 
			}	
			
			catch (IOException ex) {
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
			
		}	// end if extStorAvail
		
		else {
			Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
		}
		
		
	} // end deleteDonutExternal()
	
	
	/*************************************************************************
	* 
	* See if External Storage is available for writing 
	* @return extStorAvailWrite
	* 
	*/
	
	public boolean externalAccessWrite(){
	
		// Only the MEDIA_MOUNTED state counts, so a read-only mount reports a different state and
		// yields false. The result also gates reads in this class, so a read-only volume blocks
		// opening as well as deleting.
		boolean extStorAvailWrite = false;
	    	String state = Environment.getExternalStorageState();
	    
	    	if (Environment.MEDIA_MOUNTED.equals(state)) {
	        
	    		extStorAvailWrite = true;
	    	} 
	    	else {

	    		extStorAvailWrite = false;
	    	}
	       
	    	return(extStorAvailWrite);
	} // end externalAccessWrite()
	
	
	/*************************************************************************
	* 
	* Uses internal storage
	* 
	*/
	
	private void makeRecent(String fileName) {
		
		// Both paths leave RecentDonut.txt holding exactly one line, the name just opened, so it
		// names only the latest donut.
		String listName = "RecentDonut.txt";
		try {
			
			// Delete previous recent file and
			// write current file to same
			FileInputStream fIn = openFileInput(listName);
			fIn.close();
			// if input is successful then it is okay to delete
			deleteFile(listName);
			 
			try {
				FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut); 
				out.write(fileName + "\n");
				out.flush();
				out.close();

			}
			catch (IOException ex) {
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		
		}
		
		// File does not exist so ok to create a new one
		catch (FileNotFoundException e) {
			try {
				FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut); 
				out.write(fileName + "\n");
				out.flush();
				out.close();

			}
			catch (IOException ex) {
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		
		catch (IOException ex) {
			// Reached only for I/O failures other than a missing file, such as close() failing on
			// the probe.
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
			
	} // end makeRecent()
	
	
	/*************************************************************************
	* 
	* Uses external storage
	* 
	*/
	
	private void makeRecentExternal(String fileName) {
		
		// Does the same single-line rewrite as makeRecent, but in the external files directory. It
		// repeats the mount check, so an unmounted volume gets its own toast here.
		String listName = "RecentDonut.txt";
		boolean extStorAvail = externalAccessWrite();
		
		if (extStorAvail) { 
			try {
				
				// Delete previous recent file and
				// write current file input to same
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, listName);
				// new FileInputStream throws FileNotFoundException when the file is absent, and
				// that selects the create branch below.
				FileInputStream fIn = new FileInputStream(extFileNameIn);
				fIn.close();
				// if input is successful then it is okay to delete
				extFileNameIn.delete();
				 
				try {
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);
					FileOutputStream  fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(fileName + "\n");
					out.flush();
					out.close();

				}
				catch (IOException ex) {
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			
			}
			
			// File does not exist so ok to create a new one
			catch (FileNotFoundException e) {
				try {
					
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);
					FileOutputStream  fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(fileName + "\n");
					out.flush();
					out.close();

				}
				catch (IOException ex) {
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}
			
			catch (IOException ex) {
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		
		else {
			Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
		}
			
	} // end makeRecentExternal()
	
	
	/*************************************************************************
	* 
	* See if we're deleting the donut named in RecentDonut.txt.
	* If it is, delete that file too so it doesn't point to
	* a donut that no longer exists
	* 
	*/
	
	private void checkRecentAndDelete(String fileName) {
		
		// Matches each line exactly against the name and deletes the whole file if any line
		// matches, so a recent entry for another donut is kept.
		String listName = "RecentDonut.txt";
		boolean foundIt = false;
		
		// If internal filelocPref
		if (filelocPref.equals("int")) {
			try {
				
				// Search the Recent file for the donut name
				FileInputStream fIn = openFileInput(listName);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				
				String intStr = "";
				while ((intStr = in.readLine()) != null) {
					
					if (intStr.equals(fileName)) {
						foundIt = true;
					}
				}
				in.close();
				
				if (foundIt) {
					deleteFile(listName);
				}
			} 
			
			catch (FileNotFoundException e) {
				// Do nothing
			}
			
			catch (IOException ex) {
				// A missing RecentDonut.txt is silent above because there is nothing to clear;
				// only other read errors show this toast.
				Toast.makeText(this, "File open error.\n", Toast.LENGTH_LONG).show();
			}
		}
		
		// Else external filelocPref
		else {
			boolean extStorAvail = externalAccessWrite();
			
			if (extStorAvail) {
				
				try {
					// Search the Recent file for the donut name
					File sdRootIn = getExternalFilesDir(null);
					File extFileNameIn = new File(sdRootIn, listName);
					FileInputStream fIn = new FileInputStream(extFileNameIn);
					InputStreamReader inStream = new InputStreamReader(fIn);
					BufferedReader in = new BufferedReader(inStream);
					
					String intStr = "";
					while ((intStr = in.readLine()) != null) {
						 				
						if (intStr.equals(fileName)) {
							foundIt = true;
						}
					}
					in.close();
					
					if (foundIt) {
						// Deleted after in.close(), so the file is no longer open when it is
						// removed.
						extFileNameIn.delete();
					}
					
				}
				
				catch (FileNotFoundException e) {
					// Do nothing
				}
				
				catch (IOException ex) {
					Toast.makeText(this, "File open error.\n", Toast.LENGTH_LONG).show();
				}
			}
			
			else {
				Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
			}
		}
		
	} // end checkRecentAndDelete()

} // end OpenExistDonut
