/*
 * Replaces the text range with the same glyphs drawn over a rounded rectangle. getSize reserves
 * the text's width, and draw fills that width over the whole line height before drawing the text.
 * No padding is added, so the rectangle ends exactly at the text's edges.
 */
package com.brireno.makedonika;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

/**
 * Text on a rounded background of the given colour.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {

	/**
	 * The radius in pixels for both corner axes, not scaled by screen density.
	 */
	private static final float CORNER_RADIUS = 8f;
	private final int backgroundColor;

	public RoundedBackgroundSpan(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
		// fm is left untouched, so the line keeps the height its text needs. Rounding here may
		// differ from the float width used in draw by under a pixel.
		return Math.round(paint.measureText(text, start, end));
	}

	@Override
	public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
		// The Paint is shared with the rest of the text, so its colour is saved here and restored
		// before the text is drawn; otherwise the text would take the background colour.
		int boja = paint.getColor();
		paint.setColor(backgroundColor);
		// top and bottom are the line's bounds, so the fill covers the full line height and not
		// just the glyphs.
		canvas.drawRoundRect(new RectF(x, top, x + paint.measureText(text, start, end), bottom), CORNER_RADIUS, CORNER_RADIUS, paint);
		paint.setColor(boja);
		canvas.drawText(text, start, end, x, y, paint);
	}
}
