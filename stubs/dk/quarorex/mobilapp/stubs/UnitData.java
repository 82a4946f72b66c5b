package dk.quarorex.mobilapp.stubs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in data: the users of the web service, their units and what each unit knows (its macros,
 * position and values), read from units.json beside this file. Every stand-in answers from it.
 */
public final class UnitData {
	private final JSONArray users;

	public UnitData() throws IOException, JSONException {
		InputStream in = UnitData.class.getResourceAsStream("units.json");
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		in.transferTo(bytes);
		in.close();
		users = new JSONObject(bytes.toString("UTF-8")).getJSONArray("users");
	}

	/** @return the user of that name, or null */
	public JSONObject user(String name) throws JSONException {
		for (int i = 0; i < users.length(); i++) {
			if (users.getJSONObject(i).getString("username").equals(name)) {
				return users.getJSONObject(i);
			}
		}
		return null;
	}

	public List<JSONObject> units() throws JSONException {
		List<JSONObject> units = new ArrayList<JSONObject>();
		for (int i = 0; i < users.length(); i++) {
			JSONArray own = users.getJSONObject(i).getJSONArray("units");
			for (int j = 0; j < own.length(); j++) {
				units.add(own.getJSONObject(j));
			}
		}
		return units;
	}

	/** @return the unit whose GSM number ends the given address (which may carry a "+"), or null */
	public JSONObject unitByNumber(String address) throws JSONException {
		for (JSONObject unit : units()) {
			if (address.endsWith(unit.getString("GSMnummer"))) {
				return unit;
			}
		}
		return null;
	}
}
