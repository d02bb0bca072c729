/*
 * Shows up to three reward amounts in text views from an inflated layout; setRewards fills them in
 * order and writes "0" wherever no value is given.
 */
package ata.crayfish.casino.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import ata.core.util.Utility;

import itembox.crayfish.x.R;

import java.util.List;

public class SlotMachineRewards extends LinearLayout {
	
	TextView[] rewardTextViews;
	/**
	 * This constant sets both the array size and the loop bound, and it must match the three ids
	 * that the constructor looks up.
	 */
	private static final int NUM_REWARDS = 3;

	public SlotMachineRewards(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With this as the root, the two-argument inflate attaches the layout's views to this
		// widget.
		inflater.inflate(R.layout.widget_slot_machine_rewards, this);
		
		this.rewardTextViews = new TextView[NUM_REWARDS];

		this.rewardTextViews[0] = (TextView)this.findViewById(R.id.tv_reward_amount_1);
		this.rewardTextViews[1] = (TextView)this.findViewById(R.id.tv_reward_amount_2);
		this.rewardTextViews[2] = (TextView)this.findViewById(R.id.tv_reward_amount_3);
	}
	
	public void setRewards(List<Integer> rewards) {
		
		for(int i = 0; i < NUM_REWARDS; i++) {
			
			// A null list or a short list fills the remaining views with "0": for [100, 250], the
			// third view shows "0". Any entries after the third are ignored.
			if(rewards == null || i >= rewards.size()) {
				this.rewardTextViews[i].setText("0");
			} else {
				this.rewardTextViews[i].setText(Utility.formatDecimal(rewards.get(i).intValue(), true, 5, 2));
			}
		}
	}
}
