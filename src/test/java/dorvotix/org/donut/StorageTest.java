/*
 * Runs every saved-donut job twice, once on internal and once on external storage, through the
 * parameter and a set-up that mounts external storage and sets fileloc to ext. The helpers read
 * and write the app's files directly in the matching directory. That lets a test seed donuts, the
 * DonutList.txt name list and RecentDonut.txt before a screen opens, and check them afterwards.
 * Covers Main's recent line, saving with an overwrite prompt, opening and deleting by name, the
 * donut list and the recent button.
 */
package dorvotix.org.donut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/** The jobs that read or write saved donuts, each on internal and on external storage. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class StorageTest extends ScreenTest {

	@ParameterizedRobolectricTestRunner.Parameters(name = "external={0}")
	public static List<Object[]> storages() {
		// One array per run, whose only element becomes the constructor's external flag.
		return Arrays.asList(new Object[] {false}, new Object[] {true});
	}

	final boolean external;

	public StorageTest(boolean external) {
		this.external = external;
	}

	@Before
	public void chooseStorage() {
		// The internal run leaves fileloc unset, and the app's files then lie in getFilesDir.
		if (external) {
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putString("fileloc", "ext").commit();
		}
	}

	File file(String name) {
		return new File(external ? app().getExternalFilesDir(null) : app().getFilesDir(), name);
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}

	void write(String name, String text) throws IOException {
		Files.write(file(name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Two saved donuts, trip the recent one. */
	void saveTwo() throws IOException {
		// A donut file is one line, Start:M/D/YYYY-End:M/D/YYYY; DonutList.txt holds one name per
		// line and RecentDonut.txt holds the recent name.
		write("trip", "Start:1/2/2020-End:3/4/2030");
		write("other", "Start:5/6/2021-End:7/8/2031");
		write("DonutList.txt", "trip\nother\n");
		write("RecentDonut.txt", "trip\n");
	}

	@Test
	public void mainShowsItsButtonsAndTheLastLineOfTheRecentFile() throws IOException {
		Main main = main();
		for (int button : new int[] {R.id.recent_but, R.id.new_but, R.id.open_exist_but, R.id.help_but, R.id.about_but, R.id.privacy_but})
			assertEquals(View.VISIBLE, main.findViewById(button).getVisibility());
		// With no recent file, Main shows the placeholder <None>.
		assertEquals("<None>", text(main, R.id.recent_text));

		// When the recent file holds two lines, Main shows the last.
		write("RecentDonut.txt", "older\ntrip\n");
		assertEquals("trip", text(main(), R.id.recent_text));
	}

	@Test
	public void saveRefusesBadNamesThenSavesAndAsksBeforeOverwriting() throws IOException {
		ShowDonut show = newDonut(-10, 10);
		SaveDonut save = click(show, R.id.save_but, SaveDonut.class);
		// A blank name, then one with a slash, is refused with a toast.
		click(save, R.id.okay_save_but);
		assertEquals("Donut name is blank.", toast());
		type(save, R.id.save_filename, "a/b");
		click(save, R.id.okay_save_but);
		assertEquals("Donut name can NOT contain the character '/'", toast());

		type(save, R.id.save_filename, "trip");
		click(save, R.id.okay_save_but);
		// The donut is saved with no trailing newline, while the list and recent files end each
		// name with one.
		String saved = "Start:" + date(-10) + "-End:" + date(10);
		assertEquals(saved, read("trip"));
		assertEquals("trip\n", read("DonutList.txt"));
		assertEquals("trip\n", read("RecentDonut.txt"));
		assertTrue(save.isFinishing());

		// Changes trip so that a later overwrite can be seen.
		write("trip", "Start:1/2/2020-End:3/4/2030");
		SaveDonut again = click(show, R.id.save_but, SaveDonut.class);
		type(again, R.id.save_filename, "trip");
		click(again, R.id.okay_save_but);
		// Answering No keeps the old file and leaves the screen open for another try.
		assertEquals("File already exists.  Overwrite?", shadowOf(answer(false)).getMessage());
		assertEquals("Start:1/2/2020-End:3/4/2030", read("trip"));
		assertFalse(again.isFinishing());
		click(again, R.id.okay_save_but);
		answer(true);
		assertEquals(saved, read("trip"));
		// Overwriting keeps a single list line for trip.
		assertEquals("trip\n", read("DonutList.txt"));
		assertTrue(again.isFinishing());
	}

	@Test
	public void openByNameRefusesBlankSlashAndMissingNamesThenOpens() throws IOException {
		saveTwo();
		OpenExistDonut open = click(main(), R.id.open_exist_but, OpenExistDonut.class);
		String[][] refused = {{"", "Donut name is blank."}, {"a/b", "Donut name can NOT contain the character '/'"},
				{"gone", "File open error. Try again."}, {"DonutList.txt", "File open error. Try again."}};
		for (String[] name : refused) {
			type(open, R.id.open_filename, name[0]);
			click(open, R.id.okay_open_but);
			assertEquals(name[1], toast());
			assertNull(started());
		}

		type(open, R.id.open_filename, "other");
		ShowDonut show = click(open, R.id.okay_open_but, ShowDonut.class);
		// Stored dates are shown as short month, day and year: 5/6/2021 reads May 6 2021.
		assertEquals("May 6 2021", text(show, R.id.start_date_out));
		assertEquals("Jul 8 2031", text(show, R.id.end_date_out));
		// Opening rewrites the recent file to hold the opened name alone.
		assertEquals("other\n", read("RecentDonut.txt"));
	}

	@Test
	public void deleteByNameAsksFirstAndRemovesFileListLineAndRecent() throws IOException {
		saveTwo();
		OpenExistDonut open = click(main(), R.id.open_exist_but, OpenExistDonut.class);
		type(open, R.id.open_filename, "gone");
		click(open, R.id.okay_del_but);
		assertEquals("Donut does not exist. Try again.", toast());

		type(open, R.id.open_filename, "trip");
		click(open, R.id.okay_del_but);
		answer(false);
		assertTrue(file("trip").exists());
		click(open, R.id.okay_del_but);
		// Yes removes the file and its line in the list. Because trip was the recent donut, the
		// recent file goes as well and Main falls back to <None>.
		answer(true);
		assertEquals("Donut deleted.", toast());
		assertFalse(file("trip").exists());
		assertEquals("other\n", read("DonutList.txt"));
		assertFalse(file("RecentDonut.txt").exists());
		assertEquals("<None>", text(main(), R.id.recent_text));
	}

	@Test
	public void donutListOpensAClickedDonutAndDeletesOnLongPress() throws IOException {
		OpenExistDonut none = click(main(), R.id.open_exist_but, OpenExistDonut.class);
		// With no list file, the list screen still opens, empty, and shows a warning.
		assertEquals(0, click(none, R.id.donut_list_but, DonutList.class).getListView().getAdapter().getCount());
		assertEquals("File open error.\nPerhaps you have not saved a donut yet?", toast());

		saveTwo();
		OpenExistDonut open = click(main(), R.id.open_exist_but, OpenExistDonut.class);
		DonutList list = click(open, R.id.donut_list_but, DonutList.class);
		ListView rows = list.getListView();
		assertEquals(2, rows.getAdapter().getCount());

		// Row 1 is other, the second line of DonutList.txt, so rows follow the file's order.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		ShowDonut show = next(ShowDonut.class);
		assertEquals("May 6 2021", text(show, R.id.start_date_out));
		assertEquals("other\n", read("RecentDonut.txt"));

		// A long press opens a menu whose first item deletes after the same Yes/No question, and
		// the list shrinks at once.
		rows.getChildAt(0).performLongClick();
		idle();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(menu).clickOnItem(0);
		idle();
		answer(true);
		assertFalse(file("trip").exists());
		assertEquals("other\n", read("DonutList.txt"));
		assertEquals(1, list.getListView().getAdapter().getCount());
	}

	@Test
	public void recentOpensTheRecentDonutOrSaysThereIsNone() throws IOException {
		// With no recent file, the button only shows a toast and starts nothing.
		click(main(), R.id.recent_but);
		assertEquals("No recent donut to be opened.", toast());
		assertNull(started());

		saveTwo();
		// With trip as the recent donut, the button opens it, and 1/2/2020 shows as Jan 2 2020.
		ShowDonut show = click(main(), R.id.recent_but, ShowDonut.class);
		assertEquals("Jan 2 2020", text(show, R.id.start_date_out));
		assertEquals("Mar 4 2030", text(show, R.id.end_date_out));
	}
}
