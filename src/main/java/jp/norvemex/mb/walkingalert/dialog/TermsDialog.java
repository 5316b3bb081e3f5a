/*
 * Shows the terms of use as a non-cancelable dialog that must be accepted before the hosting
 * activity is used. Ticking the checkbox enables OK, which records the first-run flag; Cancel
 * closes the dialog and finishes the activity.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertActivity;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

public final class TermsDialog extends Dialog implements View.OnClickListener {
	private Button okButton = null;
	private Button cancelButton = null;
	private CheckBox agreeCheckBox = null;
	private WalkingalertActivity activity = null;
	private WalkingalertApp app = null;
	private Context context = null;

	public TermsDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.use_dialog_buttonOK:
			this.app.saveFirstFlag(true);
			this.dismiss();
			break;
		case R.id.use_dialog_buttonCancel:
			this.dismiss();
			// Declining ends the hosting activity as well.
			this.activity.finish();
			break;
		case R.id.use_checkbox:
			// Follows the checkbox on each click, so unticking disables OK again.
			if (this.agreeCheckBox.isChecked()) {
				this.okButton.setEnabled(true);
			} else {
				this.okButton.setEnabled(false);
			}
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setTitle(R.string.Terms_of_use1);
		this.setContentView(R.layout.use_policy_dialog);
		this.setCancelable(false);
		// The context must be a WalkingalertActivity, or this cast throws ClassCastException.
		this.activity = (WalkingalertActivity) this.context;
		this.app = (WalkingalertApp) this.context.getApplicationContext();

		this.okButton = (Button) this.findViewById(R.id.use_dialog_buttonOK);
		this.cancelButton = (Button) this.findViewById(R.id.use_dialog_buttonCancel);
		this.agreeCheckBox = (CheckBox) this.findViewById(R.id.use_checkbox);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.agreeCheckBox.setOnClickListener(this);

		// OK starts disabled until the checkbox is ticked.
		this.okButton.setEnabled(false);
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
		// Runs when the dialog stops, after either button, clearing the app's shown flag.
		this.app.setDialogShown(false);
	}
}
