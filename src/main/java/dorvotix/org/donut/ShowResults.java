/*
 * Shows a countdown between a saved start date and end date, and how much of it has passed and how
 * much is left. The dates are read from the "Dates" preferences as slash-separated month/day/year
 * text, and the colours come from the "Colors" preferences. onCreate fills in any missing date
 * part and shows both dates with short month names. It then calls dateDiff three times: start to
 * end, start to today and today to end. Each day count goes to one of three row writers, which
 * convert it to months, weeks, hours, minutes or seconds, round through roundIt and colour each
 * cell.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ShowResults extends Activity {
    /**
     * Milliseconds in a 24-hour day (86,400,000), used as the divisor in dateDiff; it is an
     * instance field, not a constant.
     */
    long MILLISECS_PER_DAY = 24*60*60*1000;
 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
    	// Set when any month, day or year part is empty, so one toast covers every defaulted part.
    	Boolean date_err = false;
    	Boolean one_day = false;
    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showresults);
        
        TextView start_date_out = (TextView) findViewById(R.id.start_date_out);
        TextView start_date_out_label = (TextView) findViewById(R.id.start_date_out_label);
        TextView end_date_out = (TextView) findViewById(R.id.end_date_out);
        TextView end_date_out_label = (TextView) findViewById(R.id.end_date_out_label);

        SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
        String startDateString = datePrefs.getString("StartDate", "");
        String endDateString = datePrefs.getString("EndDate", "");
        

		SharedPreferences colorPrefs = getSharedPreferences("Colors", MODE_PRIVATE);
	    // These defaults apply when "Colors" has no saved value.
	    int doneColor = colorPrefs.getInt("DoneColor", Color.rgb(25, 40, 244));
	    int doneTextColor = colorPrefs.getInt("DoneTextColor", Color.WHITE);
	    int togoColor = colorPrefs.getInt("TogoColor", Color.RED);
	    int togoTextColor = colorPrefs.getInt("TogoTextColor", Color.WHITE);
	    int infoColor = colorPrefs.getInt("InfoColor", Color.rgb(143, 69, 138));
	    int infoTextColor = colorPrefs.getInt("InfoTextColor", Color.rgb(255, 232, 0));

        // Padding must come first so indexes 0 to 2 exist even when the stored text is empty or
        // has fewer than two slashes; parts beyond the third are ignored.
        String[] splitStartDate = padDateParts(startDateString.split("/"));
        String[] splitEndDate = padDateParts(endDateString.split("/"));
        String dateOut;
        
        // Only empty parts are replaced; a non-empty but non-numeric part is passed on unchanged.
        if (splitStartDate[0].equals("")) {
    		splitStartDate[0] = "01";
    		date_err = true;
    	}
        if (splitStartDate[1].equals("")) {
    		splitStartDate[1] = "01";
    		date_err = true;
    	}
        if (splitStartDate[2].equals("")) {
    		splitStartDate[2] = "11";
    		date_err = true;
    	}
        if (splitEndDate[0].equals("")) {
    		splitEndDate[0] = "01";
    		date_err = true;
    	}
        if (splitEndDate[1].equals("")) {
    		splitEndDate[1] = "01";
    		date_err = true;
    	}
        if (splitEndDate[2].equals("")) {
    		splitEndDate[2] = "11";
    		date_err = true;
    	}

        if (date_err) {
        	Toast.makeText(this, "Error with part of a date value.  Using default.", Toast.LENGTH_LONG).show();
        }
        
        // Month text is converted to a 1-based number for getMonthName, so "03" becomes 3 and then
        // the locale's short March name.
        String startMonName = getMonthName(Integer.parseInt(splitStartDate[0]));
        String endMonName = getMonthName(Integer.parseInt(splitEndDate[0]));

        dateOut = startMonName + " " + splitStartDate[1] + " " + splitStartDate[2];
        // The start date is drawn in the done colour and the end date in the to-go colour, tying
        // each date to its row below, both on the info background.
        start_date_out.setTextColor(doneColor);
        start_date_out.setBackgroundColor(infoColor);
        start_date_out.setText(dateOut);
        start_date_out_label.setTextColor(infoTextColor);
        start_date_out_label.setBackgroundColor(infoColor);
        
        dateOut = endMonName + " " + splitEndDate[1] + " " + splitEndDate[2];
        end_date_out.setTextColor(togoColor);
        end_date_out.setBackgroundColor(infoColor);
        end_date_out.setText(dateOut);
        end_date_out_label.setTextColor(infoTextColor);
        end_date_out_label.setBackgroundColor(infoColor);
                
        // a zero-day total is shown as one day
        Double dayDiff = dateDiff(splitStartDate, splitEndDate).doubleValue();
        if (dayDiff == 0)
        	dayDiff = 1.0;
        outputTotalInfo(dayDiff, infoColor, infoTextColor);

        // Today's date is built without a time of day, so it parses as midnight like the stored
        // dates and the differences stay whole days.
        String[] splitCurrDate = getCurrDate();
        // Days done run from start to today; this is negative when today is before the start date,
        // and the rows show the negative values.
        dayDiff = dateDiff(splitStartDate, splitCurrDate).doubleValue();
        // A zero here means the start is today; one_day carries that fact to the to-go check
        // below.
        if (dayDiff == 0)
        	one_day = true;
        outputDoneInfo(dayDiff, doneColor, doneTextColor);

        // if the start is today and the end is today too, count one day to go
        dayDiff = dateDiff(splitCurrDate, splitEndDate).doubleValue();
        if (dayDiff == 0 && one_day)
        	dayDiff = 1.0;
        outputToGoInfo(dayDiff, togoColor, togoTextColor);
    }

    // ensures month, day and year slots exist; missing ones are left empty
    private String[] padDateParts(String[] parts) {
        if (parts.length >= 3)
        	return parts;
        String[] padded = {"", "", ""};
        System.arraycopy(parts, 0, padded, 0, parts.length);
        return padded;
    }
    
    /**
     * Expects 1 for January through 12 for December, since it subtracts one to index the short
     * month names of the default locale.
     */
    public String getMonthName(int inMonth) {
        return new DateFormatSymbols().getShortMonths()[inMonth-1];
    }
    
    /**
     * Returns the whole days from date1 to date2, each given as {month, day, year} text; the
     * result is positive when date2 is later.
     */
    public Long dateDiff(String[] date1, String[] date2){
        long msDiff = 0L;
        long diff = 0L;
        String strDate1;
        String strDate2;
        // 1 marks a date that could not be parsed
        long date1UnixTime = 1L;
        long date2UnixTime = 1L;

        // Month and day are padded to two digits so the concatenated text fits MMddyyyy, e.g.
        // {"3","7","2012"} becomes "03072012".
        if (date1[0].length() < 2)
        	strDate1 = "0" + date1[0];
        else
        	strDate1 = date1[0];
        	
        if (date1[1].length() < 2)
        	strDate1 = strDate1 + "0" + date1[1];
        else
        	strDate1 = strDate1 + date1[1];

        strDate1 = strDate1 + date1[2];

        if (date2[0].length() < 2)
        	strDate2 = "0" + date2[0];
        else
        	strDate2 = date2[0];
        	
        if (date2[1].length() < 2)
        	strDate2 = strDate2 + "0" + date2[1];
        else
        	strDate2 = strDate2 + date2[1];

        strDate2 = strDate2 + date2[2];
        
        // Parsing uses the default time zone, so each date becomes local midnight.
        SimpleDateFormat outputFormat = new SimpleDateFormat("MMddyyyy");
        try {
            Date myFormatDate = outputFormat.parse(strDate1);
            date1UnixTime = myFormatDate.getTime();
        } catch (ParseException e) {   
        	// leave at the default
        }
        try {
        	Date myFormatDate = outputFormat.parse(strDate2);
            date2UnixTime = myFormatDate.getTime();
        } catch (ParseException e) {   
        	// leave at the default
        }
     
        // When either date failed to parse, a toast is shown and diff stays 0, which onCreate's
        // zero checks then treat as the same day.
        if ((date1UnixTime == 1) || (date2UnixTime == 1)) {
        	Toast.makeText(this, "Error with date calculation.  Please try again.", Toast.LENGTH_LONG).show();
        } else {
        	// Example: 1 March to 8 March gives 604,800,000 ms, which divided by 86,400,000 is 7
        	// days.
        	msDiff = date2UnixTime - date1UnixTime;
        	// rounded so that daylight saving shifts do not drop a day
        	diff = Math.round((double) msDiff / MILLISECS_PER_DAY);
        }
        return diff;
    }

    /**
     * Returns today's date in the same {month, day, year} text layout the stored dates use,
     * without zero padding; dateDiff adds the padding.
     */
    public String[] getCurrDate() {
        String[] currDateString = new String[3];
        Calendar currDate = Calendar.getInstance();
        // Calendar.MONTH counts January as 0, so one is added to match the 1-based stored months.
        int month = currDate.get(Calendar.MONTH) + 1;
        int day = currDate.get(Calendar.DAY_OF_MONTH);
        int year = currDate.get(Calendar.YEAR);
        
        currDateString[0] = Integer.toString(month);
        currDateString[1] = Integer.toString(day);
        currDateString[2] = Integer.toString(year);
        
        return currDateString;
    }
    
    /**
     * Fills the total row with the info colours; 73 days shows as 73.00 days, 10.43 weeks (73/7),
     * 2.40 months (73/30.41) and 0.20 years (73/365).
     */
    public void outputTotalInfo(Double totDays, int infoColor, int infoTextColor) {
        TextView tot_day_out = (TextView) findViewById(R.id.tot_day_out);
        TextView total_days = (TextView) findViewById(R.id.total_days);
        TextView tot_week_out = (TextView) findViewById(R.id.tot_week_out);
        TextView total_weeks = (TextView) findViewById(R.id.total_weeks);
        TextView tot_mon_out = (TextView) findViewById(R.id.tot_mon_out);
        TextView total_months = (TextView) findViewById(R.id.total_months);
        TextView tot_year_out = (TextView) findViewById(R.id.tot_year_out);
        TextView total_years = (TextView) findViewById(R.id.total_years);        
        Double doubleOut;
        // total row
		doubleOut = totDays;
		tot_day_out.setTextColor(infoTextColor);
		tot_day_out.setBackgroundColor(infoColor);
		tot_day_out.setText(roundIt(doubleOut, 2).toString());
		total_days.setTextColor(infoTextColor);
		total_days.setBackgroundColor(infoColor);
		doubleOut = totDays/7;
		tot_week_out.setTextColor(infoTextColor);
		tot_week_out.setBackgroundColor(infoColor);
		tot_week_out.setText(roundIt(doubleOut, 2).toString());
		total_weeks.setTextColor(infoTextColor);
		total_weeks.setBackgroundColor(infoColor);
		// A month is taken as 30.41 days, the same factor the done and to-go rows use.
		doubleOut = (totDays/30.41);
		tot_mon_out.setTextColor(infoTextColor);
		tot_mon_out.setBackgroundColor(infoColor);
		tot_mon_out.setText(roundIt(doubleOut, 2).toString());
		total_months.setTextColor(infoTextColor);
		total_months.setBackgroundColor(infoColor);
		doubleOut = (totDays/365);
		tot_year_out.setTextColor(infoTextColor);
		tot_year_out.setBackgroundColor(infoColor);
		tot_year_out.setText(roundIt(doubleOut, 2).toString());
		total_years.setTextColor(infoTextColor);
		total_years.setBackgroundColor(infoColor);
    }

    /**
     * Fills the done row, from months down to seconds, in the done colours; the label cell gets
     * only colours, no text.
     */
    public void outputDoneInfo(Double doneDays, int doneColor, int doneTextColor) {
        TextView done_label = (TextView) findViewById(R.id.done_label);
        TextView done_mon_out = (TextView) findViewById(R.id.done_mon_out);
        TextView done_months = (TextView) findViewById(R.id.done_months);
        TextView done_week_out = (TextView) findViewById(R.id.done_week_out);
        TextView done_weeks = (TextView) findViewById(R.id.done_weeks);
        TextView done_day_out = (TextView) findViewById(R.id.done_day_out);
        TextView done_days = (TextView) findViewById(R.id.done_days);
        TextView done_hour_out = (TextView) findViewById(R.id.done_hour_out);
        TextView done_hours = (TextView) findViewById(R.id.done_hours);
        TextView done_min_out = (TextView) findViewById(R.id.done_min_out);
        TextView done_minutes = (TextView) findViewById(R.id.done_minutes);
        TextView done_sec_out = (TextView) findViewById(R.id.done_sec_out);
        TextView done_seconds = (TextView) findViewById(R.id.done_seconds);
        Double doubleOut;
        String strOut;
        // done row
        // done row output - column one (months)
		doubleOut = (doneDays/30.41);
		// Each value has a space appended after rounding; 3 days gives "0.10 " months, "0.43 "
		// weeks and "3.00 " days.
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_label.setTextColor(doneTextColor);
		done_label.setBackgroundColor(doneColor);
		done_mon_out.setTextColor(doneTextColor);
		done_mon_out.setBackgroundColor(doneColor);
		done_mon_out.setText(strOut);
		done_months.setTextColor(doneTextColor);
		done_months.setBackgroundColor(doneColor);
		// done row output - column two (weeks)
		doubleOut = (doneDays/7);
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_week_out.setTextColor(doneTextColor);
		done_week_out.setBackgroundColor(doneColor);
		done_week_out.setText(strOut);
		done_weeks.setTextColor(doneTextColor);
		done_weeks.setBackgroundColor(doneColor);
		// done row output - column  three (days)
		doubleOut = doneDays;
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_day_out.setTextColor(doneTextColor);
		done_day_out.setBackgroundColor(doneColor);
		done_day_out.setText(strOut);
		done_days.setTextColor(doneTextColor);
		done_days.setBackgroundColor(doneColor);
		// done row output - column four (hours)
		doubleOut = (doneDays*(24*1));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_hour_out.setTextColor(doneTextColor);
		done_hour_out.setBackgroundColor(doneColor);
		done_hour_out.setText(strOut);
		done_hours.setTextColor(doneTextColor);
		done_hours.setBackgroundColor(doneColor);
		// done row output - column five (minutes)
		doubleOut = (doneDays*(24*60));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_min_out.setTextColor(doneTextColor);
		done_min_out.setBackgroundColor(doneColor);
		done_min_out.setText(strOut);
		done_minutes.setTextColor(doneTextColor);
		done_minutes.setBackgroundColor(doneColor);
		// done row output - column six (seconds)
		doubleOut = (doneDays*(24*60*60));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		done_sec_out.setTextColor(doneTextColor);
		done_sec_out.setBackgroundColor(doneColor);
		done_sec_out.setText(strOut);
		done_seconds.setTextColor(doneTextColor);
		done_seconds.setBackgroundColor(doneColor);
    }
    
    /**
     * Fills the to-go row with the same conversions, rounding and trailing space as the done row,
     * in the to-go colours.
     */
    public void outputToGoInfo(Double toGoDays, int togoColor, int togoTextColor) {
        TextView togo_label = (TextView) findViewById(R.id.togo_label);
        TextView togo_mon_out = (TextView) findViewById(R.id.togo_mon_out);
        TextView togo_months = (TextView) findViewById(R.id.togo_months);
        TextView togo_week_out = (TextView) findViewById(R.id.togo_week_out);
        TextView togo_weeks = (TextView) findViewById(R.id.togo_weeks);
        TextView togo_day_out = (TextView) findViewById(R.id.togo_day_out);
        TextView togo_days = (TextView) findViewById(R.id.togo_days);
        TextView togo_hour_out = (TextView) findViewById(R.id.togo_hour_out);
        TextView togo_hours = (TextView) findViewById(R.id.togo_hours);
        TextView togo_min_out = (TextView) findViewById(R.id.togo_min_out);
        TextView togo_minutes = (TextView) findViewById(R.id.togo_minutes);
        TextView togo_sec_out = (TextView) findViewById(R.id.togo_sec_out);
        TextView togo_seconds = (TextView) findViewById(R.id.togo_seconds);
 
        Double doubleOut;
        String strOut;
        // togo row
        // togo row output - column one (months)
		doubleOut = (toGoDays/30.41);
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_label.setTextColor(togoTextColor);
		togo_label.setBackgroundColor(togoColor);
		togo_mon_out.setTextColor(togoTextColor);
		togo_mon_out.setBackgroundColor(togoColor);
		togo_mon_out.setText(strOut);
		togo_months.setTextColor(togoTextColor);
		togo_months.setBackgroundColor(togoColor);
		// togo row output - column two (weeks)
		doubleOut = (toGoDays/7);
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_week_out.setTextColor(togoTextColor);
		togo_week_out.setBackgroundColor(togoColor);
		togo_week_out.setText(strOut);
		togo_weeks.setTextColor(togoTextColor);
		togo_weeks.setBackgroundColor(togoColor);
		// togo row output - column  three (days)
		doubleOut = toGoDays;
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_day_out.setTextColor(togoTextColor);
		togo_day_out.setBackgroundColor(togoColor);
		togo_day_out.setText(strOut);
		togo_days.setTextColor(togoTextColor);
		togo_days.setBackgroundColor(togoColor);		
		// togo row output - column  four (hours)
		doubleOut = (toGoDays*(24*1));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_hour_out.setTextColor(togoTextColor);
		togo_hour_out.setBackgroundColor(togoColor);		
		togo_hour_out.setText(strOut);
		togo_hours.setTextColor(togoTextColor);
		togo_hours.setBackgroundColor(togoColor);
		// togo row output - column five (minutes)
		doubleOut = (toGoDays*(24*60));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_min_out.setTextColor(togoTextColor);
		togo_min_out.setBackgroundColor(togoColor);		
		togo_min_out.setText(strOut);
		togo_minutes.setTextColor(togoTextColor);
		togo_minutes.setBackgroundColor(togoColor);
		// togo row output - column six (seconds)
		doubleOut = (toGoDays*(24*60*60));
		strOut = roundIt(doubleOut, 2).toString() + " ";
		togo_sec_out.setTextColor(togoTextColor);
		togo_sec_out.setBackgroundColor(togoColor);		
		togo_sec_out.setText(strOut);
		togo_seconds.setTextColor(togoTextColor);
		togo_seconds.setBackgroundColor(togoColor);
    }
    
    /**
     * Goes through Double.toString so the shortest decimal text is rounded, not the exact binary
     * value, e.g. 2.345 becomes 2.35 with half-up rounding. setScale also pads, so 7.0 becomes
     * "7.00".
     */
    public BigDecimal roundIt(Double rnd, int toDecimal) {
    	return new BigDecimal(Double.toString(rnd)).setScale(toDecimal, BigDecimal.ROUND_HALF_UP);
    }
}
