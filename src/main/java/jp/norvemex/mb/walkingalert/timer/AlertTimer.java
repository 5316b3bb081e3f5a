/*
 * Pairs a tick listener with a Handler bound to the constructing thread's looper; TickTask posts
 * ticks through it.
 */
package jp.norvemex.mb.walkingalert.timer;

import android.os.Handler;

import java.util.Timer;

public final class AlertTimer {
    Handler handler = new Handler();
    TickListener listener;
    public Timer timer;

    public AlertTimer(TickListener tick) {
        this.timer = null;
        this.listener = tick;
    }
}
