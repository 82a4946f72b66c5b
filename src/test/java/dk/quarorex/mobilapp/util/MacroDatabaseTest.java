/*
 * Checks MacroDatabase's storage: pictures per unit capped at five, location kept in the unit's
 * row, macro names and codes round-tripped, old schemas upgraded, and SMS macros and location kept
 * per number.
 */
package dk.quarorex.mobilapp.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.PhotoInfo;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MacroDatabaseTest {
	/**
	 * Each test gets a new Robolectric application and so an empty database.
	 */
	private final MacroDatabase db = new MacroDatabase(RuntimeEnvironment.getApplication());

	@Test
	public void aUnitKeepsFivePicturesTheOldestGivingWay() {
		// The unit row is saved first, since pictures and locations are found by the unit's number
		// and user.
		db.saveMacro(21, "4520000007", "PUMP7", "PHOTO<>", "<PB><>", "");
		for (int n = 1; n <= 6; n++) {
			db.addPicture("4520000007", "PUMP7", "P" + n + ".JPG", "2026-12-0" + n);
		}
		// Newest first: of six pictures P6 is at 0, P2 at 4, and P1 has been dropped.
		PhotoInfo[] pictures = db.getPictures(21, "4520000007", "PUMP7");
		assertEquals(5, pictures.length);
		assertEquals("P6.JPG", pictures[0].getUnit());
		assertEquals("P2.JPG", pictures[4].getUnit());
		db.deletePictures("4520000007");
		// With no pictures getPictures returns null, not an empty array.
		assertNull(db.getPictures(21, "4520000007", "PUMP7"));
	}

	@Test
	public void locationIsUpdatedInTheUnitsRowAndKeepsItsMacros() {
		// Names are joined by <> and codes are each wrapped in <> before the separator.
		db.saveMacro(21, "4520000007", "PUMP7", "START<>WHERE<>", "<I><><OG><>", "");
		db.saveMacroLocation("55.1", "12.1", "4520000007", "PUMP7");
		// The second location replaces the first, as both go into the unit's row.
		db.saveMacroLocation("55.675", "12.5", "4520000007", "PUMP7");
		GpsPosition location = db.findLocation("4520000007", "PUMP7");
		assertEquals("55.675", location.getLatitude());
		assertEquals("12.5", location.getLongitude());
		ArrayList<MacroItem> macros = db.getMacros(21, "4520000007", "PUMP7");
		assertEquals("WHERE", macros.get(1).getName());
		assertEquals("<OG>", macros.get(1).getCodes());
		// A unit never saved has no location.
		assertNull(db.findLocation("4520000002", "GATE2"));
	}

	@Test
	public void aLastMacroWithNoCodesIsReadBack() {
		ArrayList<MacroItem> saved = new ArrayList<MacroItem>();
		saved.add(new MacroItem("START", 0, "<I>"));
		saved.add(new MacroItem("STOP", 0, ""));
		// joinNames and joinValues must round-trip an empty last code without losing the macro.
		db.saveMacro(21, "4520000007", "PUMP7", MacroDatabase.joinNames(saved), MacroDatabase.joinValues(saved), "");
		ArrayList<MacroItem> macros = db.getMacros(21, "4520000007", "PUMP7");
		assertEquals(2, macros.size());
		assertEquals("", macros.get(1).getCodes());
	}

	@Test
	public void databasesOfVersionTwoAndThreeAreUpgraded() {
		Context context = RuntimeEnvironment.getApplication();
		for (int version = 2; version <= 3; version++) {
			// Each pass starts from a database file built by hand, as an older version left it.
			context.deleteDatabase("Unit_macro_table");
			SQLiteDatabase old = context.openOrCreateDatabase("Unit_macro_table", 0, null);
			old.execSQL("CREATE TABLE MACRO_TABLE (id INTEGER, unit_name TEXT, user_name TEXT, macro_list TEXT,"
					+ " real_macros TEXT, picture_uri TEXT, PRIMARY KEY(id, unit_name))");
			// Version 2 kept the picture as a full path in MACRO_TABLE.
			old.execSQL("INSERT INTO MACRO_TABLE VALUES (21, '4520000007', 'PUMP7', 'START<>', '<I><>', ?)",
					new Object[] { context.getFilesDir() + "/P1.JPG" });
			if (version == 3) {
				// As the upgrade to version 3 left it
				old.execSQL("CREATE TABLE picture_table (id INTEGER PRIMARY KEY, fk_unit_id INTEGER, picture_uri TEXT,"
						+ " date_created TEXT, sorting INTEGER)");
				old.execSQL("INSERT INTO picture_table (fk_unit_id, picture_uri, sorting) VALUES (21, 'P1.JPG', 1)");
				old.execSQL("CREATE TABLE SMS_TABLE (id INTEGER, mobile_number TEXT, macro_name TEXT, real_macro TEXT,"
						+ " longitude TEXT, lattitude TEXT, PRIMARY KEY(id, mobile_number))");
			}
			// Setting the old version makes the next MacroDatabase open run its upgrade.
			old.setVersion(version);
			old.close();

			MacroDatabase upgraded = new MacroDatabase(context);
			// After either upgrade the picture is found by its bare file name.
			assertEquals("P1.JPG", upgraded.getPictures(21, "4520000007", "PUMP7")[0].getUnit());
			// The location and SMS calls prove the upgraded tables have the columns they need.
			upgraded.saveMacroLocation("55.675", "12.5", "4520000007", "PUMP7");
			assertEquals("12.5", upgraded.findLocation("4520000007", "PUMP7").getLongitude());
			upgraded.saveSmsLocation("55.675", "12.5", "4520000002");
			assertEquals("12.5", upgraded.findSmsLocation("4520000002").getLongitude());
		}
	}

	@Test
	public void smsMacrosAndTheLocationRowStayApart() {
		db.saveSmsMacro("I", "START", "4520000007");
		db.saveSmsMacro("OG", "WHERE", "4520000007");
		db.saveSmsMacro("I", "OPEN", "4520000002");
		db.saveSmsLocation("55.1", "12.1", "4520000007");
		db.saveSmsLocation("55.675", "12.5", "4520000007");
		// Two macros for this number; the location row is not counted as a macro.
		assertEquals(2, db.getSmsMacros("4520000007").size());
		assertEquals("55.675", db.findSmsLocation("4520000007").getLatitude());
		assertNull(db.findSmsLocation("4520000002"));
		// Deleting by number removes that number's macros and location and leaves other numbers
		// alone.
		db.deleteSmsByNumber("4520000007");
		assertEquals(0, db.getSmsMacros("4520000007").size());
		assertNull(db.findSmsLocation("4520000007"));
		assertEquals(1, db.getSmsMacros("4520000002").size());
	}
}
