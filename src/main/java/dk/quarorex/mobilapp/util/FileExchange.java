/*
 * Exchanges command files with a remote unit over FTP and turns the reply into a list of MacroItem
 * results. exchange is the entry point: it connects, clears old remote files, writes and uploads a
 * "U" data file and an empty "A" file, then waitForReply polls the exchange folder until a file
 * with the expected prefix appears. Text replies are downloaded and passed to parseReply. Picture
 * replies ("J") go through fetchPictures, which moves photos into /billeder/ and registers them
 * with PictureService, after which sendPictures downloads them locally. The fields username,
 * gsmNumber, received and lastFileName carry state between these steps within one call to
 * exchange.
 */
package dk.quarorex.mobilapp.util;

import net.valvolia.ConnectionException;
import net.valvolia.FtpException;
import net.valvolia.FtpSession;
import net.valvolia.ProtocolException;

import android.content.Context;

import dk.quarorex.mobilapp.AppSession;
import dk.quarorex.mobilapp.GpsPosition;
import dk.quarorex.mobilapp.MacroItem;
import dk.quarorex.mobilapp.PhotoInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public final class FileExchange {
	/**
	 * One session reused across calls; exchange connects it at the start and disconnects it on
	 * each of its normal return paths.
	 */
	private FtpSession ftpClient;
	private Context context;
	/**
	 * Reset at the start of exchange and set only by waitForReply, so it tells exchange whether a
	 * reply arrived during this call.
	 */
	private boolean received = false;
	private String filesDir;
	/**
	 * Full remote name of the last downloaded text reply; the local copy carries the same name, so
	 * parseReply and deleteLocalFile use it directly.
	 */
	private String lastFileName;
	private String username;
	private String gsmNumber;

	public FileExchange(Context ctx) {
		context = ctx;
		filesDir = context.getFilesDir().toString();
		ftpClient = new FtpSession();
	}

	/**
	 * Reads the local reply and stores the raw text in AppSession before any trimming. It then
	 * splits the text on "OK>>" and maps each segment to MacroItems according to the V1, V2, OG
	 * and segment-count rules below.
	 */
	private ArrayList parseReply(String fileName) {
		ArrayList itemsList = new ArrayList();
		String content = readFile(fileName);
		AppSession.getInstance().setReply(content);
		// Everything from the first "??>> V2" on is dropped, so the segments before it still
		// parse. Any other "??>>" still present turns the whole reply into a single "??" item with
		// code 103.
		int errorStart = content.indexOf("??>> V2");
		if (errorStart != -1) {
			content = content.substring(0, errorStart);
		}
		if (!content.contains("??>>")) {
			String[] macrosAndProperties = content.split("OK>>");
			List splitList = new ArrayList(Arrays.asList(macrosAndProperties));
			// Text that starts with "OK>>" splits into a leading empty string. removeAll drops it
			// and any other empty segment, so the length checks below count only real segments.
			splitList.removeAll(Arrays.asList(""));
			macrosAndProperties = (String[]) splitList.toArray(new String[0]);
			for (int i = 0; i < macrosAndProperties.length; i++) {
				if (macrosAndProperties[i].trim().length() != 0) {
					// substring(6) skips the six characters " V1 R " that follow "OK>>". Without
					// "<V1 R", the rest is appended to "uTemp" with an empty result. Otherwise "
					// V1 R ABC <V1 R x>" splits at the first "<" into macro "ABC" and result "<V1
					// R x>".
					if (macrosAndProperties[i].contains("V1 R")) {
						if (!macrosAndProperties[i].contains("<V1 R")) {
							String macroResult = macrosAndProperties[i]
									.substring(6).trim();
							itemsList.add(new MacroItem("uTemp" + macroResult,
									0, ""));
						} else {
							String macroWithResult = macrosAndProperties[i]
									.substring(6);
							String macro = macroWithResult
									.substring(0,
											macroWithResult.indexOf("<"))
									.trim();
							String result = macroWithResult.substring(
									macroWithResult.indexOf("<")).trim();
							itemsList.add(new MacroItem(macro, 0, result));
						}
					} else if (macrosAndProperties[i].contains("V2 R")) {
						if (!macrosAndProperties[i].contains("<V2 R")) {
							String macroResult = macrosAndProperties[i]
									.substring(6).trim();
							itemsList.add(new MacroItem("reply2" + macroResult,
									0, ""));
						} else {
							String macroWithResult = macrosAndProperties[i]
									.substring(6);
							String macro = macroWithResult
									.substring(0,
											macroWithResult.indexOf("<"))
									.trim();
							String result = macroWithResult.substring(
									macroWithResult.indexOf("<")).trim();
							itemsList.add(new MacroItem(macro, 0, result));
						}
					} else {
						// A lone segment while the session status is STATUS_MACRO gives at most
						// one item. The text after its first six characters is split at the first
						// "<" into macro and property, and nothing is added when there is no "<".
						if (macrosAndProperties.length == 1
								&& AppSession.getInstance()
										.getStatus() == MacroType.STATUS_MACRO) {
							String macroWithProperty = macrosAndProperties[i]
									.substring(6);
							if (macroWithProperty.contains("<")) {
								String macro = macroWithProperty
										.substring(
												0,
												macroWithProperty
														.indexOf("<")).trim();
								String property = macroWithProperty
										.substring(macroWithProperty
												.indexOf("<")).trim();
								itemsList.add(new MacroItem(macro, 0, property));
							}
							break;
						}
						if (macrosAndProperties.length == 1) {
							// A lone segment starting with "OG" is parsed by GpsPosition. With
							// status 200 the position is saved under the gsmNumber and username
							// that exchange set, otherwise a "??" item with code 103 is added.
							if (macrosAndProperties[0].trim().startsWith("OG")) {
								MacroDatabase db = new MacroDatabase(
										context);
								GpsPosition position = new GpsPosition(
										macrosAndProperties[0].trim());
								if (position.getStatus() == 200) {
									db.saveMacroLocation(
											position.getLatitude(),
											position.getLongitude(), gsmNumber,
											username);
									itemsList.add(new MacroItem("macro_ok", 0,
											"OG"));
								} else {
									itemsList.add(new MacroItem("??", 103, ""));
								}
							} else {
								// Any other lone segment yields a single macro_ok item.
								itemsList.add(new MacroItem("macro_ok", 0, ""));
							}
						} else {
							// Two segments with no "<" in either collapse to one macro_ok item.
							// This test fires on the first pass, and break ends the loop there.
							if (macrosAndProperties.length == 2
									&& !macrosAndProperties[0].contains("<")
									&& !macrosAndProperties[1].contains("<")) {
								itemsList.add(new MacroItem("macro_ok", 0, ""));
								break;
							}
							// For longer replies each segment containing "<" becomes a
							// macro/property pair, and segments without "<" add nothing.
							String macroWithProperty = macrosAndProperties[i]
									.substring(6);
							if (macroWithProperty.contains("<")) {
								String macro = macroWithProperty
										.substring(
												0,
												macroWithProperty
														.indexOf("<")).trim();
								String property = macroWithProperty
										.substring(macroWithProperty
												.indexOf("<")).trim();
								itemsList.add(new MacroItem(macro, 0, property));
							}
						}
					}
				}
			}
		} else {
			itemsList.add(new MacroItem("??", 103, ""));
		}
		return itemsList;
	}

	/**
	 * Downloads each listed photo from /BILLEDER/ into the files directory and records it in the
	 * local MacroDatabase. localFile throws IOException for a unit name that resolves outside that
	 * directory, which ends the loop.
	 */
	private void sendPictures(List list, String gsmNumber, String username) throws ConnectionException, FtpException, ProtocolException, IOException {
		MacroDatabase db = new MacroDatabase(context);
		ftpClient.changeDirectory("/BILLEDER/");
		for (Iterator i = list.iterator(); i.hasNext();) {
			PhotoInfo info = (PhotoInfo) i.next();
			String photoName = info.getUnit();
			ftpClient.download(photoName, localFile(photoName));
			db.addPicture(gsmNumber, username, info.getUnit(), info.getPhoto());
		}
	}

	/**
	 * Collects every file in /EXCHANGE/folder whose name contains "J" plus the number and stamps
	 * it with its server modification time. It then moves each one, returning true if at least one
	 * photo was both renamed and accepted by PictureService.
	 */
	private boolean fetchPictures(String folder, String gsmNumber) throws FtpException, ProtocolException, IOException {
		boolean returnValue = false;
		ftpClient.changeDirectory("/EXCHANGE/" + folder);
		List<PhotoInfo> list = new ArrayList();
		String filesList[] = {};
		try {
			// A failed listing leaves the array empty, so nothing is renamed and the method
			// returns false.
			filesList = ftpClient.listNames();
		} catch (Exception e) {
			e.printStackTrace();
		}
		for (String file : filesList) {
			if (file.contains("J" + gsmNumber)) {
				PhotoInfo info = new PhotoInfo(file);
				TimeZone timeZone = TimeZone.getDefault();
				Calendar cal = Calendar.getInstance(timeZone);
				Date pictureDate = ftpClient.modifiedDate(file);
				cal.setTime(pictureDate);
				// Server times are shifted by one hour, or two during daylight saving time
				if (timeZone.inDaylightTime(pictureDate))
					cal.add(Calendar.HOUR, 2);
				else
					cal.add(Calendar.HOUR, 1);
				// The shifted time is stored twice: as the comment that buildFileName puts into
				// the new name, and in "yyyy-MM-dd HH:mm:ss" form, which addPicture sends as the
				// date.
				info.setComment(new SimpleDateFormat("yyyy-MM-dd_HHmmss").format(cal.getTime()));
				info.setPhoto(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()));
				info.buildFileName(folder, gsmNumber, info.getComment());
				list.add(info);
			}
		}

		for (PhotoInfo info : list) {
			// Each rename happens before its addPicture call, and && skips addPicture when the
			// rename fails.
			if (uploadFile(folder, info.getUnit(), info.getFileName()) && PictureService.addPicture(gsmNumber, info, folder))
				returnValue = true;
		}
		return returnValue;
	}

	/**
	 * Moves the photo on the server by renaming it from the upper-cased exchange folder to
	 * /billeder/ under the built name. Any exception is printed and reported as false.
	 */
	private boolean uploadFile(String folder, String unit, String newName) {
		try {
			String source = "/EXCHANGE/" + folder.toUpperCase() + "/" + unit;
			String dest = "/billeder/" + newName;
			ftpClient.rename(source, dest);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Reads byte by byte and widens each byte to one char. A missing or unreadable file yields
	 * whatever was read before the failure, trimmed.
	 */
	private String readFile(String fileName) {
		File file = new File(filesDir + "/" + fileName);
		StringBuffer content = new StringBuffer("");
		int val = 0;
		try {
			FileInputStream fin = new FileInputStream(file);
			while ((val = fin.read()) != -1)
				content.append((char) val);
			fin.close();
		} catch (Exception e) {
		}
		return content.toString().trim();
	}

	/**
	 * Overwrites the local file named by the second argument with content encoded in ISO-8859-1.
	 * Non-empty content gets a trailing CRLF, so the "A" file written with "" is zero bytes.
	 */
	private void writeFile(String content, String gsmNumber) throws IOException {
		FileOutputStream output = new FileOutputStream(new File(filesDir, gsmNumber));
		output.write(content.getBytes("ISO-8859-1"));
		if (!content.equals(""))
			output.write("\r\n".getBytes());
		output.close();
	}

	/**
	 * Matches by substring, so names with extra text around prefix+number are deleted as well.
	 */
	private void deleteRemoteFiles(String mobilenr, String folder, String prefix) throws ConnectionException, FtpException, ProtocolException, IOException {
		ftpClient.changeDirectory("/EXCHANGE/" + folder);
		for (String file : ftpClient.listNames()) {
			if (file.contains(prefix + mobilenr))
				ftpClient.deleteFile(file);
		}
	}

	/**
	 * Resolves name against the canonical files directory and rejects any result not strictly
	 * inside it. For example, "../x" throws IOException before anything is downloaded.
	 */
	private File localFile(String name) throws IOException {
		File base = new File(filesDir).getCanonicalFile();
		File target = new File(base, name).getCanonicalFile();
		if (!target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("File name outside files directory: " + name);
		}
		return target;
	}

	/**
	 * Deletes letter + user in the files directory; with letter "", as exchange uses it, it
	 * deletes the file named user.
	 */
	private void deleteLocalFile(String user, String letter) {
		new File(filesDir, letter + user).delete();
	}

	/**
	 * Lists the current remote directory, which uploadUpdate leaves at /EXCHANGE/folder, until a
	 * name contains prefix+number or 30 seconds pass. On a match, "J" goes to fetchPictures and
	 * other prefixes are downloaded, then matching remote files are deleted. With no match
	 * received stays false.
	 */
	private void waitForReply(String mobilenr, String prefix, String folder) throws ConnectionException, FtpException, ProtocolException, IOException {
		String logFileName = prefix + mobilenr;
		long startTime = System.nanoTime();
		boolean fileFound = false;
		// Polls the remote listing for up to 30 seconds
		while (!fileFound && (System.nanoTime() - startTime) / 1000000L <= 30000L) {
			for (String file : ftpClient.listNames()) {
				if (file.contains(logFileName)) {
					fileFound = true;
					// Keeps the full remote name, which may carry text beyond prefix+number, for
					// the download and for parseReply.
					logFileName = file;
					break;
				}
			}
		}

		if (fileFound) {
			if (prefix.equals("J")) {
				if (fetchPictures(folder, mobilenr))
					received = true;
			} else {
				ftpClient.changeDirectory("/EXCHANGE/" + folder);
				ftpClient.download(logFileName, localFile(logFileName));
				received = true;
				lastFileName = logFileName;
			}
			deleteRemoteFiles(mobilenr, folder, prefix);
		}
	}

	/**
	 * Uploads "U"+user to the exchange folder and "A"+user to /WAKEUP/, then returns to the
	 * exchange folder so waitForReply lists the right place. Local copies are deleted only when
	 * both uploads succeed, and any exception yields false.
	 */
	private boolean uploadUpdate(String user, String folder) {
		try {
			ftpClient.changeDirectory("/EXCHANGE/" + folder);
			File update = new File(filesDir + "/U" + user);
			ftpClient.upload(update);
			ftpClient.changeDirectory("/WAKEUP/");
			File wakeup = new File(filesDir + "/A" + user);
			ftpClient.upload(wakeup);
			ftpClient.changeDirectory("/EXCHANGE/" + folder);
			deleteLocalFile(user, "U");
			deleteLocalFile(user, "A");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Runs one request: user names the remote folder, receivingNumber names the files, data is the
	 * payload, and prefix picks the path. Only prefix "I" returns parsed items; other non-"J"
	 * prefixes return an empty list when a reply arrives. A "??" item with code 103 is returned
	 * when none arrives.
	 */
	public ArrayList exchange(String user, String receivingNumber, String data, String prefix) throws ConnectionException, FtpException, ProtocolException, IOException {
		username = user;
		gsmNumber = receivingNumber;
		received = false;
		ArrayList returnValue = new ArrayList();
		// Host and port come from the system properties mobilapp.ftp.host and mobilapp.ftp.port,
		// with the defaults shown.
		ftpClient.connect(System.getProperty("mobilapp.ftp.host", "ftp.exchange.example"), Integer.getInteger("mobilapp.ftp.port", 21));
		ftpClient.login("FTP_USER", "FTP_PASSWORD");
		if (ftpClient.isConnected())
			ftpClient.noop();
		// Pictures already waiting on the server are used directly; only when none are found is a
		// request uploaded and awaited.
		if (prefix.contains("J")) {
			MacroDatabase db = new MacroDatabase(context);
			boolean picturesFound = fetchPictures(user, receivingNumber);
			if (picturesFound) {
				returnValue.add(new MacroItem("<PB>", 101, "<PB>"));
				// The service's records are deleted before the list is fetched and local records
				// are cleared. sendPictures then downloads whatever getPictures returns.
				PictureService.deletePictures(receivingNumber, user);
				List list = PictureService.getPictures(receivingNumber, user);
				db.deletePictures(receivingNumber);
				sendPictures(list, receivingNumber, user);
				ftpClient.disconnect();
			} else {
				deleteRemoteFiles(receivingNumber, user, prefix);
				writeFile(data, "U" + receivingNumber);
				writeFile("", "A" + receivingNumber);
				if (uploadUpdate(receivingNumber, user))
					waitForReply(receivingNumber, prefix, user);
				if (received) {
					returnValue.add(new MacroItem("<PB>", 101, "<PB>"));
					PictureService.deletePictures(receivingNumber, user);
					List list = PictureService.getPictures(receivingNumber, user);
					db.deletePictures(receivingNumber);
					sendPictures(list, receivingNumber, user);
					ftpClient.disconnect();
				} else {
					returnValue.add(new MacroItem("??", 103, ""));
					ftpClient.disconnect();
				}
			}
		} else {
			// Old replies are removed first so waitForReply cannot match a stale file.
			deleteRemoteFiles(receivingNumber, user, prefix);
			writeFile(data, "U" + receivingNumber);
			writeFile("", "A" + receivingNumber);
			if (uploadUpdate(receivingNumber, user))
				waitForReply(receivingNumber, prefix, user);
			if (received) {
				if (prefix.equals("I")) {
					returnValue = parseReply(lastFileName);
					deleteLocalFile(lastFileName, "");
				}
			} else {
				returnValue.add(new MacroItem("??", 103, ""));
			}
			ftpClient.disconnect();
		}
		return returnValue;
	}
}
