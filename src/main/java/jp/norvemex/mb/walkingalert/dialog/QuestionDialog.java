/*
 * Shows one of five stored questions and checks the typed answer through the application object.
 * OK stays disabled until Enter is pressed in the answer field, and either button closes the
 * dialog. A wrong answer, or a correct one while the app still reports a non-empty answer, opens a
 * MessageDialog instead of marking the user authenticated.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

public final class QuestionDialog extends Dialog implements View.OnClickListener,
		View.OnKeyListener {
	private Button okButton = null;
	private Button cancelButton = null;
	private TextView questionText = null;
	private EditText answerField = null;
	private Context context = null;
	private WalkingalertApp app = null;
	private Dialog errorDialog = null;

	public QuestionDialog(Context context) {
		super(context);

		this.context =  context;
	}

	@Override
	public final void onClick(View view) {
		switch (view.getId()) {
		case R.id.ques_dialog_buttonOK:
			// The text and its length both go to the app for checking; this.app is set in
			// onCreate, so clicks rely on that having run.
			if (this.app.isAnswerCorrect(this.answerField.getText().toString(),
					this.answerField.length())) {
				// A passing check sets authenticated and the context only when getAnswer() returns
				// an empty string. Otherwise a message is shown instead.
				if (this.app.getAnswer().equals("")) {
					this.app.setAuthenticated(true);
					this.app.setContext(this.context);
				} else {
					this.errorDialog = new MessageDialog(this.context,
							R.string.password_dialog_4_1_1);
					this.errorDialog.show();
				}
			} else {
				this.errorDialog = new MessageDialog(this.context,
						R.string.password_dialog_4_2_1);
				this.errorDialog.show();
			}
			// Dismisses after every OK outcome, so any error message stays on screen once this
			// dialog closes.
			this.dismiss();
			break;
		case R.id.ques_dialog_buttonCancel:
			this.dismiss();
			break;
		}
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.question_dialog);
		// The back key and outside taps cannot close the dialog; only the two buttons dismiss it.
		this.setCancelable(false);

		// Opens the soft keyboard with the dialog so the answer can be typed at once.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		this.app = (WalkingalertApp) this.context.getApplicationContext();

		this.okButton = (Button) this.findViewById(R.id.ques_dialog_buttonOK);
		this.cancelButton = (Button) this.findViewById(R.id.ques_dialog_buttonCancel);
		this.questionText = (TextView) this.findViewById(R.id.ques_dialog_text2);
		this.answerField = (EditText) this.findViewById(R.id.ques_dialog_editText1);
		this.okButton.setOnClickListener(this);
		this.cancelButton.setOnClickListener(this);
		this.answerField.setOnKeyListener(this);

		// OK begins disabled; onKey enables it after the first Enter key-down.
		this.okButton.setEnabled(false);

		// Question numbers 0 to 4 pick question1 to question5; any other number leaves the
		// layout's own text.
		switch (this.app.getQuestionNumber()) {
		case 0:
			this.questionText.setText(R.string.question1);
			break;
		case 1:
			this.questionText.setText(R.string.question2);
			break;
		case 2:
			this.questionText.setText(R.string.question3);
			break;
		case 3:
			this.questionText.setText(R.string.question4);
			break;
		case 4:
			this.questionText.setText(R.string.question5);
			break;
		default:
			break;
		}
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onStop() {
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			if (keyCode == KeyEvent.KEYCODE_ENTER) {
				this.okButton.setEnabled(true);
			}
		}
		// Returning false leaves the key unconsumed, so the field still processes Enter normally.
		return false;
	}
}
