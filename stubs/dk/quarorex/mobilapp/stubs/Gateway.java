package dk.quarorex.mobilapp.stubs;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the gateway and the units it commands (devices that can't be had here). A unit
 * answers a command ("password command", the password left out when the unit has none) from its
 * data in units.json, one line per code of the macro; the same lines go back by FTP reply file or
 * by SMS. On the FTP exchange server, an "A" file landing in /WAKEUP/ makes the gateway read the
 * unit's "U" file and leave its "I" reply file, or its "J" pictures for a PB macro.
 */
public final class Gateway {
	private final UnitData data;
	private final File root;

	public Gateway(UnitData data, File root) {
		this.data = data;
		this.root = root;
	}

	/** The unit's reply lines to a command; a PB macro's answer is pictures, not lines. */
	public static List<String> answer(JSONObject unit, String text) throws JSONException {
		List<String> lines = new ArrayList<String>();
		String password = unit.getString("password");
		String command = text.trim();
		if (password.length() > 0) {
			if (!command.startsWith(password + " ")) {
				lines.add("??>> " + command.substring(command.indexOf(' ') + 1));
				return lines;
			}
			command = command.substring(password.length() + 1).trim();
		}
		JSONArray macros = unit.getJSONArray("macros");
		String codes = null;
		for (int i = 0; i < macros.length(); i++) {
			JSONObject macro = macros.getJSONObject(i);
			if (command.equals("PR M")) {
				lines.add("OK>> PR M " + macro.getString("name") + " <" + macro.getString("codes") + ">");
			} else if (command.equals(macro.getString("name"))) {
				codes = macro.getString("codes");
			}
		}
		if (command.equals("PR M")) {
			return lines;
		}
		if (codes == null) {
			lines.add("??>> " + command);
			return lines;
		}
		for (String code : codes.split(";")) {
			code = code.trim();
			if (code.equals("I")) {
				lines.add("OK>> " + command);
			} else if (code.equals("OG")) {
				lines.add("OK>> OG " + unit.getString("position"));
			} else if (code.equals("V1 R") || code.equals("V2 R")) {
				lines.add("OK>> " + code + " " + unit.getString(code.substring(0, 2)));
			} else if (code.equals("MR")) {
				lines.add("OK>> MR " + command);
			}
		}
		return lines;
	}

	/** Runs when A<number> has landed in /WAKEUP/. */
	void wakeUp(String number) throws IOException, JSONException {
		JSONObject unit = data.unitByNumber(number);
		if (unit == null) {
			return;
		}
		File folder = new File(root, "EXCHANGE/" + unit.getString("bruger"));
		File update = new File(folder, "U" + number);
		String text = new String(Files.readAllBytes(update.toPath()), StandardCharsets.ISO_8859_1);
		update.delete();
		new File(root, "WAKEUP/A" + number).delete();
		List<String> lines = answer(unit, text);
		if (lines.isEmpty()) {
			long now = System.currentTimeMillis();
			Color[] colors = { Color.ORANGE, Color.BLUE };
			for (int n = 1; n <= colors.length; n++) {
				BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
				java.awt.Graphics g = image.getGraphics();
				g.setColor(colors[n - 1]);
				g.fillRect(0, 0, 64, 48);
				File part = new File(folder, "picture.part");
				ImageIO.write(image, "jpg", part);
				// A minute apart, so that each picture gets its own name from its date
				part.setLastModified(now - (colors.length - n) * 60000L);
				Files.move(part.toPath(), new File(folder, "J" + number + "_" + n + ".JPG").toPath(),
						StandardCopyOption.ATOMIC_MOVE);
			}
		} else {
			File part = new File(folder, "reply.part");
			Files.write(part.toPath(), String.join("\r\n", lines).getBytes(StandardCharsets.ISO_8859_1));
			Files.move(part.toPath(), new File(folder, "I" + number).toPath(), StandardCopyOption.ATOMIC_MOVE);
		}
	}
}
