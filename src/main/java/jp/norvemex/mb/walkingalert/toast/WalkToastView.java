/*
 * Custom toast view that inflates the walk toast layout and reports touches on it to an optional
 * DetectionListener as onTouched.
 */
package jp.norvemex.mb.walkingalert.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.listener.DetectionListener;

public final class WalkToastView extends LinearLayout implements View.OnTouchListener {
	private DetectionListener detectionListener = null;
	private FrameLayout container = null;

	public WalkToastView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.container = (FrameLayout) inflater.inflate(R.layout.walk_toast_layout, null);

		// Touches anywhere on the inflated layout reach onTouch.
		this.container.setOnTouchListener(this);

		this.addView(this.container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
	}

	public final void setDetectionListener(DetectionListener detectionListener) {
		this.detectionListener = detectionListener;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// Every touch event, including down, move and up, triggers onTouched, so one gesture can
		// report several times.
		if (this.detectionListener != null) {
			this.detectionListener.onTouched();
		}
		// Returning false leaves the event unconsumed for further touch handling.
		return false;
	}
}
