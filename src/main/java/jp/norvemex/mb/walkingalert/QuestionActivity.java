/*
 * Screen where the user chooses a secret question, enters its answer, then grants device
 * administrator rights. onCreate wires the views to one shared click listener and creates the
 * dialog builder, the InformationDialog and the admin component. requestAdminAccess opens the
 * system admin prompt with request code 1. On RESULT_OK with admin active, onActivityResult saves
 * the hashed password and answer, the question number and the security mode, then finishes with
 * RESULT_OK; if admin is not active it finishes with -10. onStart clears the saved security data
 * whenever admin rights are not active.
 */
package jp.norvemex.mb.walkingalert;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import jp.norvemex.mb.walkingalert.dialog.InformationDialog;

/**
 * 秘密の質問設定画面.
 *
 */
public class QuestionActivity extends Activity {
    // 質問の答え入力欄
    EditText answerField = null;
    // 秘密の質問
    String questions[] = {"", "", "", "", ""};
    // 入力欄の下に表示されるテキスト
    TextView hintText = null;
    // 決定ボタン
    private Button okButton = null;
    // 詳細のヘルプボタン
    private Button infoButton = null;
    // ヘルプを閉じるボタン
    private Button infoBackButton = null;
    // 共通データ
    private WalkingalertApp app = null;
    /**
     * Refers to this activity itself.
     */
    protected Context context = this;

    /**
     * The single builder is reused by every showQuestionDialog call, and its title is set once in
     * onCreate.
     */
    private AlertDialog.Builder dialogBuilder = null;
    ComponentName adminComponent = null;
    DevicePolicyManager policyManager = null;

    // ダイアログ
    Dialog dialog = null;

    InformationDialog informationDialog = null;

    AlertDialog questionDialog = null;
    // 質問リストで選択された質問
    int selectedQuestion = 0;
    int defaultChoice = 2;

    /**
	 * クリックリスナ.
	 */
	private View.OnClickListener clickListener = new QuestionButtonListener(this);

    /**
     * 表示中のダイアログがないかどうかを返す.
     *
     * @param activity 対象のActivity
     * @return どのダイアログも表示されていなければtrue
     */
    static boolean isNoDialogShowing(QuestionActivity activity) {
        // Each dialog counts as hidden if it is null or not showing. The information dialog's
        // child checks dereference it without a null test, so call this only after onCreate
        // has created it.
        return (activity.dialog == null || !activity.dialog.isShowing())
                && (activity.informationDialog == null || !activity.informationDialog.isShowing())
                && (activity.questionDialog == null || !activity.questionDialog.isShowing())
                && (activity.informationDialog.getUsePolicyDialog() == null || !activity.informationDialog.getUsePolicyDialog().isShowing())
                && (activity.informationDialog.getAppInfoDialog() == null || !activity.informationDialog.getAppInfoDialog().isShowing());
    }

    /**
     * 情報ダイアログを画面右上に表示する.
     *
     * @param activity 対象のActivity
     */
    static void showInformationDialog(QuestionActivity activity) {
        // Shows the information dialog at the top right without dimming the activity behind it.
        WindowManager.LayoutParams attributes = activity.informationDialog.getWindow().getAttributes();
        // 36dp下げて表示
        attributes.y = (int) (activity.getResources().getDisplayMetrics().density * 36.0F + 0.5F);
        // Clearing FLAG_DIM_BEHIND leaves the activity behind the dialog undimmed.
        activity.informationDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.informationDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
        // Applies the y offset computed above. At density 3.0 it is 3 * 36 + 0.5 = 108.5,
        // truncated to 108 pixels, so the added 0.5 rounds to the nearest pixel.
        activity.informationDialog.getWindow().setAttributes(attributes);
        activity.informationDialog.show();
    }

    /**
	 * 秘密の質問選択ダイアログを表示する.
     *
	 */
    public void showQuestionDialog() {
        // selectedQuestion is passed as the checked index. Because the builder is reused, each
        // call replaces the items and the cancel button before creating a new dialog.
        dialogBuilder.setSingleChoiceItems(questions, selectedQuestion, new QuestionChoiceListener(this));
        // キャンセルボタンを設定
        dialogBuilder.setNegativeButton(R.string.dialog_cancel, new QuestionDialogDismissListener(this));
        // With cancelable false, the back key does not close the dialog; only a choice or the
        // cancel button does.
        dialogBuilder.setCancelable(false);
        questionDialog = dialogBuilder.create();
        questionDialog.show();
    }

    /**
     * 管理者権限要求.
     *
     */
    public void requestAdminAccess() {
    	// デバイス管理者の有効化を要求
    	Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);

    	// The extra names the LockReciever admin component, and request code 1 is the one
    	// onActivityResult matches.
    	intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
    	startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
    	case 1:
    		if (resultCode == Activity.RESULT_OK) {
    			// A RESULT_OK is trusted only if the policy manager confirms admin is active;
    			// otherwise the screen finishes with result code -10.
    			if (policyManager.isAdminActive(adminComponent)) {
    				app.setAnswer(app.getPassword());
    				// パスワード保存
    				app.savePassword(app.hashBytes(app.getPassword().getBytes(), app.getPassword().length()));
    				// パスワード質問の答え保存
    				app.saveQuestionAnswer(app.hashString(answerField.getText().toString(), answerField.length()));
    				// パスワード質問の問いかけ保存
    				app.saveQuestionNumber(selectedQuestion);
    				// セキュリティ設定状態を保存
    				app.saveSecurityMode(true);
    				// オーケー戻り値を返す
    				setResult(RESULT_OK);
    				finish();
    				return;
    			} else {
    				// デバイス管理者権限喪失戻り値
    				setResult(-10);
    				finish();
    				return;
    			}
    		}
    		// Any other result for request 1, such as the user declining, keeps the screen open
    		// with the RESULT_CANCELED set in onCreate.
    		return;
    	default:
    		break;
    	}

    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーの非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // ソフトキーボードを非表示にする
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The content is set only after requestWindowFeature, because window features must be
        // requested before any content is added.
        setContentView(R.layout.question_setting_activity);

        // アプリ共通設定
        app = (WalkingalertApp) getApplication();

        // 秘密の質問の文字列
        questions[0] = getString(R.string.question1);
        // The five strings overwrite the five empty entries from the field initializer, so the
        // array stays at length 5.
        questions[1] = getString(R.string.question2);
        questions[2] = getString(R.string.question3);
        questions[3] = getString(R.string.question4);
        questions[4] = getString(R.string.question5);

        okButton = (Button) findViewById(R.id.ques_set_buttonOK);
        answerField = (EditText) findViewById(R.id.ques_set_editText);
        hintText = (TextView) findViewById(R.id.ques_set_text3);
        infoButton = (Button) findViewById(R.id.ques_infoButton);
        infoBackButton = (Button) findViewById(R.id.ques_infoBack);

        // All four views share the same listener instance.
        okButton.setOnClickListener(clickListener);
        hintText.setOnClickListener(clickListener);
        infoButton.setOnClickListener(clickListener);
        infoBackButton.setOnClickListener(clickListener);

        dialogBuilder = new AlertDialog.Builder(QuestionActivity.this);
        dialogBuilder.setTitle(getString(R.string.question_title));

        // Created here because isNoDialogShowing and showInformationDialog dereference it without
        // a null check.
        informationDialog = new InformationDialog(this);

        // デバイスマネージャを取得
        policyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);
        // policyManager and adminComponent must exist before onStart and requestAdminAccess use
        // them, and onCreate always runs before onStart.
        adminComponent = new ComponentName(QuestionActivity.this, LockReciever.class);

        // デフォルトで戻り値を設定しておく
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onPause() {
    	super.onPause();
    }

    @Override
    public void onResume() {
    	super.onResume();
    }

    @Override
    public void onStart() {
    	super.onStart();
    	// 管理者権限が失われたら初期化
    	if (policyManager.isAdminActive(adminComponent) == false) {
			app.savePassword(" ");
			app.saveQuestionAnswer(" ");
			app.saveQuestionNumber(0);
			app.saveSecurityMode(false);
		}
    }

    @Override
    public void onStop() {
    	super.onStop();
    }
}
