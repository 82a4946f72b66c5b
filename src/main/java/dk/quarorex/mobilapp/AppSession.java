/*
 * Holds app-wide session data in static fields: the unit list, a MacroType status and a reply
 * string. The static setters and getters, and a lazily created single instance, all share these
 * fields. resolveLoginStatus turns marker units from a fetched list into a status word, and
 * getSortedUnits orders the stored list by unit id.
 */
package dk.quarorex.mobilapp;

import dk.quarorex.mobilapp.util.MacroType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public final class AppSession {
	private static ArrayList units;
	private static MacroType status;
	private static AppSession instance = null;
	private static String reply = "";

	/**
	 * Constructs a session
	 */
	private AppSession() {
	}

	/**
	 * @return instance of existing AppSession, creates instance if necessary
	 */
	public static AppSession getInstance() {
		if (AppSession.instance == null) {
			AppSession.instance = new AppSession();
		}

		return AppSession.instance;
	}

	public static void setStatus(MacroType status) {
		AppSession.status = status;
	}

	public static void setReply(String reply) {
		AppSession.reply = reply;
	}

	/**
	 * Sets units (list) on AppSession (singleton object)
	 * 
	 * @param units
	 */
	public static void setUnits(ArrayList units) {
		AppSession.units = units;
	}

	/**
	 * The status is reassigned for every unit, so the last unit in the list decides it, and a null
	 * or empty list gives an empty string. Example: a list whose only unit is named and described
	 * no_user gives no_user, while a unit that does not match a marker in both fields gives
	 * login_successful.
	 */
	public static String resolveLoginStatus(ArrayList u) {
		String status = "";
		if (u != null) {
			Iterator iter = u.iterator();
			while (iter.hasNext()) {
				Unit unit = (Unit) iter.next();
				if (unit.getDescription().equals("no_units") && unit.getName().equals("no_units")) {
					status = "no_units";
				} else if (unit.getDescription().equals("no_user")
						&& unit.getName().equals("no_user")) {
					status = "no_user";
				} else if (unit.getDescription().equals("connection_error") && unit.getName().equals("connection_error")) {
					status = "connection_error"; 
				} else {
					status = "login_successful";
				}
			}
		}
		return status;
	}

	public static String getReply() {
		return AppSession.reply;
	}

	public static MacroType getStatus() {
		return AppSession.status;
	}

	/**
	 * @return a sorted list of units (based on unit_id)
	 */
	public ArrayList getSortedUnits() {
		if (AppSession.units != null) {
			// Sorts the shared list in place, so every later reader of the stored list sees this
			// order.
			Collections.sort(AppSession.units, new UnitComparator(this));
		}
		return AppSession.units;
	}
}
