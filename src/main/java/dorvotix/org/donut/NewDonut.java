/*
 * Lets the user pick a start and an end date for a new donut, each through its own date picker
 * dialog, and shows them as month/day/year text. The dialogs are built in onCreate and handed to
 * the framework by onCreateDialog when a pick button calls showDialog, and each writes its chosen
 * date into its TextView. The Accept button checks that both dates are present and in order with
 * checkDate. It then writes them to the "Dates" preferences under the same StartDate and EndDate
 * keys that Main uses and starts ShowDonut. The date texts survive activity recreation through
 * onSaveInstanceState and are restored in onCreate.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;

public class NewDonut extends Activity
{
	
	// Constants handle Dialog types
	static final int START_DATE_DIALOG_ID = 0;
	/**
	 * IDs passed to showDialog by the pick buttons and mapped back to the matching dialog in
	 * onCreateDialog.
	 */
	static final int END_DATE_DIALOG_ID = 1;
	
	/**
	 * Built in onCreate before any pick button can be pressed, each starting on the current date.
	 */
	DatePickerDialog startDateDialog;
	DatePickerDialog endDateDialog;
	
    /**
     * Puts the current date texts in the bundle under StartDate and EndDate, which onCreate reads
     * back when the activity is recreated.
     */
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
    	// Saves start and end date fields
    	TextView start_date = (TextView) findViewById(R.id.start_date);
    	TextView end_date = (TextView) findViewById(R.id.end_date);
    	String saveStartDate = start_date.getText().toString();
    	String saveEndDate = end_date.getText().toString();
    	savedInstanceState.putString("StartDate", saveStartDate);
    	savedInstanceState.putString("EndDate", saveEndDate);
    	super.onSaveInstanceState(savedInstanceState);
    }
	
    public void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.newdonut);
    	
    	// The bundle is null on a first start; after recreation each saved text is restored only
    	// when present.
    	if( savedInstanceState != null )
    	{
    		// Put back fields if already dealt with
    		
    		String saveStartDate;
    		String saveEndDate;
    	
    		saveStartDate = savedInstanceState.getString("StartDate");
    		if( saveStartDate != null )
    		{
    			TextView start_date = (TextView) findViewById(R.id.start_date);
    			start_date.setText(saveStartDate);
    		}
    		saveEndDate = savedInstanceState.getString("EndDate");
    		if( saveEndDate != null )
    		{
    			TextView end_date = (TextView) findViewById(R.id.end_date);
    			end_date.setText(saveEndDate);
    		}
    	}
    	
    	Button accept_but = (Button) findViewById(R.id.accept_but);
    	Button start_pick_but = (Button) findViewById(R.id.start_pick_but);
    	Button end_pick_but = (Button) findViewById(R.id.end_pick_but);
    	
    	Calendar currDate = Calendar.getInstance();
    	
    	// Catches date fields set by date selection dialog
    	
    	startDateDialog = new DatePickerDialog( this,
    			new DatePickerDialog.OnDateSetListener()
    			{
    				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    				{
    					TextView start_date = (TextView) findViewById(R.id.start_date);
    					// monthOfYear counts from 0, hence the +1: choosing month index 2 and day
    					// 5 of year Y gives "3/5/Y". checkDate parses this same month/day/year
    					// order.
    					String tmpOut = Integer.toString(monthOfYear+1)+"/"+Integer.toString(dayOfMonth)+"/"+Integer.toString(year);
    					start_date.setText(tmpOut);
    				}
    			},
    			currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DATE) );
    	
    	endDateDialog = new DatePickerDialog( this,
    			new DatePickerDialog.OnDateSetListener()
    			{
    				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    				{
    					TextView end_date = (TextView) findViewById(R.id.end_date);
    					String tmpOut = Integer.toString(monthOfYear+1)+"/"+Integer.toString(dayOfMonth)+"/"+Integer.toString(year);
    					end_date.setText(tmpOut);
    				}
    			},
    			currDate.get(Calendar.YEAR), currDate.get(Calendar.MONTH), currDate.get(Calendar.DATE) );

    	start_pick_but.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			showDialog(START_DATE_DIALOG_ID);
    		}
    	});
    	
    	end_pick_but.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			showDialog(END_DATE_DIALOG_ID);
    		}
    	});
    	
    	accept_but.setOnClickListener(new OnClickListener()
    	{
    		public void onClick(View v)
    		{
    			boolean dateOKFlag;
    			TextView startDate = (TextView) findViewById(R.id.start_date);
    			TextView endDate = (TextView) findViewById(R.id.end_date);
    	
    			String myStartDate = startDate.getText().toString();
                String myEndDate = endDate.getText().toString();
                
    			// Empty fields are caught here because checkDate would fail on them: splitting ""
    			// on "/" gives one piece, so reading the year piece would throw.
    			if( myStartDate.equals("") || myEndDate.equals("") ) // If date field not chosen
    			{
    				Toast.makeText(NewDonut.this, "One of the dates hasn't been chosen.", Toast.LENGTH_LONG).show();	
    			}
    			else
    			{
    				// checkDate returns true on an error, so a true flag here means the end date
    				// is before the start date; equal dates pass.
    				dateOKFlag = checkDate(myStartDate,myEndDate);
    				if( dateOKFlag ) // Check if dates correctly chosen
    				{
    					Toast.makeText(NewDonut.this, "The end date is before the start date.", Toast.LENGTH_LONG).show();
    				}
    				else // All field sane
    				{
	    				SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
	    				SharedPreferences.Editor datePrefEditor = datePrefs.edit();
	    				datePrefEditor.putString("StartDate", myStartDate);
	    				datePrefEditor.putString("EndDate", myEndDate);
	    				// commit writes synchronously, so the dates are stored before ShowDonut
	    				// starts.
	    				datePrefEditor.commit();
	    				
	    				startActivity(new Intent(getApplicationContext(),ShowDonut.class));
    				}
    			}
    		}
    	});
    }
    
    /**
     * Returns the dialog prebuilt for the given ID, or null for any other ID.
     */
    protected Dialog onCreateDialog(int id)
    {
    	Dialog myDateDialog = null;
    	switch( id )
    	{
    	case START_DATE_DIALOG_ID:
    		myDateDialog = startDateDialog;
    		break;
    	case END_DATE_DIALOG_ID:
    		myDateDialog = endDateDialog;
    		break;
    	}
    	return myDateDialog;
    }
    
    /**
     * Returns true when the end date falls before the start date and false otherwise, including
     * when both are the same day.
     */
    public boolean checkDate(String startDate, String endDate)
    {
    	// Makes sure end date not before start date!
    	
 
    	boolean dateError; // return value
    	
    	String[] date1;
    	String[] date2;
    	Calendar date1Cal = Calendar.getInstance();
    	Calendar date2Cal = Calendar.getInstance();
    	
    	// clear drops the current time fields set by getInstance, so only the values set below
    	// count.
    	date1Cal.clear();
    	date2Cal.clear();
    	
    	date1 = startDate.split("/");
    	date2 = endDate.split("/");
    	
    	// Dates are stored with 1-based months; Calendar expects 0-based
    	date1Cal.set(Integer.parseInt(date1[2]), Integer.parseInt(date1[0]) - 1, Integer.parseInt(date1[1]), 12, 0, 0);
    	// Both dates are set to noon on the parsed day from pieces [month, day, year], so "3/5/Y"
    	// becomes year Y, month index 2, day 5. Using the same hour for both means only the day
    	// decides the comparison.
    	date2Cal.set(Integer.parseInt(date2[2]), Integer.parseInt(date2[0]) - 1, Integer.parseInt(date2[1]), 12, 0, 0);
    	
    	if( date2Cal.before(date1Cal) )
    		dateError = true;
    	else
    		dateError = false;
    	
    	return dateError;
    }
}
