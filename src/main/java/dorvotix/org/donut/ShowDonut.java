/*
 * Shows how far the current day has progressed between a saved start date and end date, as a
 * two-colour donut chart with done and to-go percentages. onCreate reads month/day/year strings
 * and colours from shared preferences and fills empty date fields with defaults. It then uses
 * dateDiff for the total span, the days elapsed and the days remaining, and passes them to
 * createDonut. The donut is drawn offscreen into a bitmap that is shown in an ImageView. If the
 * default preferences enable it, a random saying from one of five percentage bands is shown as
 * well.
 */
package dorvotix.org.donut;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.math.BigDecimal;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class ShowDonut extends Activity {
    /**
     * Milliseconds in a 24-hour day (24 × 60 × 60 × 1000); dateDiff divides a millisecond gap by
     * it to get days.
     */
    long MILLISECS_PER_DAY = 86400000L;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set when any of the six date fields falls back to a default, so one warning toast covers
        // them all.
        Boolean date_err = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showdonut);
        
        Button show_stats_but = (Button) this.findViewById(R.id.show_stats_but);
        // Both buttons only start another activity, and no extras are attached to either Intent.
        show_stats_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ShowResults.class));
            }
        });
        
        Button save_but = (Button) this.findViewById(R.id.save_but);
        save_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), SaveDonut.class));
            }
        });

        // Output on-screen date and percent labels and values
        TextView start_date_out = (TextView) this.findViewById(R.id.start_date_out);
        TextView start_date_out_label = (TextView) this.findViewById(R.id.start_date_out_label);
        TextView end_date_out = (TextView) this.findViewById(R.id.end_date_out);
        TextView end_date_out_label = (TextView) this.findViewById(R.id.end_date_out_label);
        TextView done_perc_out = (TextView) this.findViewById(R.id.done_perc_out);
        TextView done_perc_out_label = (TextView) this.findViewById(R.id.done_perc_out_label);
        TextView togo_perc_out = (TextView) this.findViewById(R.id.togo_perc_out);
        TextView togo_perc_out_label = (TextView) this.findViewById(R.id.togo_perc_out_label);
        TextView sayings_out = (TextView) this.findViewById(R.id.sayings);
        // An absent key gives "", which the split below turns into empty fields that then get
        // defaults.
        SharedPreferences datePrefs = getSharedPreferences("Dates", MODE_PRIVATE);
        String startDateString = datePrefs.getString("StartDate", "");
        String endDateString = datePrefs.getString("EndDate","");
        
        // Set color from preferences
        SharedPreferences colorPrefs = getSharedPreferences("Colors", MODE_PRIVATE);
        // The done and to-go colours also colour the start-date and end-date text and the two
        // donut slices, so they stay matched.
        int doneColor = colorPrefs.getInt("DoneColor", Color.rgb(25, 40, 244) );
        int doneTextColor = colorPrefs.getInt("DoneTextColor", Color.WHITE );
        int togoColor = colorPrefs.getInt("TogoColor", Color.RED);
        int togoTextColor = colorPrefs.getInt("TogoTextColor", Color.WHITE );
        int infoColor = colorPrefs.getInt("InfoColor", Color.rgb(143, 69, 138) );
        int infoTextColor = colorPrefs.getInt("InfoTextColor", Color.rgb(255, 232, 0));

        // Pad with separators so missing fields come back as empty strings
        String[] splitStartDate = (startDateString + "//").split("/", -1);
        // The padding keeps indexes 0 to 2 present: "3/7/Y" becomes five fields ending in two
        // empty ones, and "" becomes three empty fields.
        String[] splitEndDate = (endDateString + "//").split("/", -1);
        
        // Fill in a default for any empty date field
        if ( splitStartDate[0].equals(""))
        {
          splitStartDate[0] = "01";
          date_err = true;
        } 
        if ( splitStartDate[1].equals(""))
        {
          splitStartDate[1] = "01";
          date_err = true;
        } 
        if ( splitStartDate[2].equals(""))
        {
          splitStartDate[2] = "11";
          date_err = true;
        } 
        if ( splitEndDate[0].equals(""))
        {
          splitEndDate[0] = "01";
          date_err = true;
        } 
        if ( splitEndDate[1].equals(""))
        {
          splitEndDate[1] = "01";
          date_err = true;
        } 
        if ( splitEndDate[2].equals(""))
        {
          splitEndDate[2] = "11";
          date_err = true;
        } 
        
        if ( date_err )
        {
          Toast.makeText(this, "Error with part of a date value.  Using default.", Toast.LENGTH_LONG).show();
        }
        
        // Only empty fields are defaulted, so a non-numeric month still makes parseInt throw here.
        String startMonName = getMonthName( Integer.parseInt(splitStartDate[0]));
        String endMonName = getMonthName( Integer.parseInt(splitEndDate[0]));
        String dateOut = startMonName + " " + splitStartDate[1] + " " + splitStartDate[2];
        start_date_out.setTextColor( doneColor );
        start_date_out.setBackgroundColor( infoColor  );
        start_date_out.setText(dateOut);
        start_date_out_label.setTextColor( infoTextColor );
        start_date_out_label.setBackgroundColor( infoColor  );
        dateOut = endMonName + " " + splitEndDate[1] + " " + splitEndDate[2];
        end_date_out.setTextColor( togoColor );
        end_date_out.setBackgroundColor( infoColor  );
        end_date_out.setText(dateOut);
        end_date_out_label.setTextColor( infoTextColor );
        end_date_out_label.setBackgroundColor( infoColor  );
        
        // Total span of the range in days. A failed parse inside dateDiff gives 0, which the guard
        // below replaces with 1.
        Double dayDiff = this.dateDiff(splitStartDate, splitEndDate).doubleValue();

        // Get current date and define dayDiffStart and dayDiffEnd
        String[] splitCurrDate = getCurrDate();
        // Elapsed and remaining days relative to today. Either can be negative when today lies
        // outside the saved range.
        Double dayDiffStart = this.dateDiff(splitStartDate, splitCurrDate).doubleValue();
        Double dayDiffEnd = this.dateDiff(splitCurrDate, splitEndDate).doubleValue();
        
        // Prevents the division by dayDiff when computing perc_done, for example when start and
        // end are the same day.
        if ( dayDiff == 0)
        {
          dayDiff = 1.0;
        }
        
        // When today is both the start and the end, the to-go slice gets one day so the donut
        // still has a nonzero slice.
        if ( dayDiffStart == 0 && dayDiffEnd == 0)
        {
          dayDiffEnd = 1.0;
        }
        
        // The donut gets the raw day counts, not the percentages, and its counts are truncated to
        // ints inside createDonut.
        createDonut( dayDiff, dayDiffStart, dayDiffEnd, doneColor, togoColor);
        
        // Example: a 10-day span with 3 days elapsed gives 30.0% done and 70.0% to go. The values
        // are not clamped, so they can fall below 0 or exceed 100.
        Double perc_done = dayDiffStart / dayDiff * 100 ;
        Double perc_togo = 100 - perc_done;
        done_perc_out.setTextColor( doneTextColor );
        done_perc_out.setBackgroundColor( doneColor );
        done_perc_out.setText( this.roundIt(perc_done, 1).toString() + "%");
        done_perc_out_label.setTextColor( doneTextColor );
        done_perc_out_label.setBackgroundColor( doneColor );
        
        togo_perc_out.setTextColor( togoTextColor );
        togo_perc_out.setBackgroundColor( togoColor );
        togo_perc_out.setText( this.roundIt(perc_togo, 1).toString() + "%");
        togo_perc_out_label.setTextColor( togoTextColor );
        togo_perc_out_label.setBackgroundColor( togoColor );
        
        // Select a saying to display based on current percent level complete
        // Use preferences to determine if saying should even be shown
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The "checkbox" key in the default preferences turns sayings on, and it is off when
        // unset.
        Boolean checkboxSayings = prefs.getBoolean("checkbox", false);
        
        if ( checkboxSayings) {
        
          // Each array must be non-empty, because Random.nextInt throws on a bound of 0.
          String[] lessTwenty = this.getResources().getStringArray(R.array.lessTwenty);
          String[] twentyForty = this.getResources().getStringArray(R.array.twentyForty);
          String[] fortySixty = this.getResources().getStringArray(R.array.fortySixty);
          String[] sixtyEighty = this.getResources().getStringArray(R.array.sixtyEighty);
          String[] moreEighty = this.getResources().getStringArray(R.array.moreEighty);
        
          // The bands test the rounded value, so 19.96 rounds to 20.0 and selects the
          // twenty-to-forty band.
          Double say_perc = roundIt(perc_done, 1).doubleValue() ;
  
          // Negative percentages, when today is before the start date, also land in this band.
          if ( say_perc < 20   )
          {
              sayings_out.setTextColor(Color.WHITE);
              sayings_out.setBackgroundColor(Color.RED);
              Random random = new Random();
              int rIndx = random.nextInt( lessTwenty.length );
              sayings_out.setText( lessTwenty[rIndx]);
          }
          else if ( say_perc >= 20 && say_perc < 40 )
          {
              sayings_out.setTextColor(Color.WHITE);
              sayings_out.setBackgroundColor(Color.RED);
              Random random = new Random();
              int rIndx = random.nextInt( twentyForty.length );
              sayings_out.setText( twentyForty[rIndx]);
          }
          else if ( say_perc >= 40 && say_perc < 60 )
          {
              sayings_out.setTextColor( Color.rgb(255, 232, 0));
              sayings_out.setBackgroundColor(Color.rgb(143, 69, 138));
              Random random = new Random();
              int rIndx = random.nextInt( fortySixty.length );
              sayings_out.setText( fortySixty[rIndx]);
          }
          else if ( say_perc >= 60 && say_perc < 80 )
          {
              
              sayings_out.setTextColor(Color.WHITE);
              sayings_out.setBackgroundColor(Color.rgb(25, 40, 244));
              Random random = new Random();
              int rIndx = random.nextInt( sixtyEighty.length );
              sayings_out.setText( sixtyEighty[rIndx]);
          }
          else if ( say_perc >= 80)
          {
              
              sayings_out.setTextColor(Color.WHITE);
              sayings_out.setBackgroundColor(Color.rgb(25, 40, 244));
              Random random = new Random();
              int rIndx = random.nextInt( moreEighty.length );
              sayings_out.setText( moreEighty[rIndx]);
          }
        }
        
    }

    // Return month name for integer value (Jan = 1, Dec = 12)
    public String getMonthName( int inMonth)
    {
      // The month number is shifted to a zero-based index, so 1 gives the first short name and 0
      // or a negative value throws.
      return new DateFormatSymbols().getShortMonths()[inMonth-1];
    }
    
    // Pass in two string dates and get back difference between two dates in days
    public Long dateDiff( String[] date1, String[] date2)
    {
       // A value of 1 marks a date that did not parse. The check before the subtraction uses it to
       // detect failure.
       long date1UnixTime = 1, date2UnixTime = 1, diff = 0, msDiff;
       String strDate1, strDate2;
       
       // Month and day are padded to two digits so the fixed-width "MMddyyyy" pattern lines up.
       // For example, month "3" and day "7" become "0307" followed by the year field.
       if ( date1[0].length() < 2 )
       {
         strDate1 = "0" + date1[0];
       }
       else
       {
         strDate1 = date1[0];
       }
       if ( date1[1].length() < 2 )
       {
         strDate1 = strDate1 + "0" + date1[1];
       }
       else
       {
         strDate1 = strDate1 + date1[1];
       }
       strDate1 = strDate1 + date1[2];
         
       if ( date2[0].length() < 2 )
       {
         strDate2 = "0" + date2[0];
       }
       else
       {
         strDate2 = date2[0];
       }
       if ( date2[1].length() < 2 )
       {
         strDate2 = strDate2 + "0" + date2[1];
       } 
       else
       {
         strDate2 = strDate2 + date2[1];
       } 
       strDate2 = strDate2 + date2[2];

       Date myFormatDate;
       
       // A single formatter parses both strings, and a ParseException leaves the matching time at
       // the marker value 1.
       SimpleDateFormat outputFormat = new SimpleDateFormat("MMddyyyy");
       try {
           myFormatDate = outputFormat.parse(strDate1);
           date1UnixTime = myFormatDate.getTime();
       } catch (ParseException e) {
           
       }

       try {
           myFormatDate = outputFormat.parse(strDate2);
           date2UnixTime = myFormatDate.getTime();
       } catch (ParseException e) {
           
       }

       // A difference is computed only when both parses succeeded. Otherwise 0 is returned after a
       // toast, and onCreate treats that as a zero-day gap.
       if ( date1UnixTime != 1 && date2UnixTime != 1)
       {
      // Find diff between two dates
         msDiff = date2UnixTime - date1UnixTime ;
         // Rounded so that daylight saving shifts do not drop a day.
         diff = Math.round((double) msDiff / MILLISECS_PER_DAY);
         return diff;
       }
       else
       {
         Toast.makeText(this, "Error with date calculation.  Please try again.", Toast.LENGTH_LONG).show();
         return diff;
       }
    }

    // Return current date as a String array
    public String[] getCurrDate()
    {
      String currDateString[] = new String[3];
      Calendar currDate = Calendar.getInstance();
      // Calendar.MONTH counts from 0, so adding 1 matches the 1-to-12 convention used by
      // getMonthName and the saved dates.
      int month= currDate.get(Calendar.MONTH) + 1;
      int day=currDate.get(Calendar.DAY_OF_MONTH);
      int year=currDate.get(Calendar.YEAR);
      // The fields are left unpadded because dateDiff adds the leading zeros itself.
      currDateString[0] = Integer.toString(month);
      currDateString[1] = Integer.toString(day);
      currDateString[2] = Integer.toString(year);

      return currDateString;
    }
    
    // roundIt is called to round the output variable calculations
    public BigDecimal roundIt(Double rnd, int toDecimal) {
        // Going through Double.toString gives the short decimal text instead of the exact binary
        // expansion, so 2.25 rounds as the decimal 2.25.
        BigDecimal bigDecimal =
            new BigDecimal(Double.toString(rnd));
        // HALF_UP to one place turns 2.25 into 2.3 and 33.333… into 33.3.
        bigDecimal =
            bigDecimal.setScale(toDecimal, BigDecimal.ROUND_HALF_UP);
        return bigDecimal;
    }
    
    // Build the donut from the given day counts and colors and add it to the screen
    public void createDonut( Double totalDays, Double doneDays, Double toGoDays, int doneColor, int togoColor)
    {
      int OverlayId = R.drawable.my_donut_overlay;  // Donut skin overlay image 
      
      List<DonutItem> PieData = new ArrayList<DonutItem>(0);
      // Truncates the total span to an int for the donut's maximum, so a span of 10.0 gives 10.
      int MaxCount = totalDays.intValue();

      // Add donut data and colors
      DonutItem Item = new DonutItem();
      // Slice order is done first, then to go. Each count is truncated the same way as MaxCount.
      Item.count = doneDays.intValue();
      Item.label = "Done";
      Item.color = doneColor;
      PieData.add(Item);

      DonutItem Item1 = new DonutItem();
      Item1.count =  toGoDays.intValue();
      Item1.label = "To Go";
      Item1.color = togoColor;
      PieData.add(Item1);

      int BgColor = Color.BLACK; // Donut Background color
      // The view and the bitmap share this 209-pixel square, so the drawing fills the bitmap
      // exactly.
      int Size = 200 + 9;        // Donut view size in pixels

      // Create memory bitmap
      Bitmap mBackgroundImage = Bitmap.createBitmap(Size, Size, Bitmap.Config.RGB_565);

      // Create donut view
      ViewDonut donutView = new ViewDonut( this);
      donutView.setLayoutParams(new ViewGroup.LayoutParams( Size, Size));
      // Passes the size, four values of 2 and the overlay drawable resource.
      donutView.setGeometry( Size, Size, 2, 2, 2, 2, OverlayId);
      donutView.setSkinParams( BgColor);
      donutView.setData(PieData, MaxCount);
      donutView.invalidate();

      // Draw view into bitmap
      Canvas mBitmapCanvas = new Canvas(mBackgroundImage);
      // The donut view is never added to a layout. Its pixels reach the screen only through this
      // bitmap.
      donutView.draw(mBitmapCanvas);

      // Create image view and set the drawable to the bitmap just created
      ImageView mImageView = new ImageView(this);
      mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      // An RGB_565 bitmap has no alpha channel, so the background colour only shows where the
      // bitmap does not cover the view.
      mImageView.setBackgroundColor(BgColor);  // for use if donut view image goes transparent

      mImageView.setImageBitmap(mBackgroundImage);

      LinearLayout AddDonutView = (LinearLayout)findViewById(R.id.donut_box);
      // Appends to donut_box, so each run of onCreate adds a new ImageView to the layout it has
      // just inflated.
      AddDonutView.addView(mImageView);

    }

}
