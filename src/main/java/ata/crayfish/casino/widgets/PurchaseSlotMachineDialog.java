/*
 * Shows a modal that offers to unlock a locked slot machine with diamonds. The unlock level and
 * price come from the achievement set that the rule set points to. The buy button calls onBuyNow,
 * which takes one of three paths: an update prompt, the out-of-chips dialog, or a server purchase
 * started together with the asset download. On success, the purchase callback copies the returned
 * achievements into the current user and joins the room. The join callback then closes the dialog
 * and switches the activity into the slot room, if the fragment is still resumed. The
 * loadingIndicator is shown when the purchase starts, and it is hidden on failure or two seconds
 * after the room is joined.
 */
package ata.crayfish.casino.widgets;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import ata.core.clients.RemoteClient;
import ata.core.util.DebugLog;
import ata.core.util.Utility;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.MainActivity;
import ata.crayfish.casino.managers.SlotsManager;
import ata.crayfish.casino.models.AchievementSet;
import ata.crayfish.casino.models.PurchaseMachinePacket;
import ata.crayfish.casino.models.slots.SlotRoomView;
import ata.crayfish.casino.models.slots.SlotRuleSet;
import ata.crayfish.casino.utility.ViewUtils;
import ata.crayfish.models.LoginUser;
import ata.crayfish.models.UserAchievement;

import itembox.crayfish.x.R;

/**
 * A purchase modal for a locked slot machine. On purchase, the asset manager
 * is told to download the machine while a progress indicator animates in the
 * dialog.
 */
public class PurchaseSlotMachineDialog extends Dialog {

	public final static String TAG = PurchaseSlotMachineDialog.class.getCanonicalName();
	private CasinoApplication core;
	private LoginUser currentUser;
    private Fragment fragment;
    private SlotRuleSet slotRuleSet;
    /**
     * Both values are set once in the constructor; purchase_price is also the amount the buy
     * button passes to onBuyNow.
     */
    private int unlock_level, purchase_price;
    private Context context;

    private ProgressBar loadingIndicator;

    public PurchaseSlotMachineDialog(Context context, SlotRuleSet slotRuleSet, Fragment fragment) {
        super(context, R.style.AppTheme_ProfileModal);
        this.core = CasinoApplication.sharedApplication;
        this.currentUser = core.currentUser;
        this.fragment = fragment;
        this.slotRuleSet = slotRuleSet;
        this.context = context;
        // The level and the price are both looked up in this achievement set at the rule set's
        // unlock achievement level, so the title and the price always describe the same unlock
        // tier.
        AchievementSet achievement = this.core.techTree.getAchievementSet(slotRuleSet.getUnlockAchievementId());
        this.unlock_level = achievement.getUnlockSlotLevel(slotRuleSet.getUnlockAchievementLevel());
        this.purchase_price = achievement.getPurchasePrice(slotRuleSet.getUnlockAchievementLevel());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android only accepts window feature requests before any content is set, so this must
        // come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_purchase_slot_machine);

        loadingIndicator = (ProgressBar) findViewById(R.id.pb_loading_indicator);
        // The indicator stays hidden until onBuyNow starts a purchase.
        loadingIndicator.setVisibility(View.GONE);

        View buyBtn = findViewById(R.id.btn_buy);
        buyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBuyNow(PurchaseSlotMachineDialog.this.purchase_price);
            }
        });

        TextView headerTextView = (TextView) findViewById(R.id.tv_title);
        // For a level of 12, this shows "UNLOCKED AT" on one line and "VIP LEVEL 12" on the next.
        headerTextView.setText(String.format("UNLOCKED AT\nVIP LEVEL %d", this.unlock_level));

        TextView messageTextView = (TextView) findViewById(R.id.ll_purchase_message);
        messageTextView.setText("THIS MACHINE CAN BE UNLOCKED\nNOW WITH DIAMONDS");

        TextView diamondValueTextView = (TextView) findViewById(R.id.tv_diamond_value);
        diamondValueTextView.setText(Utility.formatDecimal(this.purchase_price, false));

        findViewById(R.id.iv_icon_diamonds).setVisibility(View.VISIBLE);

        View cancelButton = findViewById(R.id.btn_exit);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PurchaseSlotMachineDialog.this.cancel();
            }
        });
        // A touch outside the dialog cancels it the same way the exit button does.
        setCanceledOnTouchOutside(true);
    }

    /**
     * Purchases the machine if the user has enough points, otherwise shows the
     * out-of-chips dialog. Machines that need a newer app version ask for an update.
     *
     * @param price the purchase price of the machine
     */
    public void onBuyNow(final int price) {
    	
    	// The version check runs first, so a machine whose required version exceeds 250 never
    	// reaches the balance check or the server; the dialog closes and an update message opens
    	// on the fragment's activity instead.
    	if(slotRuleSet.getRequiredAndroidVersion() > 250) {
            new CrayfishMessageDialog(fragment.getActivity(), true, ViewUtils.getUpdateAppListener(this.getOwnerActivity()), "Update Needed!", "This machine will be available soon! Check the Play Store for an update!", "Okay",  "View").show();
    		this.cancel();
    		return;
    	}
    	
        // An equal balance is enough: 500 points can buy a machine priced at 500. No points are
        // deducted here.
        if(currentUser.bankAccount.points >= price) {
        	
            this.loadingIndicator.setVisibility(View.VISIBLE);
            
            // Tell the server to purchase this slot machine
            this.core.slotsManager.purchaseSlotMachine(this.slotRuleSet.getId(), purchaseCallback);
            
            // Begin downloading the assets immediately
            this.core.assetManager.downloadMachine(this.slotRuleSet, null);

        } else {
            // With too few points, this dialog closes before the out-of-chips dialog opens, and
            // the price is passed on to it.
            this.cancel();

            ViewUtils.showOutOfChipsDialog(fragment, this.core, null, 0L, price);
        }
    }

    /**
     * This callback is built when the dialog is constructed and handed to the slots manager by
     * onBuyNow.
     */
    RemoteClient.Callback<PurchaseMachinePacket> purchaseCallback = new RemoteClient.Callback<PurchaseMachinePacket>() {
        @Override
        public void onSuccess(PurchaseMachinePacket packet) throws RemoteClient.FriendlyException {
            // The returned achievements are merged into the user before joinRoom is called, and
            // joinRoom receives this dialog's loading indicator along with the join callback.
            Log.d(TAG, "Successfully purchased slot machine " + packet.toString());

            // add the achievements to our user
            for(UserAchievement ach : packet.userAchievements) {
                // Achievements are keyed by id, so one the user already holds is replaced by the
                // server's copy.
                currentUser.userAchievements.put(ach.id, ach);
            }

            // join the room
            core.slotsManager.joinRoom(fragment.getActivity(), slotRuleSet, null, loadingIndicator, getJoinSlotRoomCallback(slotRuleSet));
        }

        @Override
        public void onFailure(RemoteClient.Failure failure) {
            // A failed purchase hides the indicator, shows the server's friendly message, and
            // closes the dialog; the asset download that onBuyNow started is left running.
            loadingIndicator.setVisibility(View.GONE);

            Log.d(TAG, "Failed to purchase " + failure.reason);
            Toast.makeText(context, failure.friendlyMessage, Toast.LENGTH_SHORT).show();
            cancel();
        }
    };

    /**
     * Each of the three outcomes below closes the dialog, and the rule set captured here is the
     * one passed to showSlots.
     */
    SlotsManager.SlotsCallback getJoinSlotRoomCallback(final SlotRuleSet slotRuleSet) {
        return new SlotsManager.SlotsCallback() {
            @Override
            public void onSuccess(SlotRoomView roomView) throws RemoteClient.FriendlyException {
                DebugLog.d(TAG, "Successfully joined slot room " + roomView.toString());

                // The dialog is closed first, but the indicator is hidden only later by the
                // delayed task, and only if the fragment is resumed at that time.
                cancel();
                
                // The no-argument Handler posts to the looper of the thread that runs this
                // callback, and the task runs 2000 ms later.
                new Handler().postDelayed(new Runnable() {
    				@Override
    				public void run() {
    		            if(fragment.isResumed()) {
    		            	loadingIndicator.setVisibility(View.GONE);
    		            }
    				}
                }, 2000);

                // The view switches only while the fragment is resumed and hosted by a
                // MainActivity; otherwise the room is joined but the screen does not change.
                if (fragment.isResumed()) {
                    if(fragment.getActivity() instanceof MainActivity) {
                        MainActivity activity = (MainActivity)fragment.getActivity();
                        // Switch into that machine room
                        activity.showSlots(roomView, slotRuleSet);
                    }
                }
            }

            @Override
            public void onFailure(RemoteClient.Failure failure) {
                DebugLog.e(TAG, "Failed to join slot room " + failure.friendlyMessage);

                cancel();
                // The indicator is hidden and the toast is shown only while the fragment is
                // resumed, so a paused fragment gets just the log entry and the close.
                if (fragment.isResumed()) {
                    loadingIndicator.setVisibility(View.GONE);
                    Toast.makeText(fragment.getActivity(), failure.friendlyMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled join only closes the dialog and leaves the indicator as it is.
                cancel();
            }
        };
    }


}
