/*
 * Runs password registration and password change as a chain of dialogs, one per step. mode is a
 * string resource id that is both the step and the title. An entry step stores the typed password
 * in the app and opens a new PasswordSetDialog for the matching confirm step. A confirm step
 * compares the typed text with app.getPassword() and shows a MessageDialog for a match or a
 * mismatch. The Back key, or backspace on an empty field, steps back: from a confirm step to a new
 * entry dialog, and from an entry step to closing, plus the lock screen when security mode is on.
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
import jp.norvemex.mb.walkingalert.WalkingalertActivity;
import jp.norvemex.mb.walkingalert.WalkingalertApp;

public final class PasswordSetDialog
    extends Dialog
    implements View.OnClickListener, View.OnKeyListener
{
    private EditText        passwordEdit   = null;                          // パスワード入力エディット
    private TextView        titleText      = null;                          // タイトル表示テキスト
    private Button          buttonOk       = null;                          // OKボタン
    private Context         context        = null;                          // コンテキスト
    private WalkingalertApp app            = null;                          // アプリケーションクラス
    private WalkingalertActivity  activity       = null;                          // 設定アプリケーションクラス
    /**
     * Set only by showNextStep just before dismissing, so onStop keeps the orientation locked for
     * the dialog that replaces this one.
     */
    private Boolean         showingNextStep = false;                        // 次ステップへ遷移中
    private Dialog          nextDialog     = null;                          // 次回表示ダイアログ
    private Dialog          confirmDialog  = null;                          // 確認メッセージダイアログ
    private Dialog          lockDialog     = null;                          // ロック画面
    /**
     * A string resource id that names the step; onCreate also shows it as the title.
     */
    private int             mode           = 0;

    public PasswordSetDialog(Context context, int mode)
    {
        super(context);
        this.context = context;
        this.mode = mode;
    }

    /**
     * 各設定画面の遷移処理
     */
    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
        case R.id.pass_dialog_buttonOK:
            //パスワードの長さチェック
            if(WalkingalertApp.isMinLength(passwordEdit.getText().toString().length())) {
                // Input that fails isMinLength is ignored, and the dialog stays open with no
                // message.
                switch (mode) {
                case R.string.set_password_dialog_1_1:                          //新規パスワード登録時
                    // The first entry is stored in the app before confirmation, and the confirm
                    // step reads it back through getPassword.
                    this.app.setPassword(passwordEdit.getText().toString());    // 1回目パスワード取得
                    this.showNextStep(R.string.set_password_dialog_2_1);        // 次の画面へ
                    break;

                case R.string.set_password_dialog_2_1:                          //新規パスワード登録確認時
                    this.showVerifyResult();
                    break;

                case R.string.new_password_dialog_1_1:                          //パスワード変更時
                    this.app.setPassword(passwordEdit.getText().toString());
                    this.showNextStep(R.string.new_password_dialog_2_1);
                    break;

                case R.string.new_password_dialog_2_1:                          //パスワード変更確認時

                    this.showVerifyResult();
                    break;
                //パスワード登録、変更以外のとき
                default:
                    this.dismiss();
                    break;
                }
            }
        }
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pass_set_dialog);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        this.app = (WalkingalertApp) context.getApplicationContext();
        this.activity = (WalkingalertActivity) context;

        this.passwordEdit = (EditText)findViewById(R.id.pass_dialog_editText1);
        this.titleText    = (TextView)findViewById(R.id.pass_dialog_text1);
        this.buttonOk     = (Button) findViewById(R.id.pass_dialog_buttonOK);
        this.buttonOk.setOnClickListener(this);
        this.passwordEdit.setOnKeyListener(this);
        // Built in advance so that backing out of an entry step can show it; it uses the same
        // activity as its context.
        this.lockDialog = new PasswordDialog(this.activity);
        // setText(int) treats mode as a string resource, so every mode passed in must be a valid
        // string id.
        this.titleText.setText(this.mode);
    }

    /**
     * mode設定値により、表示結果を呼び分け
     */
    private void showVerifyResult() {
        //確認用のパスワードが正しい場合
        String editPassword = passwordEdit.getText().toString();
        // Both the registration and change confirm modes come here. On a match, the
        // MessageDialog's OK continues to the question screen; on a mismatch, its OK only
        // dismisses.
        String registerPassword = app.getPassword();
        if (editPassword.equals(registerPassword))              // パスワード検証
        {
            this.confirmDialog = new MessageDialog(this.context, R.string.set_password_dialog_3_1_1);
        }
        //確認用のパスワードが間違っている場合
        else                                                    // 不一致の場合
        {
            this.confirmDialog = new MessageDialog(this.context, R.string.set_password_dialog_3_1_2);
        }

        // 確認メッセージ
        this.confirmDialog.show();
        // ダイアログ閉じる
        this.dismiss();
    }

    /**
     * 設定値により、次ステップへ遷移する
     */
    private void showNextStep(int newMode) {
        // The flag must be set before dismiss, because dismiss leads to onStop, which reads it to
        // decide whether the orientation stays locked.
        showingNextStep = true;
        this.dismiss();
        // Each step is a new dialog instance, and this one only keeps a reference to it in
        // nextDialog.
        this.nextDialog = new PasswordSetDialog(this.context, newMode); // 次の画面表示
        this.nextDialog.show();
    }

    @Override
    public final void onStart() {
        this.clearInput();
        activity.lockOrientation(true);
    }

    @Override
    public final void onStop() {
        this.clearInput();
        // The orientation is unlocked only when closing for good; when showNextStep has set the
        // flag, it stays locked and the new dialog's onStart locks it again.
        activity.lockOrientation(showingNextStep);
    }

    /**
     * パスワード入力エディット、バック・バックスペース押下時のイベント 
     */
    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent eventObject) {
        // Only key-down events are handled; every key-up returns false.
        if (eventObject.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;

            case KeyEvent.KEYCODE_DEL:
                // Backspace with text left is passed on so the field deletes a character. Only
                // backspace on an empty field, like Back, reaches the step-back logic.
                if (passwordEdit.getText().toString().length() > 0) {
                    return false;
                }
                break;

            default:
                // Any other key goes to the field as normal typing.
                return false;
            }

            switch (mode) {
            case R.string.set_password_dialog_1_1:                          //新規パスワード登録時
                this.dismiss();
                // After backing out of an entry step, the lock screen is shown only if security
                // mode is on.
                if(this.app.getSecurityMode()) {
                    this.lockDialog.show();
                }
                break;

            case R.string.set_password_dialog_2_1:                          //新規パスワード登録確認時
                // Going back from the confirm step opens a new entry dialog; the password stored
                // by the entry step is not cleared here.
                this.showNextStep(R.string.set_password_dialog_1_1);
                break;

            case R.string.new_password_dialog_1_1:                          //パスワード変更時
                this.dismiss();
                if(this.app.getSecurityMode()) {
                    this.lockDialog.show();
                }
                break;

            case R.string.new_password_dialog_2_1:                          //パスワード変更確認時
                this.showNextStep(R.string.new_password_dialog_1_1);
                break;
            //パスワード登録、変更以外のとき
            default:
                this.dismiss();
                break;
            }
            // Returning true consumes the key, so neither the field nor the dialog's own Back
            // handling acts on it as well.
            return true;
        }
        return false;
    }

    /**
     * Runs on start and stop, so each step's field opens empty.
     */
    private void clearInput() {
        this.passwordEdit.setText("");
    }
}
