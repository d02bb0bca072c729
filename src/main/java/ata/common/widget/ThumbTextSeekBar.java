/*
 * Seek bar that paints a bold, anti-aliased string over itself, placed so it ends near the right
 * edge and is centred vertically. setOverlayText stores the string and requests a redraw; onDraw
 * lets SeekBar paint first and then draws the text on top, skipping null or empty text.
 */
package ata.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ThumbTextSeekBar extends SeekBar {
	protected Paint textPaint;
	protected String overlayText;

	private static final int textMargin = 6;
	/**
	 * Twice textMargin; subtracting it from the width and adding textMargin back leaves the text's
	 * right end textMargin px from the view's right edge.
	 */
	private static final int leftPlusRightTextMargins = 12;
	private static final int minFontSize = 10;
	private static final int maxFontSize = 18;

	public ThumbTextSeekBar(Context context) {
		super(context);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Align.LEFT);
	}

	public ThumbTextSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Align.LEFT);

	}

	public ThumbTextSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTypeface(Typeface.DEFAULT_BOLD);
		textPaint.setTextAlign(Align.LEFT);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
	}

	public void setOverlayText(String text) {
		this.overlayText = text;
		invalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Nothing to draw without overlay text
		if (overlayText == null || overlayText.length() == 0) {
			return;
		}

		canvas.save();
		
		// Get how tall the window is for drawing
		int availHeight = getHeight() ;
		int availWidth = getWidth() - leftPlusRightTextMargins;

		int textWidth = (int) textPaint.measureText(overlayText);

		int textAscent = (int) Math.abs(textPaint.ascent());
		int textDescent = (int) textPaint.descent();

		
		// The text ends textMargin px in from the right edge, centred between top and bottom.
		float xr = availWidth + textMargin - textWidth;
		// The baseline sits so ascent and descent straddle the middle: height 40, ascent 14 and
		// descent 4 give 25, so the text spans 11 to 29 around 20.
		float yr = (availHeight + textAscent - textDescent) / 2.0F;
		
		//draw the loot
		canvas.drawText(overlayText, xr, yr, textPaint);
       	canvas.restore();
	}
}
