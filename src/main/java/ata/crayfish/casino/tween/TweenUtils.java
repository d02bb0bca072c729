package ata.crayfish.casino.tween;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenCallback;

public class TweenUtils {

    /**
     * Has runnable run when timeline completes, that is after everything pushed so far, in a
     * parallel timeline as in a sequence. It takes the timeline's callback. A null runnable does
     * nothing.
     */
    public static Timeline pushRunnable(Timeline timeline, final Runnable runnable) {
        return timeline.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).setCallbackTriggers(TweenCallback.COMPLETE);
    }
}
