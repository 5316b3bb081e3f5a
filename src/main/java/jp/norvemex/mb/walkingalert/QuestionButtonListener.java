/*
 * Routes clicks on the secret-question setup screen by view id. OK with a non-empty answer opens a
 * message about the admin request, the question text opens the question chooser, the info button
 * opens the information dialog, and back finishes the activity. The chooser and the info dialog
 * open only when no other dialog is showing.
 */
package jp.norvemex.mb.walkingalert;

import android.view.View;

import jp.norvemex.mb.walkingalert.dialog.MessageDialog;

/**
 * 秘密の質問設定画面のクリックリスナ.
 */
final class QuestionButtonListener implements View.OnClickListener {
    final QuestionActivity activity;

    QuestionButtonListener(QuestionActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.ques_set_buttonOK:
            // 答えが入力されていれば管理者権限要求の説明を表示
            if (this.activity.answerField.length() > 0) {
                this.activity.dialog = new MessageDialog(R.string.set_question_dialog_1_1, this.activity);
                this.activity.dialog.show();
            }
            break;
        case R.id.ques_set_text3:
            if (QuestionActivity.isNoDialogShowing(this.activity)) {
                this.activity.showQuestionDialog();
            }
            break;
        case R.id.ques_infoButton:
            if (QuestionActivity.isNoDialogShowing(this.activity)) {
                QuestionActivity.showInformationDialog(this.activity);
            }
            break;
        case R.id.ques_infoBack:
            this.activity.finish();
            break;
        default:
            break;
        }
    }
}
