/*
 * Records the mode tapped in the detection-mode list in the activity without saving it; the OK
 * button's listener saves it.
 */
package jp.norvemex.mb.walkingalert;

import android.content.DialogInterface;

/**
 * 検出モード選択ダイアログの選択リスナ
 */
final class WalkingalertChoiceListener implements DialogInterface.OnClickListener {
	final WalkingalertActivity activity;

	WalkingalertChoiceListener(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.selectedMode = which;
	}
}
