package dorvotix.org.donut;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** What a user does on the screens: start the app, press, type, pick dates, answer dialogs. */
abstract class ScreenTest {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app as its launcher starts it. */
	static Main main() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	/** The next intent the app started, or null when it started none. */
	static Intent started() {
		return shadowOf(app()).getNextStartedActivity();
	}

	/** Opens the screen that the app has just started, which must be the given one. */
	static <T extends Activity> T next(Class<T> screen) {
		Intent intent = started();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	static <T extends Activity> T click(Activity screen, int id, Class<T> opened) {
		click(screen, id);
		return next(opened);
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Answers the open Yes/No dialog. */
	static AlertDialog answer(boolean yes) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		return dialog;
	}

	static Calendar day(int daysFromToday) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, daysFromToday);
		return day;
	}

	/** A date as the pickers write it, M/D/YYYY. */
	static String date(int daysFromToday) {
		Calendar day = day(daysFromToday);
		return (day.get(Calendar.MONTH) + 1) + "/" + day.get(Calendar.DATE) + "/" + day.get(Calendar.YEAR);
	}

	/** Presses a Pick button and sets the date in its dialog. */
	static void pick(Activity newDonut, int pickButton, int daysFromToday) {
		click(newDonut, pickButton);
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar day = day(daysFromToday);
		dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DATE));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Main, New, both dates picked, Accept. */
	static ShowDonut newDonut(int startDays, int endDays) {
		NewDonut screen = click(main(), R.id.new_but, NewDonut.class);
		pick(screen, R.id.start_pick_but, startDays);
		pick(screen, R.id.end_pick_but, endDays);
		return click(screen, R.id.accept_but, ShowDonut.class);
	}

	/** Whether the screen shows a text view holding this text. */
	static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return ((TextView) view).getText().toString().equals(text);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (shows(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}
}
