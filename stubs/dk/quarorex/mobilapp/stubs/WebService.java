/*
 * Serves the four form endpoints from one context: handle decodes the body into a map, dispatches
 * on the path's ending, and writes the answer with status 200, or 404 for any other path.
 * Registered pictures are kept only in memory, in one list locked for every access, and keepNewest
 * sorts that list by date and removes a unit's oldest entries until five remain.
 */
package dk.quarorex.mobilapp.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the web service (get_list.php, add_picture.php, get_pictures.php,
 * delete_pictures.php): a small HTTP server on 127.0.0.1 that answers from units.json and from the
 * pictures registered with it. Form posts are read as ISO-8859-1, as the app sends them.
 */
public final class WebService {
	private static final int MAX_PICTURES = 5;
	private final UnitData data;
	private final HttpServer server;
	/** gsmnumber, username, pictureurl, date of each registered picture, oldest first */
	private final List<String[]> pictures = new ArrayList<String[]>();

	public WebService(UnitData data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/mobilapp/", this::handle);
		server.start();
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try {
			Map<String, String> form = form(exchange);
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/get_list.php")) {
				answer = list(form.get("username"), form.get("password"));
			} else if (path.endsWith("/add_picture.php")) {
				synchronized (pictures) {
					pictures.add(new String[] { form.get("gsmnumber"), form.get("username"), form.get("pictureurl"),
							form.get("date") });
				}
				answer = "200 - insert was ok";
			} else if (path.endsWith("/get_pictures.php")) {
				answer = pictures(form.get("gsmnumber"), form.get("username"));
			} else if (path.endsWith("/delete_pictures.php")) {
				keepNewest(form.get("gsmnumber"), form.get("username"));
				answer = "200 - delete was ok";
			} else {
				exchange.sendResponseHeaders(404, -1);
				exchange.close();
				return;
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		byte[] body = answer.getBytes("ISO-8859-1");
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=ISO-8859-1");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> form(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		exchange.getRequestBody().transferTo(bytes);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : bytes.toString("ISO-8859-1").split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				form.put(URLDecoder.decode(pair.substring(0, equals), "ISO-8859-1"),
						URLDecoder.decode(pair.substring(equals + 1), "ISO-8859-1"));
			}
		}
		return form;
	}

	private String list(String username, String password) throws JSONException {
		JSONObject user = data.user(username);
		JSONArray units = new JSONArray();
		if (user == null || !user.getString("password").equals(password)) {
			units.put(marker("no_user"));
		} else if (user.getJSONArray("units").length() == 0) {
			units.put(marker("no_units"));
		} else {
			JSONArray own = user.getJSONArray("units");
			for (int i = 0; i < own.length(); i++) {
				JSONObject unit = own.getJSONObject(i);
				JSONObject entry = new JSONObject();
				for (String key : new String[] { "id", "nr", "bruger", "beskrivelse", "GSMnummer", "password" }) {
					entry.put(key, unit.get(key));
				}
				units.put(entry);
			}
		}
		return units.toString();
	}

	private static JSONObject marker(String text) throws JSONException {
		return new JSONObject().put("id", 0).put("nr", 0).put("bruger", text).put("beskrivelse", text)
				.put("GSMnummer", text).put("password", "");
	}

	private String pictures(String gsmNumber, String username) throws JSONException {
		JSONArray list = new JSONArray();
		synchronized (pictures) {
			for (String[] picture : pictures) {
				if (picture[0].equals(gsmNumber) && picture[1].equals(username)) {
					list.put(new JSONObject().put("billede_navn", picture[2]).put("dato", picture[3]));
				}
			}
		}
		return list.length() == 0 ? "401 - no pictures found" : list.toString();
	}

	/** Keeps the unit's newest pictures, by date, as many as the app keeps. */
	private void keepNewest(String gsmNumber, String username) {
		synchronized (pictures) {
			pictures.sort(Comparator.comparing((String[] picture) -> picture[3]));
			int count = 0;
			for (String[] picture : pictures) {
				if (picture[0].equals(gsmNumber) && picture[1].equals(username)) {
					count++;
				}
			}
			for (Iterator<String[]> i = pictures.iterator(); i.hasNext() && count > MAX_PICTURES;) {
				String[] picture = i.next();
				if (picture[0].equals(gsmNumber) && picture[1].equals(username)) {
					i.remove();
					count--;
				}
			}
		}
	}
}
