/*
 * Checks the unit list screen under Robolectric: a logged-in user's units appear in the order
 * GATE2, ALARM5, PUMP7, and tapping a row starts UnitMacroList with that unit's fields as extras.
 * When only one unit is present, the list is skipped and that unit opens directly. A user who owns
 * no units gets an empty list.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.Unit;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnitListActivityTest extends AppRun {

	@Test
	public void unitsAreSortedByUnitIdAndATapOpensTheUnit() {
		UnitListActivity list = next(loginAs("anna", "anna2026"), UnitListActivity.class);
		// The logged-in user owns three units, so the adapter holds three rows.
		assertEquals(3, list.unitAdapter.getCount());
		String[] names = { "GATE2", "ALARM5", "PUMP7" };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((Unit) list.unitAdapter.getItem(i)).getName());
		}
		// Row 1 is ALARM5, the second name in the order asserted above, so the extras checked
		// below must be that unit's.
		clickRow(list, 1, R.id.unitButton);
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(UnitMacroList.class.getName(), intent.getComponent().getClassName());
		// The unit's name travels under the key "user", which UnitMacroList exposes as its user
		// field, as the next test reads it.
		assertEquals("ALARM5", intent.getStringExtra("user"));
		assertEquals("4520000005", intent.getStringExtra("phoneNumber"));
		assertEquals("99", intent.getStringExtra("password"));
		assertEquals(23, intent.getIntExtra("id", 0));
	}

	@Test
	public void oneUnitOpensDirectly() {
		// Filling AppSession directly and starting the activity with the "units" extra puts
		// exactly one unit in the list without going through a login.
		ArrayList units = new ArrayList();
		units.add(new Unit(22, 2, "GATE2", "Yard gate", "4520000002", ""));
		AppSession.setUnits(units);
		UnitListActivity list = Robolectric
				.buildActivity(UnitListActivity.class, new Intent().putExtra("units", true)).setup().get();
		// With a single unit, the list finishes at once and goes straight on to that unit's macro
		// list.
		assertTrue(list.isFinishing());
		assertEquals("GATE2", next(list, UnitMacroList.class).user);
	}

	@Test
	public void userWithoutUnitsGetsAnEmptyList() {
		UnitListActivity list = next(loginAs("bo", "bo2026"), UnitListActivity.class);
		// This user owns no units, so the adapter is empty rather than the screen being skipped.
		assertEquals(0, list.unitAdapter.getCount());
	}
}
