/*
 * On OK in the detection-mode list, saves the last tapped mode, refreshes the mode display and
 * closes the list; the mode indexes WALK_COUNTS in WalkingalertService (0 to 2).
 */
package jp.norvemex.mb.walkingalert;

import android.content.DialogInterface;

/**
 * 検出モード選択ダイアログのOKボタンのリスナ
 */
final class WalkingalertConfirmListener implements DialogInterface.OnClickListener {
	final WalkingalertActivity activity;

	WalkingalertConfirmListener(WalkingalertActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.activity.app.saveModeNumber(this.activity.selectedMode);
		this.activity.updateModeView();
		dialog.dismiss();
	}
}
