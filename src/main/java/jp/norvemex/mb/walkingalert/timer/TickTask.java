/*
 * TimerTask that, on each Timer firing, posts a TickRunnable to its AlertTimer's handler, moving
 * the tick off the Timer thread.
 */
package jp.norvemex.mb.walkingalert.timer;

import java.util.TimerTask;

public final class TickTask extends TimerTask {
    final AlertTimer owner;

    public TickTask(AlertTimer timer) {
    	super();
        this.owner = timer;
    }

    public final void run() {
        this.owner.handler.post(new TickRunnable(this));
    }
}
