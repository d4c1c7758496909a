/*
 * Checks the screens that need no saved file: NewDonut's date checks and how it keeps dates across
 * recreation, ShowDonut's percentages, saying and chart pixels, ShowResults' figures in each unit,
 * and the help, about and privacy pages. Dates are picked as offsets from today, so the expected
 * figures follow from those offsets.
 */
package dorvotix.org.donut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/**
 * Native graphics mode gives the bitmap real pixels for the chart test to read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest extends ScreenTest {

	@Test
	public void newDonutRefusesBlankAndBackwardDatesAndAcceptsEqualOnes() {
		NewDonut screen = click(main(), R.id.new_but, NewDonut.class);
		// Accepting with neither date picked is refused before the dates are compared.
		click(screen, R.id.accept_but);
		assertEquals("One of the dates hasn't been chosen.", toast());

		pick(screen, R.id.start_pick_but, 0);
		pick(screen, R.id.end_pick_but, -1);
		assertEquals(date(0), text(screen, R.id.start_date));
		assertEquals(date(-1), text(screen, R.id.end_date));
		click(screen, R.id.accept_but);
		assertEquals("The end date is before the start date.", toast());
		assertNull(started());

		pick(screen, R.id.end_pick_but, 0);
		// Equal dates are accepted, and both are stored as M/D/YYYY under the Dates preferences.
		click(screen, R.id.accept_but, ShowDonut.class);
		assertEquals(date(0), screen.getSharedPreferences("Dates", 0).getString("StartDate", null));
		assertEquals(date(0), screen.getSharedPreferences("Dates", 0).getString("EndDate", null));
	}

	@Test
	public void showDonutDrawsTheChartPercentagesAndASaying() {
		// Sayings stay off unless the checkbox preference is set.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("checkbox", true).commit();
		ShowDonut show = newDonut(-10, 10);

		// Ten days done out of twenty gives 10 / 20 = 50.0%, and the saying is drawn from the
		// fortySixty array.
		assertEquals("50.0%", text(show, R.id.done_perc_out));
		assertEquals("50.0%", text(show, R.id.togo_perc_out));
		assertTrue(Arrays.asList(show.getResources().getStringArray(R.array.fortySixty))
				.contains(text(show, R.id.sayings)));

		LinearLayout box = (LinearLayout) show.findViewById(R.id.donut_box);
		// The chart is the bitmap of the image that is donut_box's first child. Around the centre
		// (104, 104), points 80 px to the right and left fall on the two slices, 45 px below falls
		// in the hole, and the centre itself is covered by the overlay drawn last.
		Bitmap chart = ((BitmapDrawable) ((ImageView) box.getChildAt(0)).getDrawable()).getBitmap();
		// Done is the first slice clockwise from the top, so it fills the right half here.
		assertColor(Color.rgb(25, 40, 244), chart.getPixel(104 + 80, 104));
		assertColor(Color.RED, chart.getPixel(104 - 80, 104));
		assertColor(Color.BLACK, chart.getPixel(104, 104 + 45)); // the hole
		assertColor(Color.rgb(128, 128, 128), chart.getPixel(104, 104)); // the overlay
	}

	@Test
	public void statisticsShowTotalDoneAndToGoInEveryUnit() {
		ShowResults stats = click(newDonut(-10, 10), R.id.show_stats_but, ShowResults.class);
		// The total is 20 days: 20 / 7 = 2.857 rounds to 2.86 weeks, and 20 / 365 = 0.055 gives
		// 0.05 years.
		assertEquals("20.00", text(stats, R.id.tot_day_out));
		assertEquals("2.86", text(stats, R.id.tot_week_out));
		assertEquals("0.66", text(stats, R.id.tot_mon_out));
		assertEquals("0.05", text(stats, R.id.tot_year_out));
		// The done and to-go figures end in a space that the totals lack. Ten days done gives 10 ×
		// 24 = 240 hours, × 60 = 14400 minutes and × 60 = 864000 seconds.
		assertEquals("0.33 ", text(stats, R.id.done_mon_out));
		assertEquals("1.43 ", text(stats, R.id.done_week_out));
		assertEquals("10.00 ", text(stats, R.id.done_day_out));
		assertEquals("240.00 ", text(stats, R.id.done_hour_out));
		assertEquals("14400.00 ", text(stats, R.id.done_min_out));
		assertEquals("864000.00 ", text(stats, R.id.done_sec_out));
		assertEquals("10.00 ", text(stats, R.id.togo_day_out));
		assertEquals("864000.00 ", text(stats, R.id.togo_sec_out));
	}

	@Test
	public void newDonutKeepsPickedDatesWhenRecreated() {
		ActivityController<NewDonut> screen = Robolectric.buildActivity(NewDonut.class).setup();
		pick(screen.get(), R.id.start_pick_but, -3);
		// Recreating keeps the picked start date, and the unpicked end stays empty.
		screen.recreate();
		assertEquals(date(-3), text(screen.get(), R.id.start_date));
		assertEquals("", text(screen.get(), R.id.end_date));
	}

	@Test
	public void aDonutOfTodayAloneHasOneDayToGoAndNoSayingWhenSayingsAreOff() {
		// Start and end both today count as one day, all of it still to go, and with sayings off
		// no saying is shown.
		ShowDonut show = newDonut(0, 0);
		assertEquals("0.0%", text(show, R.id.done_perc_out));
		assertEquals("100.0%", text(show, R.id.togo_perc_out));
		assertEquals("", text(show, R.id.sayings));
		ShowResults stats = click(show, R.id.show_stats_but, ShowResults.class);
		assertEquals("1.00", text(stats, R.id.tot_day_out));
		assertEquals("0.00 ", text(stats, R.id.done_day_out));
		assertEquals("1.00 ", text(stats, R.id.togo_day_out));
	}

	@Test
	public void aDonutNotYetStartedIsBelowZeroWithAnEarlySaying() {
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("checkbox", true).commit();
		// Start in 10 days and end in 30: of the 20-day total, done is -10 and to go is 30, so
		// -50.0% and 150.0%.
		ShowDonut show = newDonut(10, 30);
		assertEquals("-50.0%", text(show, R.id.done_perc_out));
		assertEquals("150.0%", text(show, R.id.togo_perc_out));
		assertTrue(Arrays.asList(show.getResources().getStringArray(R.array.lessTwenty))
				.contains(text(show, R.id.sayings)));
		ShowResults stats = click(show, R.id.show_stats_but, ShowResults.class);
		assertEquals("-10.00 ", text(stats, R.id.done_day_out));
		assertEquals("30.00 ", text(stats, R.id.togo_day_out));
	}

	@Test
	public void helpAboutAndPrivacyShowTheirTextAndAboutOpensTheWebPage() {
		Main main = main();
		Help help = click(main, R.id.help_but, Help.class);
		// shows walks the window's whole view tree looking for a text view equal to the page's
		// string.
		assertTrue(shows(help.getWindow().getDecorView(), help.getString(R.string.help_string)));
		Privacy privacy = click(main, R.id.privacy_but, Privacy.class);
		assertTrue(shows(privacy.getWindow().getDecorView(), privacy.getString(R.string.privacy_string)));
		About about = click(main, R.id.about_but, About.class);
		assertTrue(shows(about.getWindow().getDecorView(), about.getString(R.string.about_string)));

		click(about, R.id.web_but);
		Intent web = started();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(Uri.parse("http://dorvotix.org/"), web.getData());
	}

	/**
	 * Each channel may be off by up to 8, the step of a 5-bit channel, and a failure reports the
	 * actual pixel in hex.
	 */
	static void assertColor(int expected, int actual) {
		// The chart bitmap is RGB_565, which keeps 5 or 6 bits of each channel.
		assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 9
				&& Math.abs(Color.green(expected) - Color.green(actual)) < 9
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
	}
}
