/*
 * Saves the current start and end dates from the "Dates" preferences as a small text record under
 * a name the user types. The record goes either to app-private internal storage or to the app's
 * external files directory, as chosen by the "fileloc" preference. The save button checks the
 * name, then saveToFile or saveToFileExternal builds a "Start:...-End:..." string and calls
 * addList or addListExternal, which keeps a newline-separated index of saved names in
 * DonutList.txt and reports whether the name was already there. A known name brings up an
 * overwrite confirmation; a new name is written at once. After a successful write, makeRecent or
 * makeRecentExternal rewrites RecentDonut.txt to hold just that name, and the activity finishes.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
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

public class SaveDonut extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.savedonut);
		Button save_but = (Button) findViewById(R.id.okay_save_but);
		// Read once when the activity is created; any value other than exactly "int" sends saves
		// to external storage.
		final String fileloc = PreferenceManager.getDefaultSharedPreferences(this)
			.getString("fileloc","int");
		save_but.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView fileName = (TextView) findViewById(R.id.save_filename);
				String myFileName = fileName.getText().toString();
				// Checks run in order and only the first failing one shows a toast; a slash is
				// refused because the name is used as a single file name inside the storage
				// directory.
				if(myFileName.equals(""))
					Toast.makeText(SaveDonut.this,
							"Donut name is blank.", Toast.LENGTH_LONG).show();
				else if(myFileName.contains("/"))
					Toast.makeText(SaveDonut.this,
							"Donut name can NOT contain the character '/'", Toast.LENGTH_LONG).show();
				else if(myFileName.equals("DonutList.txt") || myFileName.equals("RecentDonut.txt"))
					Toast.makeText(SaveDonut.this,
							"Donut name is used by the app itself.", Toast.LENGTH_LONG).show();
				else{
					if(fileloc.equals("int"))
						saveToFile(myFileName);
					else
						saveToFileExternal(myFileName);
				}
			}
		});
	}

	/**
	 * Builds the record from the stored dates, with a missing date becoming an empty string, so
	 * StartDate "a" and no EndDate give "Start:a-End:".
	 */
	public void saveToFile(final String fileName){
		SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
		String startDateString = datePrefs.getString("StartDate", "");
		String endDateString = datePrefs.getString("EndDate", "");
		final String outStr = "Start:" + startDateString + "-End:" + endDateString;
		
		// The dialog is prepared up front but only shown when addList reports that the name is
		// already in the index.
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setMessage("File already exists.  Overwrite?");
		// Not cancelable, so the dialog can only be left through Yes or No.
		alertBuild.setCancelable(false);
		alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                // No leaves the existing file and the activity as they are; the name is already in
                // the index, so there is nothing to undo.
                dialog.cancel();
			}
		});
		alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
               try{
   					// MODE_PRIVATE replaces any existing content rather than appending to it.
   					FileOutputStream fOut = openFileOutput(fileName, MODE_PRIVATE);
   					OutputStreamWriter out = new OutputStreamWriter(fOut);
   					out.write(outStr);
   					out.flush();
   					out.close();
   					// The recent-file marker is updated only after the record has been written
   					// without an exception.
   					makeRecent(fileName);
   					Toast.makeText(SaveDonut.this, "Donut saved.", Toast.LENGTH_LONG).show();
   					finish();
   			   }
   			   catch(IOException e){
   					Toast.makeText(SaveDonut.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
   			   }
            }
         });
		
		// addList also has a side effect: for a new name it adds the entry to the index before
		// this record is written.
		if(addList(fileName)){
			AlertDialog confirm = alertBuild.create();
			confirm.setTitle("Confirm");
			confirm.setIcon(R.drawable.conf);
			confirm.show();
		}
		else{
			// New name: written straight away with no prompt.
			try{
				FileOutputStream fOut = openFileOutput(fileName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);
				out.write(outStr);
				out.flush();
				out.close();
				makeRecent(fileName);
				Toast.makeText(this, "Donut saved.", Toast.LENGTH_LONG).show();
				finish();
		 	} catch(IOException e){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
			
		}
	}
	
	/**
	 * Same flow as saveToFile, but the record and both index files live in the directory from
	 * getExternalFilesDir(null).
	 */
	public void saveToFileExternal(final String fileName){
		SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
		String startDateString = datePrefs.getString("StartDate", "");
		String endDateString = datePrefs.getString("EndDate", "");
		final String outStr = "Start:" + startDateString + "-End:" + endDateString;
		
		AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
		alertBuild.setMessage("File already exists.  Overwrite?");
		alertBuild.setCancelable(false);
		alertBuild.setNegativeButton("No", new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
			}
		});
		alertBuild.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Mount state is checked again when Yes is pressed, since it can change while the
				// dialog is open.
				if(externalAccessWrite()){
					try{
	   					File sdRoot = getExternalFilesDir(null);
	   					File extFileName = new File(sdRoot, fileName);
						FileOutputStream fOut = new FileOutputStream(extFileName);
						OutputStreamWriter out = new OutputStreamWriter(fOut);
						out.write(outStr);
						out.flush();
						out.close();
	   					makeRecentExternal(fileName);
	   					Toast.makeText(SaveDonut.this, "Donut saved.", Toast.LENGTH_LONG).show();
	   					finish();
	   					Toast.makeText(SaveDonut.this, "DEBUG: external accessible.", Toast.LENGTH_LONG).show();
					}
					catch(IOException e){
	   					Toast.makeText(SaveDonut.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
	   			   }
				}
				else
					Toast.makeText(SaveDonut.this,
							"External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
            }
         });
		
		// When storage is not writable, addListExternal has already shown a toast and returned
		// false, and the check below also fails, so nothing is written and the activity stays
		// open.
		if(addListExternal(fileName)){
			AlertDialog confirm = alertBuild.create();
			confirm.setTitle("Confirm");
			confirm.setIcon(R.drawable.conf);
			confirm.show();
		}
		else{
			if(externalAccessWrite()){
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, fileName);
					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(outStr);
					out.flush();
					out.close();
					makeRecentExternal(fileName);
					Toast.makeText(SaveDonut.this, "Donut saved.", Toast.LENGTH_LONG).show();
					finish();
			 	} catch(IOException e){
		   				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
   			   }
			}
		}
	}
	
	/**
	 * Only MEDIA_MOUNTED counts as writable; any other state, read-only mounting included, returns
	 * false.
	 */
	public boolean externalAccessWrite(){
		boolean extStorageAvailWrite = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)){
			// We can read and write the media
			extStorageAvailWrite = true;
		}
		return extStorageAvailWrite;
	}

	/**
	 * Reads the whole index, rebuilds it line by line with a newline after each line, and rewrites
	 * the file with the name appended when it is absent. With "a\nb\n" and name "c" the file
	 * becomes "a\nb\nc\n" and false is returned; with name "b" nothing is written and true is
	 * returned.
	 */
	public boolean addList(String fileName){
		final String listName = "DonutList.txt";
		boolean exists = false;
	
		try{
			FileInputStream fIn = openFileInput(listName);
			InputStreamReader inStream = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(inStream);
			StringBuffer inputBuffer = new StringBuffer();
			String str;
			
			while((str = in.readLine()) != null){
				// The match is exact and case-sensitive, and reading continues so the buffer holds
				// every line.
				if(str.equals(fileName))
					exists = true;
				inputBuffer.append(str+"\n");
			}
			in.close();
			if(!exists){
				//File not in list. Add it.
				inputBuffer.append(fileName + "\n");
				String outStr = new String(inputBuffer);
				try{
					FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(outStr);
					out.flush();
					out.close();
				}
				catch(IOException e){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}
		}
		catch(FileNotFoundException e){
			//Empty list. Let's create it.
			try{
				FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);
				out.write(fileName + "\n");
				out.flush();
				out.close();
			}
			catch(IOException e1){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		catch(IOException e){
			// Any other read error returns whatever was found among the lines read before the
			// failure.
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
		return exists;
	}
	
	/**
	 * Same logic as addList against the external files directory; when storage is not writable it
	 * shows a toast and returns false without touching any file.
	 */
	public boolean addListExternal(String fileName){
		final String listName = "DonutList.txt";
		boolean exists = false;
		
		if(externalAccessWrite()){
			try{
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, listName);
				FileInputStream fIn = new FileInputStream(extFileNameIn);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				StringBuffer inputBuffer = new StringBuffer();
				String str;
				
				while((str = in.readLine()) != null){
					if(str.equals(fileName))
						exists = true;
					inputBuffer.append(str+"\n");
				}
				in.close();
				if(!exists){
					//File not in list. Add it.
					inputBuffer.append(fileName + "\n");
					String outStr = new String(inputBuffer);
					try{
						File sdRoot = getExternalFilesDir(null);
						File extFileName = new File(sdRoot, listName);
						FileOutputStream fOut = new FileOutputStream(extFileName);
						OutputStreamWriter out = new OutputStreamWriter(fOut);
						out.write(outStr);
						out.flush();
						out.close();
					}
					catch(IOException e){
						Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
					}
				}
			}
			catch(FileNotFoundException e){
				//Empty list. Let's create it.
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);
					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(fileName + "\n");
					out.flush();
					out.close();
				}
				catch(IOException e1){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}
			catch(IOException e){
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		else
			Toast.makeText(this,
					"External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
		
		return exists;
	}
	
	/**
	 * RecentDonut.txt only ever holds a single name followed by a newline; both existence branches
	 * end with the same write.
	 */
	private void makeRecent(String fileName){
		final String listName = "RecentDonut.txt";
		try{
			// The stream is opened and closed at once only to learn whether the file exists, which
			// decides the branch taken.
			openFileInput(listName).close();
			//Delete old to make room for new one
			deleteFile(listName);
			//Add new
			try{
				FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);
				out.write(fileName + "\n");
				out.flush();
				out.close();
			}
			catch(IOException e){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}	
		}
		catch(FileNotFoundException e){
			//Doesn't exist. Add new
			try{
				FileOutputStream fOut = openFileOutput(listName, MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);
				out.write(fileName + "\n");
				out.flush();
				out.close();
			}
			catch(IOException e1){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		catch(IOException e){
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
	
	}
	
	/**
	 * External counterpart of makeRecent; when storage is not writable, a toast is shown and the
	 * marker is left unchanged.
	 */
	private void makeRecentExternal(String fileName){
		final String listName = "RecentDonut.txt";
		
		if(externalAccessWrite()){
			try{
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, listName);
				// Opening the stream only tests for existence; a missing file raises
				// FileNotFoundException and goes to the create branch.
				new FileInputStream(extFileNameIn).close();
				
				//Delete old to make room for new one
				extFileNameIn.delete();
				
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);
					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(fileName + "\n");
					out.flush();
					out.close();
				}
				catch(IOException e){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}
			catch(FileNotFoundException e){
				//Doesn't exist. Add new
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);
					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);
					out.write(fileName + "\n");
					out.flush();
					out.close();
				}
				catch(IOException e1){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}
			catch(IOException e){
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}
		else
			Toast.makeText(this,
					"External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
	
	}

}
