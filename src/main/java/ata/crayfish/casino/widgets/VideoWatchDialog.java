/*
 * Asks the user to confirm watching a video for a reward, showing the formatted amount and
 * starting the image's frame animation. The confirm button, the cancel button, the back key and an
 * outside touch each lead to exactly one listener call. onClick removes the cancel listener before
 * calling cancel(), so a button press does not also trigger onCancel.
 */
package ata.crayfish.casino.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import ata.core.util.Utility;

import itembox.crayfish.x.R;

public class VideoWatchDialog extends Dialog implements DialogInterface.OnCancelListener, View.OnClickListener {

    private ImageView animationView;
    private TextView rewardView;
    private View confirmButton;
    private View cancelButton;
    /**
     * The listener may be null, and each call to it is guarded.
     */
    private final ActionListener listener;
    private String rewardStr;

    public interface ActionListener {
        void onConfirm();

        void onCancel();
    }

    public VideoWatchDialog(Context context, int reward, ActionListener listener) {
        super(context, R.style.AppTheme_ProfileModal);

        this.listener = listener;
        // The reward is formatted here and written to its view in onCreate, once the layout
        // exists.
        this.rewardStr = Utility.formatDecimal(reward, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_watch_video);
        confirmButton = findViewById(R.id.btn_confirm);
        cancelButton = findViewById(R.id.btn_cancel);

        animationView = (ImageView) findViewById(R.id.collect_animation);
        rewardView = (TextView) findViewById(R.id.reward_amount);
        rewardView.setText(rewardStr);

        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // Back presses and outside touches report through onCancel below.
        setOnCancelListener(this);

        setCanceledOnTouchOutside(true);

        ((AnimationDrawable) animationView.getDrawable()).start();
    }

    @Override
    public void onClick(View v) {
        // Without this line, the cancel() call at the end would trigger onCancel and notify the
        // listener a second time.
        setOnCancelListener(null);

        if (listener != null) {
            // Any view other than the confirm button, which here is the cancel button, reports
            // onCancel.
            if (v == confirmButton) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
        }

        cancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // This path runs only for back presses and outside touches, because onClick clears the
        // listener first.
        if (listener != null) {
            listener.onCancel();
        }
    }
}
