package jp.norvemex.mb.walkingalert.timer;

import java.util.TimerTask;

public final class TickTask extends TimerTask {
    final AlertTimer owner;

    private TickTask(AlertTimer timer) {
    	super();
        this.owner = timer;
    }

    // The byte argument is ignored; it only distinguishes this public entry point.
    public TickTask(AlertTimer timer, byte unused) {
        this(timer);
    }

    /**
     * Runs on the Timer thread and posts the tick to the owner's handler, so onTick never runs
     * here.
     */
    public final void run() {
        this.owner.handler.post(new TickRunnable(this));
    }
}
