/*
 * Runs an endless alpha animation that fades the view from opaque to transparent over 500 ms and
 * back again, until clearAnimation removes it.
 */
package Method;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * 让控件闪烁（录像指示），直到 stopFlick 为止
 */
public class Shinning {
    public static void startFlick(View view) {
        Animation flick = new AlphaAnimation(1, 0);
        flick.setDuration(500);
        flick.setRepeatCount(Animation.INFINITE);
        flick.setRepeatMode(Animation.REVERSE);
        view.startAnimation(flick);
    }

    public static void stopFlick(View view) {
        view.clearAnimation();
    }
}
