/*
 * Holds the reader options in static fields shared by the whole process, with no checks on what is
 * set. The values are text because they go straight into the page's JavaScript calls; for example,
 * a font size of 13 becomes setFontSize(13,...).
 */
package com.brireno.makedonika;

/**
 * The reader's display options, kept in the Settings table. Font size is counted from 10 and
 * margin from 1, as the options dialog sets them.
 */
public final class Settings {

	/**
	 * The default of 12 shows as 2 in the options dialog; one press of plus makes it 13.
	 */
	private static String FontSize = "12";
	/**
	 * Margin steps start from 1, and the value is passed as it is to setMargin.
	 */
	private static String MarginSize = "1";
	/**
	 * The theme name passed to setTheme; black-theme also turns the page-number text white.
	 */
	private static String Theme = "sepia-theme";
	/**
	 * A CSS font-family list, sent quoted together with the alignment, e.g. 'Skola Sans,
	 * sans-serif' and 'left'.
	 */
	private static String FontFamily = "PT Sans, sans-serif";
	private static String TextAlign = "justify";
	/**
	 * After the third orientation option is chosen, the reader asks for landscape and this is
	 * stored as "1".
	 */
	private static String Orientation = "0";

	public static String getFontSize() {
		return FontSize;
	}

	public static void setFontSize(String fontSize) {
		FontSize = fontSize;
	}

	public static String getMarginSize() {
		return MarginSize;
	}

	public static void setMarginSize(String marginSize) {
		MarginSize = marginSize;
	}

	public static String getTheme() {
		return Theme;
	}

	public static void setTheme(String theme) {
		Theme = theme;
	}

	public static String getFontFamily() {
		return FontFamily;
	}

	public static void setFontFamily(String fontFamily) {
		FontFamily = fontFamily;
	}

	public static String getTextAlign() {
		return TextAlign;
	}

	public static void setTextAlign(String textAlign) {
		TextAlign = textAlign;
	}

	public static String getOrientation() {
		return Orientation;
	}

	public static void setOrientation(String orientation) {
		Orientation = orientation;
	}
}
