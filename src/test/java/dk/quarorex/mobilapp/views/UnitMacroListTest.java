/*
 * Drives a unit's macro screen end to end. fetchedPump logs in, opens PUMP7 and taps the
 * empty-list button to fetch its six macros. The tests then send single macros with send, read
 * each row's result with status, and check the reply text, the saved position and the fetched
 * pictures. The helpers look rows up by macro name rather than by position, and status gives -1
 * for a name that is not in the list.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.PhotoInfo;
import dk.quarorex.mobilapp.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UnitMacroListTest extends AppRun {
	private static final String[] NAMES = { "START", "WHERE", "TEMP", "LEVELS", "PHOTO", "RESET" };

	/** Logs in, opens PUMP7 from the unit list and fetches its macro list. */
	private UnitMacroList fetchedPump() {
		UnitListActivity list = next(loginAs("anna", "anna2026"), UnitListActivity.class);
		// Row 2 is PUMP7, the third unit in the list's order.
		clickRow(list, 2, R.id.unitButton);
		UnitMacroList unit = next(list, UnitMacroList.class);
		// Before any fetch the macro list is empty, so the empty-status button shows; its click
		// starts the fetch, and the list is read only after finishTasks.
		assertEquals(View.VISIBLE, unit.emptyStatusButton.getVisibility());
		unit.emptyStatusButton.performClick();
		finishTasks();
		return unit;
	}

	private static String names(UnitMacroList unit) {
		StringBuilder names = new StringBuilder();
		for (Object macro : unit.macros) {
			names.append(((MacroItem) macro).getName()).append(' ');
		}
		// trim drops the space after the last name, so the six names become "START WHERE TEMP
		// LEVELS PHOTO RESET".
		return names.toString().trim();
	}

	private void send(UnitMacroList unit, String name) {
		for (int i = 0; i < unit.macros.size(); i++) {
			if (((MacroItem) unit.macros.get(i)).getName().equals(name)) {
				// Every row whose name matches is clicked; if none matches, nothing is sent,
				// though finishTasks still runs.
				clickRow(unit, i, R.id.macroButton);
			}
		}
		finishTasks();
	}

	private static int status(UnitMacroList unit, String name) {
		for (Object macro : unit.macros) {
			if (((MacroItem) macro).getName().equals(name)) {
				return ((MacroItem) macro).getStatus();
			}
		}
		// -1 stands for a name not in the list, so it can never equal the 101 or 103 that the
		// tests expect.
		return -1;
	}

	@Test
	public void fetchedMacroListIsShownSavedAndShownAgain() {
		UnitMacroList unit = fetchedPump();
		assertEquals(String.join(" ", NAMES), names(unit));
		assertEquals(View.VISIBLE, unit.fetchMacroButton.getVisibility());
		assertEquals(View.GONE, unit.emptyStatusButton.getVisibility());

		// A second activity built from the same intent must show the list without a new fetch,
		// which the hidden empty-status button confirms.
		UnitMacroList again = Robolectric.buildActivity(UnitMacroList.class, unit.getIntent()).setup().get();
		assertEquals(String.join(" ", NAMES), names(again));
		// PHOTO, at index 4, keeps its picture type <PB> after the list is saved and read back.
		assertEquals("<PB>", ((MacroItem) again.macros.get(4)).getType());
		assertEquals(View.GONE, again.emptyStatusButton.getVisibility());
	}

	@Test
	public void sentMacroTurnsItsRowGreenOrRedAndShowsTheReply() {
		UnitMacroList unit = fetchedPump();
		send(unit, "START");
		// 101 is the status an answered macro gets; 103, checked below, is the status of one the
		// unit does not know.
		assertEquals(101, status(unit, "START"));
		send(unit, "TEMP");
		assertEquals(101, status(unit, "TEMP"));
		assertEquals("21.5", unit.receiptView.getText().toString());
		assertEquals(View.VISIBLE, unit.receiptView.getVisibility());

		// The unit has forgotten a macro that the saved list still holds
		unit.dataSource.saveMacro(21, "4520000007", "PUMP7", "START<>GONE<>", "<I><>I<>", "");
		// The rebuilt activity reads the overwritten saved list, in which GONE now appears next to
		// START.
		unit = Robolectric.buildActivity(UnitMacroList.class, unit.getIntent()).setup().get();
		send(unit, "GONE");
		assertEquals(103, status(unit, "GONE"));
	}

	@Test
	public void positionReplyIsSavedAndOpensTheMap() {
		UnitMacroList unit = fetchedPump();
		send(unit, "WHERE");
		assertEquals(101, status(unit, "WHERE"));
		// A position reply shows the map button and is stored as latitude and longitude strings
		// for this unit's number and name.
		assertEquals(View.VISIBLE, unit.showMapButton.getVisibility());
		GpsPosition position = unit.dataSource.findLocation("4520000007", "PUMP7");
		assertEquals("55.675", position.getLatitude());
		assertEquals("12.5", position.getLongitude());
		// Maps is not installed here, so the map opens as the dialog that offers it
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void pictureMacroBringsPicturesAndOpensTheGallery() {
		UnitMacroList unit = fetchedPump();
		send(unit, "PHOTO");
		assertEquals(101, status(unit, "PHOTO"));
		assertEquals(View.VISIBLE, unit.showPictureButton.getVisibility());
		PictureGalleryActivity gallery = next(unit, PictureGalleryActivity.class);
		assertEquals(2, gallery.adapter.getCount());
		PhotoInfo[] pictures = unit.dataSource.getPictures(21, "4520000007", "PUMP7");
		assertEquals(2, pictures.length);
		for (PhotoInfo picture : pictures) {
			// Each picture name starts with the unit's name and number, and the file it names must
			// exist, non-empty, in the app's files folder.
			assertTrue(picture.getUnit().startsWith("PUMP7_4520000007_"));
			assertTrue(new File(unit.getFilesDir(), picture.getUnit()).length() > 0);
		}
		assertNotNull(gallery.adapter.getBitmap(0));
	}
}
