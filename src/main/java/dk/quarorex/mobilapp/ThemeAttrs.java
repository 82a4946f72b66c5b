package dk.quarorex.mobilapp;

/**
 * Attribute id array used for theming.
 */
public final class ThemeAttrs {
	/**
	 * One-element array, so index 0 is its only valid position.
	 */
	public static final int[] themeAttrs = { android.R.attr.galleryItemBackground };
}
