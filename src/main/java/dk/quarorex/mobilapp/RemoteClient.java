/*
 * Posts the username and password as a form to get_list.php under the base URL from the
 * mobilapp.service system property. It reads the response as ISO-8859-1 text and parses it as a
 * JSON array of units. A failed request adds a connection_error marker unit, while read and JSON
 * errors are swallowed and keep whatever units were already collected.
 */
package dk.quarorex.mobilapp;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RemoteClient {

	/**
	 * Returns null when the server sends the no_user marker row, and a list otherwise.
	 */
	public static ArrayList fetchUnits(String user, String pass) {
		ArrayList units = new ArrayList();
		ArrayList values = new ArrayList();
		InputStream is = null;

		values.add(new BasicNameValuePair("username", user));
		values.add(new BasicNameValuePair("password", pass));

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(
					System.getProperty("mobilapp.service", "https://service.example") + "/mobilapp/get_list.php");
			httpPost.setEntity(new UrlEncodedFormEntity(values));
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();
		} catch (Exception err) {
			// return objects even if no connection
			units.add(new Unit(0, 0, "connection_error", "connection_error",
					"connection_error", "connection_error"));
		}

		String data = "";
		// If the request failed, is is still null, so this block throws and data keeps its initial
		// value. Parsing then fails, and the list is returned holding only the connection_error
		// unit.
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();

			String line = "";
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();
			data = sb.toString();
		} catch (Exception err) {
			// do nothing
		}

		try {
			JSONArray jArray = new JSONArray(data);

			// Extract data from json and store into ArrayList as class
			// objects
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jObj = jArray.getJSONObject(i);
				int id = jObj.getInt("id");
				// The unit id that UnitComparator sorts by comes from the nr field, not the id
				// field.
				int unit_id = jObj.getInt("nr");
				String name = jObj.getString("bruger");
				String desc = jObj.getString("beskrivelse");
				String phone = jObj.getString("GSMnummer");
				String pwd = jObj.getString("password");

				// A marker row must carry the same word in name, description and phone. A no_units
				// row is added and ends the loop, while a no_user row drops every unit and returns
				// null.
				if (name.equals("no_units") && desc.equals("no_units")
						&& phone.equals("no_units")) {
					units.add(new Unit(id, unit_id, name, desc, phone, pwd));
					break;
				} else if (name.equals("no_user") && desc.equals("no_user")
						&& phone.equals("no_user")) {
					units = null;
					break;
				}

				units.add(new Unit(id, unit_id, name, desc, phone, pwd));
			}
		} catch (JSONException err) {
			// do nothing
		}

		return units;
	}

}
