/*
 * When the user picks from the question list, stores the picked index in the activity, shows that
 * question's text in the hint field and closes the list.
 */
package jp.norvemex.mb.walkingalert;

import android.content.DialogInterface;

/**
 * 秘密の質問選択ダイアログの選択リスナ.
 */
final class QuestionChoiceListener implements DialogInterface.OnClickListener {
    final QuestionActivity activity;

    QuestionChoiceListener(QuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.selectedQuestion = which;
        // which indexes questions, so it must lie within the array the chooser was built from.
        this.activity.hintText.setText(this.activity.questions[which]);
        dialog.dismiss();
    }
}
