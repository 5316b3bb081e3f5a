/*
 * Closes the question list and leaves the selected question and hint text as they were; the
 * activity reference is kept but not used.
 */
package jp.norvemex.mb.walkingalert;

import android.content.DialogInterface;

/**
 * 秘密の質問選択ダイアログのキャンセルボタンのリスナ.
 */
final class QuestionDialogDismissListener implements DialogInterface.OnClickListener {
    final QuestionActivity activity;

    QuestionDialogDismissListener(QuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
