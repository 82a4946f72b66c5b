/*
 * Wraps three form-encoded POST calls to the picture web service, whose base URL comes from the
 * mobilapp.service property. getPictures parses a JSON array reply into PhotoInfo objects, while
 * addPicture and deletePictures only look for a fixed success phrase in the body. Each reply is
 * read as ISO-8859-1 text, line by line. Failures are caught and logged or printed rather than
 * thrown, so callers see an empty list or false.
 */
package dk.quarorex.mobilapp.util;

import android.util.Log;

import dk.quarorex.mobilapp.PhotoInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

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

public final class PictureService {
  /**
   * Sends gsmnumber and username and returns one PhotoInfo per array entry, with the name taken
   * from billede_navn and the date from dato.
   */
  public static List getPictures(String mobileNr, String unit) {
    ArrayList pictures = new ArrayList();

    String result = "";
    List nameValuePairs = new ArrayList();

    nameValuePairs.add(new BasicNameValuePair("gsmnumber", mobileNr));
    nameValuePairs.add(new BasicNameValuePair("username", unit));

    InputStream is;
    try {
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(System.getProperty("mobilapp.service", "http://service.example") + "/mobilapp/get_pictures.php");

      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse response = httpclient.execute(httppost);

      HttpEntity entity = response.getEntity();
      is = entity.getContent();
    }
    catch (Exception ex) {
      Log.e("PictureHandler.getPictures()", ex.getMessage());
      // A failed request returns an empty list at once.
      return new ArrayList();
    }

    try {
      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
      StringBuilder sb = new StringBuilder();

      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();

      result = sb.toString();
    }
    catch (Exception ex) {
      // If reading fails, result stays empty, so the JSON parse below throws, is logged, and the
      // list comes back empty.
      Log.e("PictureHandler.getPictures()", ex.getMessage());
    }

    // The plain "401 - no pictures found" body skips parsing. With a malformed array, the entries
    // parsed before the error are kept.
    if (!result.trim().equals("401 - no pictures found")) {
      try {
        JSONArray jArray = new JSONArray(result);
        for (int i = 0; i < jArray.length(); i++) {
          JSONObject json = jArray.getJSONObject(i);
          String filnavn = json.getString("billede_navn");
          String dato = json.getString("dato");
          PhotoInfo pi = new PhotoInfo(filnavn);
          pi.setPhoto(dato);
          pictures.add(pi);
        }
      }
      catch (JSONException jex) {
        Log.e("PictureHandler.getPictures()", jex.getMessage());
      }
    }
    return pictures;
  }

  /**
   * Posts the photo's built file name as pictureurl and its getPhoto text as date. It returns true
   * only when the body contains "200 - insert was ok".
   */
  public static boolean addPicture(String mobileNr, PhotoInfo pi, String unit) {
    boolean res = false;
    String photoDate = pi.getPhoto();
    String photoName = pi.getFileName();

    List nameValuePairs = new ArrayList();

    nameValuePairs.add(new BasicNameValuePair("gsmnumber", mobileNr));
    nameValuePairs.add(new BasicNameValuePair("username", unit));
    nameValuePairs.add(new BasicNameValuePair("pictureurl", photoName));
    nameValuePairs.add(new BasicNameValuePair("date", photoDate));

    try {
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(System.getProperty("mobilapp.service", "http://service.example") + "/mobilapp/add_picture.php");

      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse response = httpclient.execute(httppost);

      HttpEntity entity = response.getEntity();
      InputStream is = entity.getContent();

      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
      StringBuilder sb = new StringBuilder();

      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();
      String result = sb.toString();
      if (result.contains("200 - insert was ok")) {
        res = true;
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
    return res;
  }

  /**
   * Asks the service to remove the picture records for the number and unit. It returns true only
   * when the body contains "200 - delete was ok".
   */
  public static boolean deletePictures(String mobileNr, String unit) {
    boolean res = false;
    List nameValuePairs = new ArrayList();

    nameValuePairs.add(new BasicNameValuePair("gsmnumber", mobileNr));
    nameValuePairs.add(new BasicNameValuePair("username", unit));

    try {
      HttpClient httpclient = new DefaultHttpClient();
      HttpPost httppost = new HttpPost(System.getProperty("mobilapp.service", "http://service.example") + "/mobilapp/delete_pictures.php");

      httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
      HttpResponse response = httpclient.execute(httppost);

      HttpEntity entity = response.getEntity();
      InputStream is = entity.getContent();

      BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
      StringBuilder sb = new StringBuilder();

      String line = null;
      while ((line = reader.readLine()) != null) {
        sb.append(line + "\n");
      }
      is.close();
      String result = sb.toString();
      if (result.contains("200 - delete was ok")) {
        res = true;
      }
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
    return res;
  }
}
