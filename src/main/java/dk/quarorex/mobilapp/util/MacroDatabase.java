/*
 * Stores each unit's macro list, its location and up to five pictures, plus SMS macros and
 * locations per mobile number, in a local SQLite database run through SQLiteOpenHelper.
 * macro_table rows are found by unit name, user name and usually id. picture_table rows point at a
 * macro_table id through fk_unit_id, and sms_table rows are found by mobile number. Macro names
 * and codes are kept as "<>"-joined strings built by joinNames and joinValues and rebuilt by
 * splitEntries in getMacros. Most methods open the database, query and close it again, and many
 * report a SQLException only as false, -1 or null.
 */
package dk.quarorex.mobilapp.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.PhotoInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * Opret db + tables MACRO_TABLE, picture_table og SMS_TABLE
 *
 */
public class MacroDatabase extends SQLiteOpenHelper {
	
	/**
	 * Kept for onUpgrade, which uses the app's files directory to turn stored absolute picture
	 * paths into relative ones.
	 */
	private Context context;
	
	public MacroDatabase(Context context) {
		// Version 4: a fresh install runs onCreate, while an older database runs onUpgrade with
		// its old version number.
		super(context, "Unit_macro_table", null, 4);
		this.context = context;
	}
	
	
	/**
	 * Sletter billeder som hører til en enhed
	 * @param unit_name
	 */
	public final void deletePictures(String unit_name) {
		SQLiteDatabase db;
		Cursor cursor;
		try {
			db = getWritableDatabase();
			// Looks the unit up by name alone, so pictures are removed only when exactly one row
			// has that name; with two users sharing a unit name nothing is deleted. Only
			// picture_table rows go, and the image files stay on disk.
			cursor = db.rawQuery("SELECT id FROM MACRO_TABLE WHERE unit_name=?", new String[] { String.valueOf(unit_name) });
			cursor.moveToFirst();
			if (cursor.getCount() == 1) {
				int unit_id = cursor.getInt(cursor.getColumnIndex("id"));
				db.delete("picture_table", "fk_unit_id=" + unit_id, null);
			}
			cursor.close();
			db.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns one more than the highest sorting stored for the unit, for example 8 when sortings 3
	 * to 7 exist, or -1 if the query throws SQLException.
	 */
	private int getNextSorting(int unit_id) {
		SQLiteDatabase db;
		Cursor cursor;
		int sorting = -1;
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT MAX(sorting) as maxsorting FROM picture_table where fk_unit_id=" + unit_id, null);
			cursor.moveToFirst();
			if (cursor.getCount() == 1) {
				sorting = (cursor.getInt(cursor.getColumnIndex("maxsorting")) + 1);
			}
			cursor.close();
		} catch (SQLException e) {
			
		}
		return sorting;
	}
	
	// Makronavne gemmes som én streng adskilt af "<>"
	public static String joinNames(ArrayList<MacroItem> macros) {
		// Every name, the last included, is followed by the separator, so macros a and b give
		// "a<>b<>" and an empty list gives "".
		String names = "";
		for (MacroItem macro : macros) {
			names += macro.getName() + "<>";
		}
		return names;
	}
	
	/**
	 * Codes are laid out like joinNames, so the i-th code belongs to the i-th name by position
	 * alone.
	 */
	public static String joinValues(ArrayList<MacroItem> macros) {
		String values = "";
		for (MacroItem macro : macros) {
			values += macro.getCodes() + "<>";
		}
		return values;
	}
	
	private static ArrayList<MacroItem> splitEntries(String macroList, String realMacros) {
		ArrayList<MacroItem> macros = new ArrayList<MacroItem>();
		// String.split drops trailing empty parts, so the trailing "<>" from joinNames adds no
		// empty entry: "a<>b<>" gives two parts. The values keep theirs, so a last macro with an
		// empty value still has one.
		String[] macro_names = macroList.split("<>");
		String[] real_values = realMacros.split("<>", -1);
		// Items are paired by index and counted from the names, for example "a<>b<>" with "1<>2<>"
		// gives values ["1", "2", ""] and items (a, 1) and (b, 2).
		int length = macro_names.length;
		for (int i = 0; i < length; i++) {
			macros.add(new MacroItem(macro_names[i], 0, real_values[i]));
		}
		return macros;
	}
	
	/**
	 * Tilføjer et nyt billede til en enhed
	 * @param unit_name
	 * @param user_name
	 * @param pictureFilePath
	 * 
	 * Det maksimale antal billeder er fem, så hvis man 
	 * vil tilføje et nyt så slettes det ældste billede.
	 * 
	 */
	public final void addPicture(String unit_name, String user_name, String pictureFilePath, String dateCreated) {
		SQLiteDatabase db;
		Cursor cursor, cursor2;
		ContentValues cv;
		int picture_count;
		// Limit on pictures per unit; at the limit the oldest picture is replaced rather than a
		// row added.
		int max_pictures = 5;
		String sqlStr;
		try {
			db = getWritableDatabase();
			// Matches on unit and user; if several rows match, the first one's id is used.
			cursor = db.rawQuery("SELECT id FROM macro_table WHERE unit_name=? AND user_name=?",
					new String[] { String.valueOf(unit_name), String.valueOf(user_name) });
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				int unit_id = cursor.getInt(cursor.getColumnIndex("id"));
				cv = new ContentValues();
				sqlStr = "SELECT * FROM picture_table WHERE fk_unit_id='" + unit_id + "'";
				cursor2 = db.rawQuery(sqlStr, null);
				
				// Same value as unit_id, read again from the cursor.
				cv.put("fk_unit_id", cursor.getInt(cursor.getColumnIndex("id")));
				cv.put("picture_uri", pictureFilePath);
				cv.put("date_created", dateCreated);
				
				picture_count = cursor2.getCount();
				cursor2.close();
				
				// The first picture of a unit starts the sorting sequence at 1.
				if (picture_count == 0) {
					cv.put("sorting", 1);
					db.insert("picture_table", null, cv);
				} else if (picture_count > 0 && picture_count < max_pictures) {
					cv.put("sorting", getNextSorting(unit_id));
					db.insert("picture_table", null, cv);
				} else if (picture_count == max_pictures) {
					cv.put("sorting", getNextSorting(unit_id));
					cursor2 = db.rawQuery("SELECT * FROM picture_table WHERE fk_unit_id=" + unit_id + " ORDER BY sorting ASC LIMIT 1", null);
					cursor2.moveToFirst();
					if (cursor2.getCount() == 1) {
						int picture_id = cursor2.getInt(cursor2.getColumnIndex("id"));
						String imageUri = cursor2.getString(cursor2.getColumnIndex("picture_uri"));
						db.update("picture_table", cv, "id=" + picture_id, null);
						// The old file is deleted only after its row has been repointed at the new
						// picture.
						File file = new File(imageUri);
						file.delete();
					}
					cursor2.close();
				}
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			Log.e(MacroDatabase.class.getSimpleName(), e.getMessage());
		}
		
	}
	
	
	/**
	 * Inserts or updates the unit row and returns true whenever no SQLException is thrown,
	 * whatever insert or update returns.
	 */
	public final boolean saveMacro(int id, String unit_name, String user_name, String macro_list, String real_macros, String picture_uri) {
		
		SQLiteDatabase db;
		Cursor cursor;
		ContentValues cv;
		
		boolean bSuccess = false;
		try {
			db = getWritableDatabase();
			cursor = db.rawQuery("SELECT * FROM macro_table WHERE id='" + id + "' AND unit_name=? AND user_name=?"
					, new String[] { String.valueOf(unit_name), String.valueOf(user_name) });
			cv = new ContentValues();
			cv.put("id", id);
			cv.put("unit_name", unit_name);
			cv.put("user_name", user_name);
			cv.put("macro_list", macro_list);
			cv.put("real_macros", real_macros);
			cv.put("picture_uri", picture_uri);
			
			// With no row for this id, unit and user a new one is inserted; otherwise the update
			// matches on id alone.
			if (cursor.getCount() == 0) {
				db.insert("macro_table", null, cv);
			} else {
				db.update("macro_table", cv, "id=" + id, null);
			}
			
			cursor.close();
			db.close();
			bSuccess = true;
		} catch (SQLException e) {
			
		}
		
		return bSuccess;
	}
	
	/**
	 * Returns null when no single unit row matches or it has no pictures; otherwise returns one
	 * PhotoInfo per row, newest sorting first.
	 */
	public final PhotoInfo[] getPictures(int id, String unit_name, String user_name) {
		SQLiteDatabase db;
		Cursor cursor, cursor2;
		
		PhotoInfo[] info_array = null;
		int length = 0;
		int counter = 0;
		
		String selection;
		
		try {
			db = getReadableDatabase();
			selection = "SELECT * FROM macro_table WHERE unit_name=? AND user_name=?" +
						" AND id=" + id;
			cursor = db.rawQuery(selection, new String[] { String.valueOf(unit_name), String.valueOf(user_name) });
			cursor.moveToFirst();
			if (cursor.getCount() == 1) {
				selection = "SELECT * FROM picture_table WHERE fk_unit_id=" + cursor.getInt(cursor.getColumnIndex("id")) + " ORDER BY sorting DESC";
				cursor2 = db.rawQuery(selection, null);
				cursor2.moveToFirst();
				length = cursor2.getCount();
				if (length > 0) {
					// Sized from the cursor count, so the loop below fills every slot.
					info_array = new PhotoInfo[length];
					while (!cursor2.isAfterLast()) {
						String pictureUrl = cursor2.getString(cursor2.getColumnIndex("picture_uri"));
						String dateCreated = cursor2.getString(cursor2.getColumnIndex("date_created"));
						PhotoInfo info = new PhotoInfo(pictureUrl);
						info.setPhoto(dateCreated);
						info_array[counter] = info;
						cursor2.moveToNext();
						++counter;
					}
					cursor2.close();
				}
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			Log.e(MacroDatabase.class.getSimpleName(), e.getMessage());
		}
		
		return info_array;
	}
	
	/**
	 * Returns an empty list unless exactly one row matches. There is no try block, so any
	 * exception reaches the caller.
	 */
	public final ArrayList<MacroItem> getMacros(int id, String unit_name, String user_name) {
		
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor;
		ArrayList<MacroItem> macros = new ArrayList<MacroItem>();
		
		cursor = db.rawQuery("SELECT macro_list, real_macros FROM macro_table WHERE unit_name=? AND user_name=? AND id='" + id + "'",
				new String[] { String.valueOf(unit_name), String.valueOf(user_name) });
		cursor.moveToFirst();
		if (cursor.getCount() == 1) {
			String macroList = cursor.getString(cursor.getColumnIndex("macro_list"));
			String realValues = cursor.getString(cursor.getColumnIndex("real_macros"));
			macros = splitEntries(macroList, realValues); 
		}
		cursor.close();
		db.close();
		
		return macros;
	}
	
	/**
	 * Removes every row for the number, macros and location alike, and reports whether any row was
	 * deleted.
	 */
	public final boolean deleteSmsByNumber(String mobileNumber) {
		SQLiteDatabase db = getWritableDatabase();
		int count = db.delete("sms_table", "mobile_number=?", new String[] { String.valueOf(mobileNumber) });
		db.close();
		return count > 0;
	}
	
	public final boolean saveSmsLocation(String lattitude, String longitude, String mobileNumber) {
		boolean bSuccess = false;
		try {
			SQLiteDatabase db = getWritableDatabase();
			ContentValues cv = new ContentValues();
			cv.put("mobile_number", mobileNumber);
			cv.put("lattitude", lattitude);
			cv.put("longitude", longitude);
			// Only earlier location rows, the ones with both coordinates set, are removed first,
			// so macro rows stay and the number keeps a single location row for findSmsLocation.
			db.delete("sms_table", "mobile_number=? AND longitude NOT NULL AND lattitude NOT NULL",
					new String[] { String.valueOf(mobileNumber) });
			db.insert("sms_table", null, cv);
			db.close();
			bSuccess = true;
		} catch (SQLException e) {
			
		}
		
		return bSuccess;
	}
	
	/**
	 * Upserts the location on the unit and user row. On insert no id is given, and an update
	 * touches every row with that unit and user.
	 */
	public final boolean saveMacroLocation(String lattitude, String longitude, String unit_name, String user_name) {
		SQLiteDatabase db;
		Cursor cursor;
		ContentValues cv;
		boolean bSuccess = false;
		
		try {
			db = getWritableDatabase();
			String[] args = new String[] { String.valueOf(unit_name), String.valueOf(user_name) };
			cursor = db.rawQuery("SELECT * FROM macro_table WHERE unit_name=? AND user_name=?", args);
			cv = new ContentValues();
			cv.put("unit_name", unit_name);
			cv.put("user_name", user_name);
			cv.put("lattitude", lattitude);
			cv.put("longitude", longitude);
			if (cursor.getCount() == 0) {
				db.insert("macro_table", null, cv);
			} else {
				db.update("macro_table", cv, "unit_name=? AND user_name=?", args);
			}
			cursor.close();
			db.close();
			bSuccess = true;
		} catch (SQLException e) {
			
		}
		
		return bSuccess;
	}
	
	

	public final boolean saveSmsMacro(String macro, String macroName, String phoneNumber) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM sms_table", null);
		ContentValues cv = new ContentValues();
		cv.put("mobile_number", phoneNumber);
		cv.put("macro_name", macroName);
		cv.put("real_macro", macro);
		// Always adds a new row, so the same macro saved twice appears twice.
		// SQLiteDatabase.insert returns -1 on failure.
		long line = db.insert("sms_table", null, cv);
		cursor.close();
		db.close();
		return line != -1;
	}
	
	public final ArrayList<MacroItem> getSmsMacros(String mobile_number) {
		
		ArrayList<MacroItem> macroMap = new ArrayList<MacroItem>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM sms_table WHERE mobile_number=?", new String[] { String.valueOf(mobile_number) });
		cursor.moveToFirst();
		
		while (!cursor.isAfterLast()) {
			String macroName = cursor.getString(cursor.getColumnIndex("macro_name"));
			String realMacroValue = cursor.getString(cursor.getColumnIndex("real_macro"));
			MacroItem macro = new MacroItem(macroName, 0, realMacroValue);
			// Rows without a name or value are skipped, including the location-only rows written
			// by saveSmsLocation.
			if (macroName != null && realMacroValue != null) {
				macroMap.add(macro);
			}
			cursor.moveToNext();
		}
		
		cursor.close();
		db.close();
		
		return macroMap;
	}
	
	/**
	 * Returns null unless exactly one row matches and both coordinates are present, or if the
	 * query throws.
	 */
	public final GpsPosition findLocation(String unit_name, String user_name) {
		SQLiteDatabase db;
		Cursor cursor;
		
		GpsPosition location = null;
		
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT lattitude, longitude FROM macro_table WHERE unit_name=? AND user_name=?",
					new String[] { String.valueOf(unit_name), String.valueOf(user_name) });
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				// Columns are read by position, latitude first, matching the SELECT order.
				location = new GpsPosition(cursor.getString(0), cursor.getString(1));
				if (location.getLatitude() == null || location.getLongitude() == null) {
					location = null;
				}
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			location = null;
		}
		
		return location;
	}
	
	public final GpsPosition findSmsLocation(String mobile_number) {
		SQLiteDatabase db;
		Cursor cursor;
		
		GpsPosition location = null;
		
		try {
			db = getReadableDatabase();
			cursor = db.rawQuery("SELECT lattitude, longitude FROM sms_table WHERE mobile_number=? " +
					"AND longitude NOT NULL AND lattitude NOT NULL", new String[] { String.valueOf(mobile_number) });
			// The NOT NULL filter selects the location row only, and saveSmsLocation keeps at most
			// one per number.
			if (cursor.getCount() == 1) {
				cursor.moveToFirst();
				location = new GpsPosition(cursor.getString(0), cursor.getString(1));
				if (location.getLatitude() == null || location.getLongitude() == null) {
					location = null;
				}
			}
			cursor.close();
			db.close();
		} catch (SQLException e) {
			e.printStackTrace();
			location = null;
		}
		
		return location;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the version 4 schema in one step. SQLite table names ignore case, so MACRO_TABLE
		// and macro_table are the same table.
		String s = "CREATE TABLE MACRO_TABLE (id INTEGER, unit_name TEXT, user_name TEXT, macro_list TEXT, real_macros TEXT, picture_uri TEXT, longitude TEXT, lattitude TEXT, PRIMARY KEY(id, unit_name));";
		db.execSQL(s);
		// An INTEGER PRIMARY KEY id is filled in automatically, so addPicture inserts rows without
		// an id.
		s = "CREATE TABLE picture_table (id INTEGER PRIMARY KEY, fk_unit_id INTEGER, picture_uri TEXT, date_created TEXT, sorting INTEGER, FOREIGN KEY (fk_unit_id) REFERENCES macro_table(id))";
		db.execSQL(s);
		s = "CREATE TABLE SMS_TABLE (id INTEGER, mobile_number TEXT, macro_name TEXT, real_macro TEXT, longitude TEXT, lattitude TEXT, PRIMARY KEY(id, mobile_number));";
		db.execSQL(s);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String s = null;
		// Each step from the old version on runs: case 3 creates picture_table and SMS_TABLE, and
		// case 4 adds the location columns to both tables, where SMS_TABLE lacks them.
		switch (oldVersion + 1) {
		// Copies each unit's single picture_uri into picture_table with sorting 1 and the upgrade
		// time as its creation date. A failure here is logged and the upgrade carries on to case
		// 4.
		case 3:
			try {
				s = "CREATE TABLE picture_table (id INTEGER PRIMARY KEY, fk_unit_id INTEGER, picture_uri TEXT, date_created TEXT, sorting INTEGER, FOREIGN KEY (fk_unit_id) REFERENCES macro_table(id))";
				db.execSQL(s);
				Cursor cursor = db.rawQuery("SELECT * FROM macro_table", null);
				int picture_count = cursor.getCount();
				// Day-month-year with 24-hour time, the format stored in date_created.
				String dateCreated = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss").format(new Date());
				if (picture_count > 0) {
					cursor.moveToFirst();
					String pictureUri = null;
					String replace_uri = context.getFilesDir().toString() + "/";
					int unit_id = -1;
					// Flyt eksisterende billeder fra macro_table til picture_table som relative stier
					while (!cursor.isAfterLast()) {
						unit_id = cursor.getInt(cursor.getColumnIndex("id"));
						pictureUri = cursor.getString(cursor.getColumnIndex("picture_uri"));
						// Units with a blank picture path get no picture row.
						if (pictureUri.trim().length() > 0) {
							ContentValues cv = new ContentValues();
							cv.put("fk_unit_id", unit_id);
							// Strips the files directory prefix, so "<filesDir>/img.jpg" is stored
							// as "img.jpg".
							cv.put("picture_uri", pictureUri.replace(replace_uri, ""));
							cv.put("date_created", dateCreated);
							cv.put("sorting", 1);
							db.insert("picture_table", null, cv);
						}
						cursor.moveToNext();
					}
				}
				s = "CREATE TABLE SMS_TABLE (id INTEGER, mobile_number TEXT, macro_name TEXT, real_macro TEXT, longitude TEXT, lattitude TEXT, PRIMARY KEY(id, mobile_number));";
				db.execSQL(s);
			} catch (SQLException e) {
				Log.e(MacroDatabase.class.getSimpleName(), e.getMessage());
			}
			
		case 4:
			// These ALTERs sit outside any try, so a failure leaves onUpgrade with an exception,
			// which SQLiteOpenHelper rolls back, and the stored version stays unchanged.
			s = "ALTER TABLE MACRO_TABLE ADD COLUMN longitude TEXT;";
			db.execSQL(s);
			s = "ALTER TABLE MACRO_TABLE ADD COLUMN lattitude TEXT;";
			db.execSQL(s);
			// Coming from version 2, SMS_TABLE was just created with both columns, so these ALTERs
			// throw a duplicate-column error that is caught and logged here.
			try {
				s = "ALTER TABLE SMS_TABLE ADD COLUMN longitude TEXT;";
				db.execSQL(s);
				s = "ALTER TABLE SMS_TABLE ADD COLUMN lattitude TEXT;";
				db.execSQL(s);
			} catch (SQLException e) {
				Log.e(MacroDatabase.class.getSimpleName(), e.getMessage());
			}
			break;
			
		}
	}
	
}
