/*
 * Shrinks the image to 40 % and blurs it with two one-direction box blurs, rows first and then
 * columns, which together average over a square box. Working on the smaller copy cuts the work and
 * widens the blur relative to the cover.
 */
package mk.com.semos.makedonikan.objekti;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs a book cover for the details backdrop: the cover is scaled down and box-blurred across
 * and down, in plain Java.
 */
public class BlurBuilder {

	/**
	 * For example, a 300×450 cover becomes 120×180; Math.max keeps at least one pixel in each
	 * direction.
	 */
	private static final float BITMAP_SCALE = 0.4f;
	/**
	 * A window of up to 2×7+1 = 15 pixels in each direction, fewer at the edges.
	 */
	private static final int BLUR_RADIUS = 7;

	public static Bitmap blur(Context context, Bitmap image) {
		int width = Math.max(1, Math.round(image.getWidth() * BITMAP_SCALE));
		int height = Math.max(1, Math.round(image.getHeight() * BITMAP_SCALE));

		// copy gives a mutable ARGB_8888 bitmap, which setPixels requires; the scaled bitmap may
		// be immutable or in another format.
		Bitmap outputBitmap = Bitmap.createScaledBitmap(image, width, height, true).copy(Bitmap.Config.ARGB_8888, true);
		int[] pixels = new int[width * height];
		outputBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// Inner call: height lines of width pixels, 1 apart inside a line and width apart between
		// lines, i.e. rows. Outer call: width lines of height pixels, width apart inside a line
		// and 1 apart between lines, i.e. columns.
		pixels = boxBlur(boxBlur(pixels, width, height, 1, width), height, width, width, 1);
		outputBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return outputBitmap;
	}

	/**
	 * Averages each pixel with its BLUR_RADIUS neighbours on both sides along one direction: lines
	 * of the given length, step apart inside a line and lineStep apart from line to line.
	 */
	private static int[] boxBlur(int[] in, int lines, int length, int lineStep, int step) {
		int[] out = new int[in.length];
		for (int line = 0; line < lines; line++) {
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped to the line, so n counts only real pixels; at i = 0 it
				// holds k = 0..7 and n = 8.
				for (int k = Math.max(0, i - BLUR_RADIUS); k <= Math.min(length - 1, i + BLUR_RADIUS); k++) {
					int c = in[line * lineStep + k * step];
					// >>> keeps alpha non-negative; each sum is at most 15×255, far below int
					// overflow.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
					n++;
				}
				// Integer division rounds each channel's average down.
				out[line * lineStep + i * step] = ((a / n) << 24) | ((r / n) << 16) | ((g / n) << 8) | (b / n);
			}
		}
		return out;
	}
}
