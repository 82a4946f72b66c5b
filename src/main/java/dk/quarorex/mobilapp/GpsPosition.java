package dk.quarorex.mobilapp;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Extracts a GPS position from string<br>
 * <br>
 * Format: <b>og ddmm.mmm,N|S,dddmm.mmm,E|W<br>
 * <br>
 * </b>a set of corresponding status codes am assigned according to the error
 * made to facilitate easier error detection.
 * <ul>
 * <li>error code 200 - ok, no errors.</li>
 * <li>error code 204 - solitary "og"</li>
 * <li>error code 206 - empty position</li>
 * <li>error code 208 - bad format, bad latitude or bad longitude</li>
 * </ul>
 */
public final class GpsPosition {
	private int status;

	private String latitude;

	private String longitude;

	/**
	 * @param pos
	 */
	public GpsPosition(String pos) {
		// Lower-casing first lets "OG" match and lets the "s" and "w" checks compare lower case.
		pos = pos.toLowerCase();
		if (pos.equalsIgnoreCase("og")) {
			this.status = 204;
		} else {
			if (pos.startsWith("og")) {
				// replace removes every "og" in the string, not only the prefix.
				pos = pos.replace("og", "");
				pos = pos.trim();
				// The array is empty only when the rest is all commas. Any count other than 0 or 4
				// leaves status at 0.
				String[] values = pos.split(",");

				if (values.length == 0) {
					this.status = 206;
				} else {
					if (values.length == 4) {

						String latitudeStr = values[0];
						String latitudeHemisphere = values[1];
						try {
							double lat = 0.0;
							NumberFormat numberFormat = NumberFormat
									.getInstance(Locale.ENGLISH);
							// At most seven decimals; the English locale keeps '.' as the decimal
							// mark.
							numberFormat.setMaximumFractionDigits(7);
							// Latitude is two degree digits, then minutes: "5540.500" gives 55 +
							// 40.5/60 = 55.675.
							int degrees = Integer.parseInt(latitudeStr
									.substring(0, 2));

							lat = Double.parseDouble(latitudeStr.substring(2)) / 60;
							lat += degrees;
							this.latitude = numberFormat.format(lat);
							if (latitudeHemisphere.equalsIgnoreCase("s")) {
								this.latitude = "-" + this.latitude;
							}
						} catch (Exception e) {
							// A failed half sets 208 and nulls that coordinate, so toString yields
							// "".
							this.status = 208;
							this.latitude = null;
							e.printStackTrace();
						}

						String longitudeStr = values[2];
						String longitudeHemisphere = values[3];
						try {
							double lng = 0.0;
							NumberFormat numberFormat = NumberFormat
									.getInstance(Locale.ENGLISH);
							numberFormat.setMaximumFractionDigits(7);

							// Longitude has three degree digits: "01230.000" gives 12 + 30/60 =
							// 12.5.
							int degrees = Integer.parseInt(longitudeStr
									.substring(0, 3));

							lng = Double.parseDouble(longitudeStr.substring(3)) / 60;
							lng += degrees;
							this.longitude = numberFormat.format(lng);
							if (longitudeHemisphere.equalsIgnoreCase("w")) {
								this.longitude = "-" + this.longitude;
							}
						} catch (Exception e) {
							this.status = 208;
							this.longitude = null;
							e.printStackTrace();
						}
						// 200 only when neither half failed.
						if (this.status != 208) {
							this.status = 200;
						}
					}
				}
			} else
				this.status = 208;
		}
	}

	/**
	 * @param lat
	 * @param lng
	 */
	public GpsPosition(String lat, String lng) {
		// Leaves status at 0.
		this.latitude = lat;
		this.longitude = lng;
	}

	/**
	 * @return longitude (decimal deg.)
	 */
	public String getLongitude() {
		return this.longitude;
	}

	/**
	 * @return latitude (decimal deg.)
	 */
	public String getLatitude() {
		return this.latitude;
	}

	/**
	 * @return position status code (200, 204, 206, 208)
	 */
	public int getStatus() {
		return this.status;
	}

	/**
	 * @return position string geo:lat,lng?z=14&q=lat,lng
	 */
	public String toString() {
		// Example: "geo:55.675,12.5?z=14&q=55.675,12.5"; "" if either coordinate is null.
		return ((this.latitude != null) && (this.longitude != null)) ? "geo:"
				+ this.latitude + "," + this.longitude + "?z=14&q="
				+ this.latitude + "," + this.longitude : "";
	}
}
