/*
 * Custom toast view that inflates the device toast layout and forwards taps on its text and OK
 * button to a DetectionListener. The listener is optional and set after construction; until it is
 * set, taps are ignored.
 */
package jp.norvemex.mb.walkingalert.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.listener.DetectionListener;

public final class DeviceToastView extends LinearLayout implements View.OnClickListener {
	private DetectionListener detectionListener = null;
	private FrameLayout container = null;
	private TextView text = null;
	private Button okButton = null;

	public DeviceToastView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent, then added below with FILL_PARENT params so it fills this
		// view.
		this.container = (FrameLayout) inflater.inflate(R.layout.device_toast_layout, null);
		this.text = (TextView) this.container.findViewById(R.id.device_toast_text3);
		this.okButton = (Button) this.container.findViewById(R.id.device_toast_buttonOK);

		// This view handles both clicks and tells them apart by view id in onClick.
		this.text.setOnClickListener(this);
		this.okButton.setOnClickListener(this);

		this.addView(this.container,
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
	}

	public final void setDetectionListener(DetectionListener detectionListener) {
		this.detectionListener = detectionListener;
	}

	@Override
	public final void onClick(View v) {
		// With no listener set, clicks are dropped; ids other than the two registered ones fall
		// through to default.
		if (this.detectionListener != null) {
			switch (v.getId()) {
			case R.id.device_toast_text3:
				this.detectionListener.onTextClicked();
				break;
			case R.id.device_toast_buttonOK:
				this.detectionListener.onOkClicked();
				break;

			default:
				break;
			}
		}
	}
}
