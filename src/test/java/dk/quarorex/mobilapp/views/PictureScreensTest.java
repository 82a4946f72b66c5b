/*
 * Builds the picture screens from saved database rows: the gallery lists a unit's pictures newest
 * first with their caption, PictureActivity shows a picture from a path, and the unit screen opens
 * a geo Intent when the maps app is installed or offers the store app otherwise.
 */
package dk.quarorex.mobilapp.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import dk.quarorex.mobilapp.R;
import dk.quarorex.mobilapp.util.MacroDatabase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture gallery, one picture, and a unit on the map. */
@RunWith(RobolectricTestRunner.class)
public class PictureScreensTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final MacroDatabase db = new MacroDatabase(app);

	/**
	 * Writes a real 64×48 JPEG into the app's files directory, so the screens have something to
	 * decode.
	 */
	private File picture(String name) throws Exception {
		File file = new File(app.getFilesDir(), name);
		ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return file;
	}

	/**
	 * The extras UnitMacroList reads for the unit.
	 */
	private static Intent unit() {
		return new Intent().putExtra("id", 21).putExtra("user", "PUMP7").putExtra("phoneNumber", "4520000007")
				.putExtra("password", "1234");
	}

	@Test
	public void galleryShowsThumbnailsCaptionAndTheChosenPicture() throws Exception {
		db.saveMacro(21, "4520000007", "PUMP7", "PHOTO<>", "<PB><>", "");
		// Only the file name is saved, as addPicture stores it.
		db.addPicture("4520000007", "PUMP7", picture("A.JPG").getName(), "2026-12-01 10:00:00");
		db.addPicture("4520000007", "PUMP7", picture("B.JPG").getName(), "2026-12-02 10:00:00");
		PictureGalleryActivity gallery = Robolectric.buildActivity(PictureGalleryActivity.class,
				new Intent().putExtra("id", 21).putExtra("unitname", "4520000007").putExtra("user", "PUMP7"))
				.setup().get();
		assertEquals(2, gallery.adapter.getCount());
		assertNotNull(gallery.adapter.getBitmap(1));
		// B is newer, so it is at position 0 and its caption shows first.
		assertEquals("2026-12-02 10:00:00", gallery.imageText.getText().toString());

		Gallery thumbnails = (Gallery) gallery.findViewById(R.id.gallery);
		thumbnails.performItemClick(null, 1, 1);
		assertEquals("2026-12-01 10:00:00", gallery.imageText.getText().toString());
		// The view shows the very bitmap the adapter holds for position 1.
		assertSame(gallery.adapter.getBitmap(1), ((BitmapDrawable) gallery.pictureView.getDrawable()).getBitmap());

		thumbnails.setSelection(0);
		// Running the main looper lets the selection callback update the caption.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2026-12-02 10:00:00", gallery.imageText.getText().toString());
	}

	@Test
	public void pictureActivityShowsItsPicture() throws Exception {
		String uri = picture("C.JPG").getPath();
		PictureActivity activity = Robolectric
				.buildActivity(PictureActivity.class, new Intent().putExtra("pictureUri", uri)).setup().get();
		assertNotNull(((ImageView) activity.findViewById(R.id.getPictureView)).getDrawable());
	}

	@Test
	public void mapOpensInMapsOrOffersTheStore() {
		db.saveMacro(21, "4520000007", "PUMP7", "WHERE<>", "<OG><>", "");
		db.saveMacroLocation("55.675", "12.5", "4520000007", "PUMP7");

		UnitMacroList unit = Robolectric.buildActivity(UnitMacroList.class, unit()).setup().get();
		// With neither the maps app nor the store app installed, the button asks to get the maps
		// app.
		unit.showMapButton.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.mapsNotInstalled), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Accepting then fails with a toast, as there is no store app to open.
		assertEquals(app.getString(R.string.marketNotInstalled), ShadowToast.getTextOfLatestToast());

		install("com.android.vending");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With the store app installed the same button opens the maps app's store page.
		assertEquals("market://details?id=com.google.android.apps.maps",
				shadowOf(unit).getNextStartedActivity().getDataString());

		install("com.google.android.apps.maps");
		unit.showMapButton.performClick();
		Intent map = shadowOf(unit).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI centres on the saved position at zoom 14 and labels it with the unit's
		// number.
		assertEquals("geo:55.675,12.5?z=14&q=55.675,12.5(Unit 4520000007)", map.getDataString());
	}

	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		// Registers the package so the package manager reports it as installed.
		shadowOf(app.getPackageManager()).installPackage(info);
	}
}
