/*
 * Drives the Configure screen from Main as a user would and checks its three entries: the storage
 * location, which moves saved donuts between internal and external storage, the sayings checkbox,
 * and the colour screen whose picks reach ShowDonut and ShowResults. Entries are pressed by list
 * position, so the tests rely on the order 0 storage, 1 checkbox, 2 colours.
 */
package dorvotix.org.donut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest extends ScreenTest {

	/** Main's options menu, Configure. */
	static Config configure(Main main) {
		// The click only queues the start of Config; idle runs it so that next finds its intent.
		shadowOf(main).clickMenuItem(main.CONFIGURE);
		idle();
		return next(Config.class);
	}

	/** Presses the entry at this position of a preference screen. */
	static void press(PreferenceActivity screen, int position) {
		ListView entries = screen.getListView();
		// The row is taken from the list's visible children and the position serves as both row
		// and id, so the entry must already be laid out.
		entries.performItemClick(entries.getChildAt(position), position, position);
		idle();
	}

	/** Picks the storage location from the fileloc entry's list. */
	static void store(Config config, int location) {
		press(config, 0);
		// The dialog lists internal first and external second: picking 1 stores "ext" under
		// fileloc, and picking 0 moves the donuts back.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(location);
		idle();
	}

	@Test
	public void configureMovesSavedDonutsBetweenStoragesAndSwitchesSayings() throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File internal = new File(app().getFilesDir(), "trip");
		File external = new File(app().getExternalFilesDir(null), "trip");
		// Written here with no trailing newline; after the move it reads back ending in one.
		Files.write(internal.toPath(), "Start:1/2/2020-End:3/4/2030".getBytes());
		Files.write(new File(app().getFilesDir(), "RecentDonut.txt").toPath(), "trip\n".getBytes());
		ActivityController<Main> main = Robolectric.buildActivity(Main.class).setup();
		Config config = configure(main.get());

		store(config, 1);
		assertEquals("ext", PreferenceManager.getDefaultSharedPreferences(app()).getString("fileloc", null));
		assertFalse(internal.exists());
		assertEquals("Start:1/2/2020-End:3/4/2030\n", new String(Files.readAllBytes(external.toPath())));
		main.pause().resume(); // back on Main, the recent donut is found where it now lies
		assertEquals("trip", text(main.get(), R.id.recent_text));

		// Choosing internal again reverses the move, so only the internal file is left.
		store(config, 0);
		assertTrue(internal.exists());
		assertFalse(external.exists());

		// The checkbox starts unset, so one press turns sayings on.
		press(config, 1);
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean("checkbox", false));
	}

	@Test
	public void externalStorageThatIsNotMountedIsRefusedAndNothingMoves() throws IOException {
		// External storage is not mounted here, so choosing it is refused and the internal donut
		// stays where it is.
		File internal = new File(app().getFilesDir(), "trip");
		Files.write(internal.toPath(), "Start:1/2/2020-End:3/4/2030".getBytes());
		store(configure(main()), 1);
		assertEquals("External storage not usable at present.  Donuts will not be copied from internal storage.  Please check it and try again.", toast());
		assertTrue(internal.exists());

		// Afterwards a new Main warns at start, warns again when a donut is opened by name, and
		// starts nothing.
		Main main = main();
		assertEquals("External storage not usable at present.  Please check it and try again.", toast());
		OpenExistDonut open = click(main, R.id.open_exist_but, OpenExistDonut.class);
		type(open, R.id.open_filename, "trip");
		click(open, R.id.okay_open_but);
		assertEquals("External storage not usable at present.  Please check it and try again.", toast());
		assertNull(started());
	}

	@Test
	public void colorsPickedInTheDialogPaintShowDonutAndStatistics() {
		// Entry 2 opens the Color screen, whose entries 0 and 2 hold the done and to-go colours,
		// as the asserts below show.
		press(configure(main()), 2);
		Color colors = next(Color.class);
		pickColor(colors, 0, 1 / 3f, 1, 0); // done: hue strip a third down (green), then the square's top right
		// The hue is left alone, because zero saturation and zero brightness give black whatever
		// the hue.
		pickColor(colors, 2, -1, 0, 1); // to go: the square's bottom left, black

		ShowDonut show = newDonut(-10, 10);
		assertEquals(0xFF00FF00, ((ColorDrawable) show.findViewById(R.id.done_perc_out).getBackground()).getColor());
		assertEquals(0xFF000000, ((ColorDrawable) show.findViewById(R.id.togo_perc_out).getBackground()).getColor());
		ShowResults stats = click(show, R.id.show_stats_but, ShowResults.class);
		assertEquals(0xFF00FF00, ((ColorDrawable) stats.findViewById(R.id.done_day_out).getBackground()).getColor());
	}

	/**
	 * Opens the picker at this position; touches the hue strip at hueY of its height unless hueY
	 * is negative, then drags across the square to (x, y), both fractions of the square; applies.
	 */
	static void pickColor(Color colors, int position, float hueY, float x, float y) {
		press(colors, position);
		Dialog dialog = ShadowDialog.getLatestDialog();
		ColorPickerView picker = (ColorPickerView) dialog.findViewById(R.id.color_picker_view);
		// Mirrors the picker's layout: the square takes five sixths of the width and the hue strip
		// takes the rest.
		float square = picker.getWidth() * 5 / 6f, height = picker.getHeight();
		// A touch at the last pixel column lands in the strip, where the hue is 360 times y over
		// the height, so a hueY of 1/3 gives 120 degrees, green.
		if (hueY >= 0)
			touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() - 1, hueY * height);
		// Down and move are handled alike, so the final move decides: saturation is x over the
		// square width and brightness is 1 minus y over the height. With x 1, the touch lies
		// exactly at the square's edge, which still counts as the square.
		touch(picker, MotionEvent.ACTION_DOWN, square / 2, height / 2);
		touch(picker, MotionEvent.ACTION_MOVE, x * square, y * height);
		// The picked-colour panel hands the colour to the preference's listener, stores it and
		// closes the dialog.
		dialog.findViewById(R.id.new_color_panel).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	static void touch(ColorPickerView picker, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		picker.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}
}
