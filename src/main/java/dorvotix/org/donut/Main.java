/*
 * Shows the home screen: it reads which storage the user picked, looks up the most recently used
 * donut file name and shows it, and starts the other screens from its buttons and its Configure
 * menu item. The storage choice in filelocPref decides whether every file read goes to internal
 * app files or to the app's directory on external storage, and it is reread in onResume so a
 * change made in Config takes effect on return. Opening the recent donut parses its start and end
 * dates out of the file and writes them to the "Dates" preferences under StartDate and EndDate.
 * Only after that does it start ShowDonut, so those values are in place first.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Main extends Activity 
{

	/**
	 * Menu item ID for Configure, shared by onCreateOptionsMenu and onOptionsItemSelected. Being
	 * final with a constant initializer makes it a constant variable, which is what lets it serve
	 * as a case label in the switch.
	 */
	final int CONFIGURE = Menu.NONE;
	
	/**
	 * Storage choice read from the "fileloc" preference: "int" selects internal app files, and any
	 * other value selects the app's external files directory. It defaults to "int" when the
	 * preference is unset.
	 */
	String filelocPref;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        Button recent_but = (Button) findViewById(R.id.recent_but);
        Button new_donut_but = (Button) findViewById(R.id.new_but);
        Button open_exist_but = (Button) findViewById(R.id.open_exist_but);
        Button help_but = (Button) findViewById(R.id.help_but);
        Button about_but = (Button) findViewById(R.id.about_but);
        Button privacy_but = (Button) findViewById(R.id.privacy_but);
        final TextView recent_text = (TextView) findViewById(R.id.recent_text);
        
        // Get source of data (internal/external) preference
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        filelocPref = prefs.getString("fileloc","int");
        
        checkFillRecent();
        
        recent_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
            	Boolean fileOpened = false;
        		// The label holds either the recent file name from checkFillRecent or the "<None>"
        		// placeholder it writes when no name was found, so comparing with that placeholder
        		// tells whether there is a file to open.
        		String recDonut = recent_text.getText().toString();
        		if( !recDonut.equals("<None>") )
        		{
	        		// Reads from the same storage that checkFillRecent used, so the name is looked
	        		// up where it was found.
	        		if( filelocPref.equals("int") )
	        		{
	        			if( openFromFile(recDonut) )
	        				fileOpened = true;
	        		}
	        		else
	        		{
	        			if( openFromFileExternal(recDonut) )
	        				fileOpened = true;
	        		}
	        		// ShowDonut starts only when the open method reported that both dates were
	        		// stored; on failure that method has already shown its own toast, so nothing
	        		// more is shown here.
	        		if( fileOpened )
	        			startActivity(new Intent(getApplicationContext(),ShowDonut.class));
        		}
        		else
        			Toast.makeText(Main.this, "No recent donut to be opened.", Toast.LENGTH_LONG).show();
        	}
        });
        
        new_donut_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		startActivity(new Intent(getApplicationContext(),NewDonut.class));
        	}
        });
        
        open_exist_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		startActivity(new Intent(getApplicationContext(),OpenExistDonut.class));
        	}
        });
        
        help_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		startActivity(new Intent(getApplicationContext(),Help.class));
        	}
        });
        
        about_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		startActivity(new Intent(getApplicationContext(),About.class));
        	}
        });
        
        privacy_but.setOnClickListener(new OnClickListener()
        {
        	public void onClick(View v)
        	{
        		startActivity(new Intent(getApplicationContext(),Privacy.class));
        	}
        });
        
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	// Properly handles resume of app by re-getting the storage location, which Configure may
    	// have changed, and the recent text
        filelocPref = PreferenceManager.getDefaultSharedPreferences(this).getString("fileloc","int");
        checkFillRecent();
    }
    
    /**
     * Reads RecentDonut.txt from the storage chosen by filelocPref and keeps only its last line as
     * the recent donut name, then writes that name, or "<None>", into recent_text. A missing file
     * is ignored silently, while other read errors and unmounted external storage each show a
     * toast and leave the placeholder.
     */
    private void checkFillRecent()
    {
    	// Checks for recent file and fills Recent button field
		String fileName = "RecentDonut.txt";
        // Sentinel meaning no name was read; it stays when the file is missing, empty or
        // unreadable. A file whose last line is literally "none" is shown as "<None>" too.
        String recentDonut = "none";
       	FileInputStream fIn;
        InputStreamReader inStream;
        BufferedReader in;
    	
        final TextView recent_text = (TextView) findViewById(R.id.recent_text);
        
        // Open recent file and read

        if( filelocPref.equals("int") )
        {
	        try
	        {
	        	fIn = openFileInput(fileName);
	        	inStream = new InputStreamReader(fIn);
	        	in = new BufferedReader(inStream);
	        	
	        	String str;
	        	// Each line overwrites the previous one, so with lines "a" and "b" the name
	        	// becomes "b".
	        	while ((str = in.readLine()) != null)
	        	{
	        		recentDonut = str;
	        	}
	        	in.close();
	        }
	        catch (FileNotFoundException e) {}
	        catch (IOException e)
	        {
	        	Toast.makeText(Main.this, "File open error.\n", Toast.LENGTH_LONG).show();
	        }
        }
        else
        {
        	// External reads go ahead only when storage is mounted read-write, as checked by
        	// externalAccessWrite.
        	if( externalAccessWrite() )
        	{
		        try
		        {
		        	
		        	// Same file name as the internal case, but under the app-specific directory
		        	// returned by getExternalFilesDir(null).
		        	File sdRootIn = getExternalFilesDir(null);
		        	File extFileNameIn = new File(sdRootIn, fileName);
		        	fIn = new FileInputStream(extFileNameIn);
		        	inStream = new InputStreamReader(fIn);
		        	in = new BufferedReader(inStream);
		        	
		        	String str;
		        	while ((str = in.readLine()) != null)
		        	{
		        		recentDonut = str;
		        	}
		        	in.close();
		        }
		        catch (FileNotFoundException e) {}
		        catch (IOException e)
		        {
		        	Toast.makeText(this, "File open error.\n", Toast.LENGTH_LONG).show();
		        }
        	}
        	else
            	Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
        }
        
        // Fill button with text of most recent file
                
        if( recentDonut.equals("none") )
        {
            recent_text.setText("<None>");
        }
        else
        {
            recent_text.setText(recentDonut);
        }
        
    }
    
	//////////////////////////////////////////////////////
	// Menu handling
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	super.onCreateOptionsMenu(menu);
    	menu.add(Menu.NONE, CONFIGURE, Menu.NONE, "Configure");
    	return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// Only the Configure item is handled here; every other item goes to the superclass.
    	switch(item.getItemId())
    	{
    	case CONFIGURE:
    		startActivity(new Intent(getApplicationContext(),Config.class));
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
	
    //////////////////////////////////////////////////////
    // File handling methods
    
    public boolean openFromFile(String fileName)
    {
    	// Open donut file for read
    	
    	boolean fileOpenedCorrectly = false;
    	// Returns true only after both dates are stored. Any IOException, including a missing
    	// file, or a file not in the form below, shows a toast and returns false.
    	try
		{
			// Reads the named file from internal app files and joins its lines with no separator,
			// so line breaks in the file vanish before parsing.
			FileInputStream fIn = openFileInput(fileName);
	        InputStreamReader inStream = new InputStreamReader(fIn);
	        BufferedReader in = new BufferedReader(inStream);
	        
	        StringBuffer inputBuffer = new StringBuffer();
	        String str;
	        
	        while ((str = in.readLine()) != null) 
	        {
	        	inputBuffer.append(str);
	        }
	        in.close();
	        	
	        String inString = new String(inputBuffer);
			// Expects the form label:start-label:end. Splitting on "-" and then on ":" and taking
			// the second piece of each half gives the dates, so "s:A-e:B" yields StartDate "A" and
			// EndDate "B". A date containing "-" or ":" would be cut, and pieces past the second
			// of each split are ignored. Too few pieces raise ArrayIndexOutOfBoundsException,
			// which the catch below turns into a toast and a false result.
			String[] splitIn = inString.split("-");
			String[] splitStart = splitIn[0].split(":");
			String[] splitEnd = splitIn[1].split(":");
			// Break input into dates
			String startDateString = splitStart[1];
			String endDateString = splitEnd[1];
			
			// Pass file contents to ShowDonut via SharedPreferences
			SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
			SharedPreferences.Editor datePrefEditor = datePrefs.edit();
			datePrefEditor.putString("StartDate", startDateString);
			datePrefEditor.putString("EndDate", endDateString);
			// commit writes synchronously, so the dates are stored before this method returns true
			// and the caller starts ShowDonut.
			datePrefEditor.commit();
			fileOpenedCorrectly = true;
		}
		catch( IOException | ArrayIndexOutOfBoundsException e )
		{
			Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
		}
    	
    	return fileOpenedCorrectly;
    }
    
    /**
     * Same read, parse and store steps as openFromFile, but reading fileName from the app's
     * external files directory, and only when externalAccessWrite reports the storage mounted.
     * Otherwise it shows a toast and returns false without touching the "Dates" preferences.
     */
    public boolean openFromFileExternal(String fileName)
    {
    	boolean fileOpenedCorrectly = false;
    	
    	if( externalAccessWrite() )
    	{
	    	try
			{
    			
	    		File sdRootIn = getExternalFilesDir(null);
	    		File extFileNameIn = new File(sdRootIn, fileName);
	    		FileInputStream fIn = new FileInputStream(extFileNameIn);
	    		InputStreamReader inStream = new InputStreamReader(fIn);
	    		BufferedReader in = new BufferedReader(inStream);
	    		
				StringBuffer inputBuffer = new StringBuffer();
				String str;
			  
				while ((str = in.readLine()) != null) 
				{
					inputBuffer.append(str);
				}
				in.close();
	
				String inString = new String(inputBuffer);
				// Parsed exactly as in openFromFile, so the same file format and the same failure
				// cases apply.
				String[] splitIn = inString.split("-");
				String[] splitStart = splitIn[0].split(":");
				String[] splitEnd = splitIn[1].split(":");
				String startDateString = splitStart[1];
				String endDateString = splitEnd[1];
				
				SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
				SharedPreferences.Editor datePrefEditor = datePrefs.edit();
				datePrefEditor.putString("StartDate", startDateString);
				datePrefEditor.putString("EndDate", endDateString);
				datePrefEditor.commit();
				fileOpenedCorrectly = true;
			} 
			catch( IOException | ArrayIndexOutOfBoundsException e )
			{
				Toast.makeText(this, "File open error. Try again.", Toast.LENGTH_LONG).show();
			}
    	}
    	else
        	Toast.makeText(this, "External storage not usable at present.  Please check it and try again.", Toast.LENGTH_LONG).show();
    	
    	return fileOpenedCorrectly;
    }
    
    /**
     * Returns true only for MEDIA_MOUNTED, the state for storage mounted with read and write
     * access; read-only mounted, removed or unmounted storage all give false.
     */
    public boolean externalAccessWrite()
    {
    	boolean extStorageAvailWrite = false;
    	String state = Environment.getExternalStorageState();
    	
    	if( Environment.MEDIA_MOUNTED.equals(state) )
    		extStorageAvailWrite = true;
    	
    	return extStorageAvailWrite;
    }
}
