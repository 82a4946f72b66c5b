package dk.quarorex.mobilapp;

import java.util.Comparator;

final class UnitComparator implements Comparator {
	final AppSession session;

	UnitComparator(AppSession session) {
		this.session = session;
	}

	// Note: this comparator imposes orderings that are inconsistent with
	// equals.

	public final int compare(Object a, Object b) {
		Unit unitA = (Unit) a;
		Unit unitB = (Unit) b;

		// Ascending by unit id; equal ids compare as 0, whatever the other fields hold.
		return unitA.getUnitId() - unitB.getUnitId();
	}
}
