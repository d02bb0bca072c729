/*
 * Robolectric tests of two widgets' text: AnimatedTextView counting up to a balance in steps that
 * run on the main looper and formatting large balances, and ThumbTextSeekBar drawing its overlay
 * text, checked through the shadow canvas's record of drawText calls.
 */
package ata.common.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

@RunWith(RobolectricTestRunner.class)
public class WidgetTextTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void animatedLabelStepsToTheNewBalance() {
		// Steps are posted to the view, so it runs them only while attached to a window.
		Activity activity = Robolectric.setupActivity(Activity.class);
		AnimatedTextView label = new AnimatedTextView(activity);
		activity.setContentView(label);
		List<String> shown = new ArrayList<>();
		label.setLabel(100, 10, " chips");
		shown.add(label.getText().toString());
		// Each round idles the looper 10 ms and records the text; the 50-entry cap ends the loop
		// if the label never reaches 100 chips, so the last assert fails instead of the test
		// hanging.
		while (!label.getText().toString().equals("100 chips") && shown.size() < 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			shown.add(label.getText().toString());
		}
		assertEquals("20 chips", shown.get(0));
		assertEquals("36 chips", shown.get(1));
		assertEquals("100 chips", shown.get(shown.size() - 1));

		// Without animation the label shows the new balance at once, grouped.
		label.setLabel(2500000, 10, "", true);
		assertEquals("2,500,000", label.getText().toString());
		// Past seven digits the balance is shortened.
		label.setLabel(123456789, 10, "", true);
		assertEquals("123,456.79K", label.getText().toString());
	}

	@Test
	public void seekBarDrawsOverlayTextOnlyWhenSet() {
		ThumbTextSeekBar bar = new ThumbTextSeekBar(context);
		bar.layout(0, 0, 200, 40);
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888));
		bar.draw(canvas);
		// The shadow canvas counts drawText calls; the same canvas is drawn on again, so the count
		// going from 0 to 1 means only the overlay text was drawn.
		assertEquals(0, shadowOf(canvas).getTextHistoryCount());

		bar.setOverlayText("5,000");
		bar.draw(canvas);
		assertEquals(1, shadowOf(canvas).getTextHistoryCount());
		assertEquals("5,000", shadowOf(canvas).getDrawnTextEvent(0).text);

		// The text stands wholly inside the bar, 6 px in from its right edge.
		ThumbTextSeekBar wide = new ThumbTextSeekBar(context);
		wide.layout(0, 0, 400, 80);
		wide.setProgress(42);
		wide.setOverlayText("42%");
		Canvas wideCanvas = new Canvas(Bitmap.createBitmap(400, 80, Bitmap.Config.ARGB_8888));
		wide.draw(wideCanvas);
		ShadowCanvas.TextHistoryEvent drawn = shadowOf(wideCanvas).getDrawnTextEvent(0);
		// Its start x plus its measured width must come to 394 within 1 px, and its ascent and
		// descent must stay within the 80 px height.
		assertEquals(400 - 6, drawn.x + drawn.paint.measureText("42%"), 1f);
		assertTrue(drawn.y + drawn.paint.ascent() >= 0);
		assertTrue(drawn.y + drawn.paint.descent() <= 80);
	}
}
