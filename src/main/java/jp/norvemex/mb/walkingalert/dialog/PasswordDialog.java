/*
 * A lock dialog that asks for the password. When app.verifyPassword accepts it, the dialog
 * dismisses and runs the app's pending action through handleCommand; on a mismatch it shows a
 * MessageDialog error instead, and a link opens QuestionDialog. The context must be a
 * WalkingalertActivity because onCreate casts it. Input is cleared on every start and stop, and
 * the activity's orientation is locked while the dialog is shown and released on stop.
 * PasswordTextWatcher shares the package-private passwordEdit and adjusting fields to keep the
 * cursor at the end of the text.
 */
package jp.norvemex.mb.walkingalert.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.norvemex.mb.walkingalert.R;
import jp.norvemex.mb.walkingalert.WalkingalertActivity;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

/**
 * ロック画面のクラス
 */
public final class PasswordDialog
    extends Dialog
    implements View.OnClickListener, View.OnKeyListener
{
    /**
     * Length the backspace handler in onKey trims the field down to.
     */
    private final int maxLength      = 3;
    EditText          passwordEdit       = null;
    private Button            buttonOk           = null;
    private TextView          passwordLink       = null;
    private Context           context            = null;
    private WalkingalertApp   app                = null;
    private WalkingalertActivity activity        = null;
    private String            inputText          = "";
    /**
     * Shared with PasswordTextWatcher: the watcher raises it before its own setText, and the
     * change that setText triggers lowers it again.
     */
    Boolean           adjusting          = false;
    private int               overflowCount      = 0;
    private Dialog            errorDialog        = null;
    private Dialog            questionDialog     = null;
    /**
     * Built at field initialisation with this dialog as its owner. It only reads passwordEdit when
     * text changes, and it is attached in onCreate after the view is found.
     */
    private TextWatcher       textWatcher        = new PasswordTextWatcher(this);

    /**
     * コンストラクタ
     */
    public PasswordDialog(Context context)
    {
        super(context);
        this.context = context;
    }

    @Override
    public final void onStart() {
        // onStart follows onCreate, so passwordEdit and activity are already set here.
        this.clearInput();                                                              //パスワード入力クリア
        activity.lockOrientation(true);
    }

    @Override
    public final void onStop() {
        this.clearInput();                                                              //パスワード入力クリア
        activity.lockOrientation(false);
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            // Backspace with more than maxLength characters trims the text. For example, "12345"
            // is 5 long, so overflowCount = 5 - 3 = 2, substring(0, 3) leaves "123", and the
            // cursor goes to 3. Returning true consumes the key, so no extra character is deleted.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // バックスペースのとき
                if (passwordEdit.getText().toString().length() > maxLength) {
                    inputText = passwordEdit.getText().toString();
                    overflowCount = passwordEdit.getText().toString().length() - maxLength;

                    // 3文字以上をキャンセル
                    passwordEdit.setText(inputText.substring(0, inputText.length() - overflowCount));
                    // カーソル位置を終端にセット
                    passwordEdit.setSelection(maxLength);
                    return true;
                }
                else if (passwordEdit.getText().toString().length() == 0) {
                    // Backspace on an empty field closes the lock dialog. With 1 to maxLength
                    // characters the method returns false and the field deletes normally.
                    dismiss();
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void onClick(View view) {
        switch(view.getId()) {
        case R.id.pass_dialog_buttonOK:
            // パスワード文字列の取得
            inputText = passwordEdit.getText().toString();
            // パスワード検証 :一致
            if (app.verifyPassword(inputText.getBytes(), inputText.length())) {
                // The dialog is dismissed before handleCommand, so the pending action runs with
                // the lock screen already closed.
                dismiss();
                activity.handleCommand(app.getPendingAction(), 1);
            }
            // パスワード検証 :不一致
            else {
                // Built with the (Context, int) constructor, which matches no special case in
                // MessageDialog, so its OK only dismisses.
                errorDialog = new MessageDialog(this.context, R.string.password_dialog_2_1);
                errorDialog.show();
                dismiss();
            }
            break;
        case R.id.pass_dialog_text3: // 秘密の質問
            questionDialog = new QuestionDialog(this.context);
            questionDialog.show();
            dismiss();
            break;
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.password_dialog);
        // Asks for the soft keyboard to be shown when the dialog takes focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        app = (WalkingalertApp) context.getApplicationContext();
        activity = (WalkingalertActivity) context;

        // View設定
        passwordEdit = (EditText) findViewById(R.id.pass_dialog_editText1);
        buttonOk = (Button) findViewById(R.id.pass_dialog_buttonOK);
        passwordLink = (TextView) findViewById(R.id.pass_dialog_text3);

        // リスナー設定
        buttonOk.setOnClickListener(this);
        passwordEdit.setOnKeyListener(this);
        passwordLink.setOnClickListener(this);
        passwordEdit.addTextChangedListener(textWatcher);

        // Converts dp to whole pixels: with density 2.0, 128 * 2 + 0.5 = 256.5 truncates to 256 on
        // API 23 and later, and 140 * 2 + 0.5 truncates to 280 before that. The 0.5 rounds to the
        // nearest pixel.
        float density = app.getResources().getDisplayMetrics().density;
        if( Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M ) {
        	passwordEdit.setWidth((int) ((128 * density) + 0.5f));
        } else  {
        	passwordEdit.setWidth((int) ((140 * density) + 0.5f));
        }

    }

    /**
     * Called from onStart and onStop, and its setText("") also passes through the text watcher.
     */
    private void clearInput() {
        passwordEdit.setText("");
        inputText = "";
        overflowCount = 0;
    }

    public final Dialog getErrorDialog() {
        return errorDialog;
    }

    public final Dialog getQuestionDialog() {
        return questionDialog;
    }
}
