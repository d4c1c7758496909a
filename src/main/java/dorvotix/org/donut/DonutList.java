/*
 * Shows the names of saved donuts, read line by line from DonutList.txt, in a filterable list, and
 * lets the user open or delete one. The "fileloc" preference, read once into filelocPref, decides
 * for every later step whether files live in app-internal storage (value "int", the default) or in
 * the app's external files directory. Tapping a row parses that donut's file into the "Dates"
 * preferences, records it in RecentDonut.txt and starts ShowDonut. Long-pressing offers Delete,
 * which after confirmation removes the file, rewrites the list, rebuilds the adapter and clears
 * RecentDonut.txt if it named that donut.
 */
package dorvotix.org.donut;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import java.util.ArrayList;

/**
 * This class displays a list (in a ListView) containing 
 * all saved Donut charts.
 */
public class DonutList extends ListActivity {

	/**
	 * Being final with a constant initializer makes this a compile-time constant, which is what
	 * lets it serve as a case label in onContextItemSelected as well as the menu item id.
	 */
	final int DELETE_ID = 0;//used for context menu item id
	/**
	 * Replaced with a new adapter, not updated in place, whenever the list changes in the delete
	 * handlers.
	 */
	ArrayAdapter donutAdapter;
	String[] donuts;
	/**
	 * Names in list-file order, kept as the working copy that donuts is rebuilt from after a
	 * delete.
	 */
	ArrayList<String> donutArray;
	/**
	 * Any value other than "int" selects external storage.
	 */
	String filelocPref;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		String listName = "DonutList.txt";
		
		donutArray = new ArrayList<String>();
		
		// Read only here, so a change to the preference takes effect the next time this activity
		// is created.
		filelocPref = PreferenceManager.getDefaultSharedPreferences(
				this).getString(
				"fileloc", "int");

		//Read the saved donut names from the list file
		if(filelocPref.equals("int")){
			try{												
				// A missing list file throws FileNotFoundException, itself an IOException, so a
				// first run lands in the toast below with donutArray empty and an empty list
				// shown.
				FileInputStream fIn = openFileInput(listName);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				String str;			
				// Each line is one donut name, which is also the file name opened when its row is
				// tapped.
				while((str = in.readLine()) != null){				
					donutArray.add(str);
				}
				in.close();
			}catch (IOException e){
				Toast.makeText(this, "File open error.\n" +
						"Perhaps you have not saved a donut yet?", Toast.LENGTH_LONG).show();
			}
		}else{
			// External reads still require writable mounted storage; otherwise only a toast is
			// shown and the list stays empty.
			if(externalAccessWrite()){
				try{
					File sdRootIn = getExternalFilesDir(null);
					File extFileNameIn = new File(sdRootIn, listName);						

					FileInputStream fIn = new FileInputStream(extFileNameIn);
					InputStreamReader inStream = new InputStreamReader(fIn);
					BufferedReader in = new BufferedReader(inStream);
					String str;			
					while((str = in.readLine()) != null){				
						donutArray.add(str);
					}
					in.close();
				}catch (IOException e){
					Toast.makeText(this, "File open error.\n" +
							"Perhaps you have not saved a donut yet?", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "External storage not usable at present.  " +
						"Please check it and try again.", Toast.LENGTH_LONG).show();
			}
			
		}
		
		// This array backs the adapter, so it has to be rebuilt
		// whenever donutArray changes.
		donuts = donutArray.toArray(new String[donutArray.size()]);
		
		donutAdapter = new ArrayAdapter<String>(this, R.layout.list_item, donuts);
		setListAdapter(donutAdapter);
		
	    ListView lv = getListView();
	    // Typing narrows the rows shown, so a row's position may not match its index in donuts;
	    // the handlers below therefore work from the row's text rather than its position.
	    lv.setTextFilterEnabled(true);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,
			        int position, long id){
				String tmpOut;
				boolean fileOpened = false;
				// The cast holds because ArrayAdapter built with this constructor needs list_item
				// to be a TextView.
				tmpOut = ((TextView) view).getText().toString();
				if(filelocPref.equals("int")){
					// The recent entry is recorded, and ShowDonut started, only when the donut
					// file was read and parsed without error.
					if(openFromFile(tmpOut)){
						makeRecent(tmpOut);
						fileOpened = true;
					}
				}else{
					if(openFromFileExternal(tmpOut)){
						makeRecentExternal(tmpOut);
						fileOpened = true;
					}
				}
				
				if(fileOpened){
				    Intent ShowDonut_Intent = new Intent(getApplicationContext(), ShowDonut.class);    
				    startActivity(ShowDonut_Intent);
				}
				
			}
		});
	    // A long press on a row then reaches onCreateContextMenu with the row in its menu info.
	    registerForContextMenu(getListView());
	}
	
	/**
	 * Reads the named internal file, joining all its lines with no separator, then splits on "-"
	 * and ":" and keeps the piece between the first and second ":" of each half. For example
	 * "a:b-c:d" stores "b" as StartDate and "d" as EndDate. Content without a "-", or a half
	 * without a ":", throws ArrayIndexOutOfBoundsException, which is caught like a read failure,
	 * so false is returned and nothing is written to the preferences.
	 */
	public boolean openFromFile(String fileName){
		boolean fileOpenedCorrectly = false;
		
		try{
			FileInputStream fIn = openFileInput(fileName);
			InputStreamReader inStream = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(inStream);
			StringBuffer inputBuffer = new StringBuffer();
			String str;
			
			while((str = in.readLine()) != null){				
				inputBuffer.append(str);
			}
			in.close();
			String inString = new String(inputBuffer);

			//now to split
			String splitIn[] = inString.split("-");
			String splitStart[] = splitIn[0].split(":");
			String splitEnd[] = splitIn[1].split(":");
			
			String startDateString = splitStart[1];
			String endDateString = splitEnd[1];
			
			SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
			SharedPreferences.Editor datePrefEditor = datePrefs.edit();
			datePrefEditor.putString("StartDate", startDateString);
			datePrefEditor.putString("EndDate", endDateString);
			// commit writes synchronously, so both dates are stored before true is returned and
			// the click handler starts ShowDonut.
			datePrefEditor.commit();
			fileOpenedCorrectly = true;
		}catch (IOException | ArrayIndexOutOfBoundsException e){
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
		return fileOpenedCorrectly;
	}
	
	/**
	 * Same reading and parsing as openFromFile, but the file comes from the external files
	 * directory, and false is also returned, with its own toast, when storage is not mounted.
	 */
	public boolean openFromFileExternal(String fileName){
		boolean fileOpenedCorrectly = false;		
		
		if(externalAccessWrite()){
			try{
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, fileName);						

				FileInputStream fIn = new FileInputStream(extFileNameIn);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
				StringBuffer inputBuffer = new StringBuffer();
				String str;
				
				while((str = in.readLine()) != null){				
					inputBuffer.append(str);
				}
				in.close();
				String inString = new String(inputBuffer);
	
				//now to split
				String splitIn[] = inString.split("-");
				String splitStart[] = splitIn[0].split(":");
				String splitEnd[] = splitIn[1].split(":");
				
				String startDateString = splitStart[1];
				String endDateString = splitEnd[1];
				
				SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
				SharedPreferences.Editor datePrefEditor = datePrefs.edit();
				datePrefEditor.putString("StartDate", startDateString);
				datePrefEditor.putString("EndDate", endDateString);
				datePrefEditor.commit();
				fileOpenedCorrectly = true;
			}catch (IOException | ArrayIndexOutOfBoundsException e){
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "External storage not usable at present.  " +
					"Please check it and try again.", Toast.LENGTH_LONG).show();
		}
		return fileOpenedCorrectly;
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The list view was registered in onCreate, so menuInfo is the adapter variety that
		// carries the pressed row's view.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header, like the deleted name, is taken from the row's own text, which stays right
		// when the text filter has narrowed the list.
		menu.setHeaderTitle(((TextView) info.targetView).getText());
		menu.add(0, DELETE_ID, 0, "Delete");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		String fileName = ((TextView) info.targetView)
				.getText().toString();
		switch (item.getItemId()) {
		case DELETE_ID:
			//delete a single file
			if(filelocPref.equals("int")){
				deleteDonut(fileName);
			}else{
				deleteDonutExternal(fileName);
			}
			return true;	  
		default:
			// Any other item id is passed to the superclass, which by default reports it as not
			// handled.
			return super.onContextItemSelected(item);
		}
	}
	
	/**
	 * Checks that fileName is a line of the internal DonutList.txt and asks for confirmation;
	 * nothing is deleted until Yes is pressed. The surviving lines are gathered before the dialog
	 * opens, each followed by "\n", and every line equal to fileName is dropped. For example lines
	 * "A", "B", "A" with fileName "A" give the buffer "B\n" and set exists.
	 */
	public void deleteDonut(final String fileName){
		try{
			boolean exists = false;
			FileInputStream fIn = openFileInput("DonutList.txt");
			InputStreamReader inStream = new InputStreamReader(fIn);
			BufferedReader in = new BufferedReader(inStream);
			final StringBuffer inputBuffer = new StringBuffer();
			String str;
			while((str = in.readLine()) != null){				
				if (!str.equals(fileName)){
					inputBuffer.append(str + "\n");
				}else{
					exists = true;
				}
			}
			in.close();
			
			AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
			alertBuild.setMessage("Are you sure you wish\nto delete this donut?");
			// Not cancelable, so the dialog closes only through its two buttons.
			alertBuild.setCancelable(false);
			alertBuild.setNegativeButton("No",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
			alertBuild.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							String outStr = new String(inputBuffer);
							// The donut file and the list file are removed first, then the list is
							// written back from the buffer captured when the dialog was built.
							deleteFile(fileName);
							deleteFile("DonutList.txt");
							//rewrite the DonutList.txt file
							try{
								FileOutputStream fOut = openFileOutput("DonutList.txt", Context.MODE_PRIVATE);
								OutputStreamWriter out = new OutputStreamWriter(fOut);

								out.write(outStr);
								out.flush();
								out.close();
								//rebuild donuts and donutAdapter!!
								donutArray.remove(fileName);
								donuts = donutArray.toArray(new String[donutArray.size()]);
								donutAdapter = new ArrayAdapter<String>(DonutList.this, R.layout.list_item, donuts);
								setListAdapter(donutAdapter);
								
								// Reached only after the list file was written; on a write error
								// the in-memory list, the adapter and RecentDonut.txt are left as
								// they were, while both files have already been deleted.
								checkRecentAndDelete(fileName);
								Toast.makeText(DonutList.this, "Donut deleted.", Toast.LENGTH_LONG).show();
							}catch(IOException e1){
								Toast.makeText(DonutList.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
							}
						}
					});
			// When no line matched, the built dialog is never shown and only a toast appears.
			if(exists){
				AlertDialog confirm = alertBuild.create();
				confirm.setTitle("Confirm");
				confirm.setIcon(R.drawable.conf);
				confirm.show();
			}else{
				Toast.makeText(this, "Donut does not exist. Try again.", Toast.LENGTH_LONG).show();
			}
		}catch (IOException e){
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * External-storage counterpart of deleteDonut with the same filtering, confirmation and
	 * rebuild, except that files are addressed through getExternalFilesDir and removed with
	 * File.delete.
	 */
	public void deleteDonutExternal(final String fileName){
		boolean exists = false;
		
		if(externalAccessWrite()){
			try{
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, "DonutList.txt");						
	
				FileInputStream fIn = new FileInputStream(extFileNameIn);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);			
				final StringBuffer inputBuffer = new StringBuffer();
				String str;
				while((str = in.readLine()) != null){				
					if (!str.equals(fileName)){
						inputBuffer.append(str + "\n");
					}else{
						exists = true;
					}
				}			
				in.close();
			
				AlertDialog.Builder alertBuild = new AlertDialog.Builder(this);
				alertBuild.setMessage("Are you sure you wish\nto delete this donut?");
				alertBuild.setCancelable(false);
				alertBuild.setNegativeButton("No",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
				alertBuild.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								String outStr = new String(inputBuffer);		
								
								File sdRootDel = getExternalFilesDir(null);
								File extFileNameDel = new File(sdRootDel, fileName);
								extFileNameDel.delete();
								
								File extListNameDel = new File(sdRootDel, "DonutList.txt");
								extListNameDel.delete();
								
								//rewrite the DonutList.txt file
								try{
									File sdRoot = getExternalFilesDir(null);
									File extFileName = new File(sdRoot, "DonutList.txt");
	
									FileOutputStream fOut = new FileOutputStream(extFileName);
									OutputStreamWriter out = new OutputStreamWriter(fOut);
	
									out.write(outStr);
									out.flush();
									out.close();
									//rebuild donuts and donutAdapter!!
									donutArray.remove(fileName);
									donuts = donutArray.toArray(new String[donutArray.size()]);
									donutAdapter = new ArrayAdapter<String>(DonutList.this, R.layout.list_item, donuts);
									setListAdapter(donutAdapter);
									
									checkRecentAndDelete(fileName);
									Toast.makeText(DonutList.this, "Donut deleted.", Toast.LENGTH_LONG).show();
								}catch(IOException e1){
									Toast.makeText(DonutList.this, "File write error. Try again.", Toast.LENGTH_LONG).show();
								}
							}
						});
				if(exists){
					AlertDialog confirm = alertBuild.create();
					confirm.setTitle("Confirm");
					confirm.setIcon(R.drawable.conf);
					confirm.show();
				}else{
					Toast.makeText(this, "Donut does not exist. Try again.", Toast.LENGTH_LONG).show();
				}
			}catch (IOException e){
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "External storage not usable at present.  " +
					"Please check it and try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * True only for MEDIA_MOUNTED; a read-only mount reports a different state and so counts as
	 * unavailable here, for reads as well as writes.
	 */
	public boolean externalAccessWrite(){
		boolean extStorageAvailWrite = false;
		String state = Environment.getExternalStorageState();	
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			extStorageAvailWrite = true;
		}
		return extStorageAvailWrite;
	}
	
	/**
	 * Leaves RecentDonut.txt holding just fileName and a newline. Opening it first only tests for
	 * existence: if present it is deleted and then written; FileNotFoundException means it is
	 * absent and it is written directly; any other open or close error shows a toast and leaves
	 * the file untouched.
	 */
	private void makeRecent(String fileName){
		String listName = "RecentDonut.txt";
		
		try{
			openFileInput(listName).close();
			deleteFile(listName);
			try{
				FileOutputStream fOut = openFileOutput(listName, Context.MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);

				out.write(fileName + "\n");
				out.flush();
				out.close();
			}catch (IOException e){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		}catch (FileNotFoundException e){
			try{
				FileOutputStream fOut = openFileOutput(listName, Context.MODE_PRIVATE);
				OutputStreamWriter out = new OutputStreamWriter(fOut);

				out.write(fileName + "\n");
				out.flush();
				out.close();
			}catch (IOException e1){
				Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
			}
		}catch (IOException e){
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * External counterpart of makeRecent with the same existence test; when storage is not mounted
	 * nothing is written and only a toast is shown.
	 */
	private void makeRecentExternal(String fileName){
		String listName = "RecentDonut.txt";
		
		if(externalAccessWrite()){
			try{
				File sdRootIn = getExternalFilesDir(null);
				File extFileNameIn = new File(sdRootIn, listName);						

				new FileInputStream(extFileNameIn).close();
				extFileNameIn.delete();
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);

					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);

					out.write(fileName + "\n");
					out.flush();
					out.close();
				}catch (IOException e1){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}catch (FileNotFoundException e){
				try{
					File sdRoot = getExternalFilesDir(null);
					File extFileName = new File(sdRoot, listName);

					FileOutputStream fOut = new FileOutputStream(extFileName);
					OutputStreamWriter out = new OutputStreamWriter(fOut);

					out.write(fileName + "\n");
					out.flush();
					out.close();
				}catch (IOException e1){
					Toast.makeText(this, "File write error. Try again.", Toast.LENGTH_LONG).show();
				}
			}catch (IOException e){
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
		}else{
			Toast.makeText(this, "External storage not usable at present.  " +
					"Please check it and try again.", Toast.LENGTH_LONG).show();
		}
	}
	
	//used to check RecentDonut.txt and delete if required
	private void checkRecentAndDelete(String fileName){
		// Deletes the whole RecentDonut.txt when any of its lines equals fileName, so the recent
		// entry does not name a removed donut; a file naming another donut is kept, and a missing
		// file is ignored.
		String str;
		String listName = "RecentDonut.txt";
		boolean foundIt = false;
		
		// Storage is chosen from filelocPref again, matching the delete handler that called this.
		if(filelocPref.equals("int")){				
			try{										
				FileInputStream fIn = openFileInput(listName);
				InputStreamReader inStream = new InputStreamReader(fIn);
				BufferedReader in = new BufferedReader(inStream);
							
				while((str = in.readLine()) != null){				
					if(str.equals(fileName)){
						foundIt = true;
					}
				}
				in.close();
				if(foundIt){
					deleteFile(listName);
				}
			}catch (FileNotFoundException e){
				//do nothing
			}catch (IOException e){
				Toast.makeText(this, "File open error.\n", Toast.LENGTH_LONG).show();
			}
		}else{
			if(externalAccessWrite()){
				try{
					File sdRootIn = getExternalFilesDir(null);
					File extFileNameIn = new File(sdRootIn, listName);						

					FileInputStream fIn = new FileInputStream(extFileNameIn);
					InputStreamReader inStream = new InputStreamReader(fIn);
					BufferedReader in = new BufferedReader(inStream);
									
					while((str = in.readLine()) != null){				
						if(str.equals(fileName)){
							foundIt = true;
						}
					}
					in.close();
					if(foundIt){
						// The delete runs after the reader is closed, so the file is no longer
						// held open when it is removed.
						extFileNameIn.delete();
					}
				}catch (FileNotFoundException e){
					//do nothing
				}catch (IOException e){
					Toast.makeText(this, "File open error.\n", Toast.LENGTH_LONG).show();
				}
			}else{
				Toast.makeText(this, "External storage not usable at present.  " +
						"Please check it and try again.", Toast.LENGTH_LONG).show();
			}
		}
	}
	 
}
