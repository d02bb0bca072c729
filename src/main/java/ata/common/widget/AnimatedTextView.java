/*
 * Shows a balance that counts toward each new value in shrinking steps: setLabel cancels any
 * pending step and records the target, and countLabel writes one formatted value, then reposts
 * itself after interDelay ms until the gap is zero.
 */
package ata.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import ata.core.util.Utility;

public class AnimatedTextView extends CustomFontTextView {
	private long lastBalance;
	private long newBalance;
	private Runnable runnable;
	
	public AnimatedTextView(Context context) {
		super(context);
		init();
	}

	public AnimatedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public AnimatedTextView(Context context, AttributeSet attrs, long balance) {
		super(context, attrs);
		this.lastBalance = balance;
		this.newBalance = balance;
	}
	
	public void setLabel(long newBalance, int interDelay, String sign) {
		setLabel(newBalance, interDelay, sign, false);
	}
	
	public void setLabel(long newBalance, int interDelay, final String sign, boolean disableAnimation) {
		if (runnable != null) {
			Handler handler = getHandler();
			if (handler != null) {
				handler.removeCallbacks(runnable);
			}
		}
		this.newBalance = newBalance;
		// lastBalance takes the target before counting, so a call made mid-count starts from the
		// previous target, not the value on screen.
		long animationStart = disableAnimation ? this.newBalance : lastBalance;
		this.lastBalance = this.newBalance;
		countLabel(animationStart, interDelay, sign);
	}
	
	private void init() {
		lastBalance = 0;
		newBalance = 0;
	}
	
	private void countLabel(final long currentBalance, final int interDelay, final String sign) {
		long balanceDelta = newBalance - currentBalance;
		if (balanceDelta == 0) {
			setText(Utility.formatDecimal(newBalance, true, 7, 2) + sign);
			runnable = null;
			return;
		}
		
		// A fifth of the gap, at least 1: from 0 to 100 the text shows 20, 36, 48 and so on,
		// moving by 1 once the gap drops below 10.
		final long deltaChange = ((long)Math.signum(balanceDelta)) * Math.max(1, Math.abs(balanceDelta) / 5);
		final long finalBalance = currentBalance + deltaChange;
		
		setText(Utility.formatDecimal(finalBalance, true, 7, 2) + sign);
		runnable = new Runnable() {
			public void run() {
				countLabel(finalBalance, interDelay, sign);
			}
		};
		postDelayed(runnable, interDelay);
	}
}
