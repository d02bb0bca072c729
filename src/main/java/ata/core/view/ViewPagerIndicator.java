/*
 * Draws one dot a page in a row centred across the view, with the dot at activePage in the active
 * colour; each setter stores its value and calls invalidate so that onDraw repaints with it.
 */
package ata.core.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under a pager, one a page; the active page's dot has its own colour.
 */
public class ViewPagerIndicator extends View {

	private static final int ACTIVE_COLOR = 0xFFFFC107;
	private static final int INACTIVE_COLOR = 0xFF9E9E9E;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;

	private int pageCount;
	private int activePage;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Four density-independent pixels in screen pixels: a density of 2 gives a radius of 8.
		radius = 4 * getResources().getDisplayMetrics().density;
	}

	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
		invalidate();
	}

	public void setActivePage(int activePage) {
		this.activePage = activePage;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float step = 4 * radius;
		// Centres the row: with radius 8 the step is 32, so on a 320 wide view three dots start at
		// (320 - 64) / 2 = 128 and sit at 128, 160 and 192.
		float x = (getWidth() - step * (pageCount - 1)) / 2;
		for (int i = 0; i < pageCount; i++) {
			paint.setColor(i == activePage ? ACTIVE_COLOR : INACTIVE_COLOR);
			canvas.drawCircle(x + i * step, getHeight() / 2f, radius, paint);
		}
	}
}
