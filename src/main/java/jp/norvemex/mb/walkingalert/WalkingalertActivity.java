/*
 * Runs the main screen, where the user switches detection on and off, picks one of three detection
 * levels and turns a password-guarded security mode on and off. User events reach listener objects
 * built with this activity, and those objects call back into it, mainly through handleCommand with
 * a numeric command id. Lasting state is read from WalkingalertApp's stored preferences, and the
 * switch, mode text and security text are redrawn from those values. On start and resume the
 * activity starts the service if it is not running and binds to it; on API 23 and above it then
 * runs a permission chain of overlay, then camera, then the first-run terms dialog. Results from
 * settings screens, the question screen and permission prompts re-enter that chain, and a nonzero
 * user serial replaces the whole resume flow with the multi-user dialog.
 */
package jp.norvemex.mb.walkingalert;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.os.UserManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.List;
import java.util.Locale;

import jp.norvemex.mb.walkingalert.dialog.InformationDialog;
import jp.norvemex.mb.walkingalert.dialog.LayerPermissionDialog;
import jp.norvemex.mb.walkingalert.dialog.MessageDialog;
import jp.norvemex.mb.walkingalert.dialog.MultiuserCheckDialog;
import jp.norvemex.mb.walkingalert.dialog.PasswordDialog;
import jp.norvemex.mb.walkingalert.dialog.PasswordSetDialog;
import jp.norvemex.mb.walkingalert.dialog.PermissionDeclarationDialog;
import jp.norvemex.mb.walkingalert.dialog.TermsDialog;

/**
 * Views, dialogs and flags live in fields. Several fields are package-private, and the two static
 * helpers take the activity as a parameter, so other classes in the package can reach this state
 * through an activity reference.
 */
@SuppressLint("NewApi")
public class WalkingalertActivity extends Activity{
	
	/**
	 * 稼働モード切替スイッチ
	 */
	Switch switchButton = null;
	
	/**
	 * 検出モード表示ボタン
	 */
	private Button modeButton = null;
	
	/**
	 * セキュリティモードON/OFGスイッチ
	 */
	ToggleButton passButton = null;
	
	/**
	 * セキュリティ設定ボタン
	 */
	private Button setButton = null;
	
	/**
	 * 取り説ボタン
	 */
	private Button infoButton = null;
	
	/**
	 * 現在の検出モードのテキスト表示
	 */
	private TextView modeText = null;
	
	/**
	 * セキュリティが現在ONかOFFかを表示するテキスト
	 */
	private TextView securityText = null;
	
	/**
	 * アプリケーションクラス
	 */
	WalkingalertApp app = null;

	/**
	 * 現在選択されているモード（高、中、低）
	 */
	int selectedMode = 0;
	
	/**
	 * Cleared right after unbindService in onPause and onDestroy; while it is false, neither
	 * method unbinds.
	 */
	boolean bound = false;
	
	/**
	 * サービスクラス
	 */
	WalkingalertService service = null;
	
	/**
	 * 管理者で登録するレシーバークラスのCompornent
	 */
	private ComponentName adminComponent = null;
	
	/**
	 * デバイスポリシーマネージャ
	 */
	private DevicePolicyManager devicePolicyManager = null;
	
	/**
	 * ダイアログ生成用AlertDialogBuilder
	 *
	 */
	private AlertDialog.Builder modeDialogBuilder = null;
	
	/**
	 * 検出モード用の文字
	 */
	private String[] modeNames = {"","",""};
	
	/**
	 * パスワードダイアログ（管理者アプリのアンインストール用）
	 */
	PasswordDialog lockDialog = null;
	
	/**
	 * パスワードダイアログ
	 */
	private Dialog passwordDialog = null;
	
	/**
	 * 質問ダイアログ
	 */
	private Dialog questionDialog = null;
	
	/**
	 * セキュリティダイアログ
	 */
	private Dialog securityDialog = null;
	
	/**
	 * 情報ダイアログ
	 */
	InformationDialog informationDialog = null;
	
	/**
	 * モード選択ダイアログ（高、中、低）
	 */
	private AlertDialog modeChoiceDialog = null;
	
	/**
	 * 画面の表示が切り替わったときのフラグ
	 */
	Boolean changed = false;
	
	/**
	 * Set to true when the question screen, opened with request code 1, returns RESULT_OK.
	 */
	Boolean questionSet = false;
	
	/**
	 * Android6.0以上 オーバーレイ許可ダイアログ
	 */
	private Dialog overlayDialog = null;
	
	/**
	 * Android6.0以上 カメラ許可ダイアログ
	 */
	private Dialog permissionDialog = null;

	/**
	 * 許可がすでに指示されている場合のフラグ（二重起動防止のため）
	 */
	private Boolean permissionPending = false;
	
	/**
	 * マルチユーザーのエラーダイアログ
	 */
	private Dialog multiUserDialog = null;
	
	/**
	 * シリアル番号
	 */
	private long userSerial = 0;
	
	/**
	 * Written in onResume on API 23 and above, and only while detection is on; otherwise it keeps
	 * its previous value.
	 */
	boolean overlayGranted = false;
	
	/**
	 * A single instance handles the mode, security, set and info buttons wired in onCreate;
	 * checkedListener below handles only the on/off switch.
	 */
	private View.OnClickListener clickListener =
			new WalkingalertClickListener(this);
	
	private CompoundButton.OnCheckedChangeListener checkedListener =
			new WalkingalertCheckListener(this);
	
	/**
	 * ウォーキングアラートServiceの接続用クラス
	 */
	private ServiceConnection serviceConnection =
			new WalkingalertServiceConnection(this);

	/**
	 * ダイアログが表示されていなければ、セキュリティモードON時はパスワードダイアログを表示し、
	 * OFF時は依頼された処理を実行する
	 */
	static void handlePendingAction(WalkingalertActivity activity) {
		// A queued action runs only when no dialog is open. With security on, the password dialog
		// is shown instead and the action is not run here. Example: pending action 2 with security
		// off calls handleCommand(2, 0), which stops detection without touching changed because
		// from is 0.
		if (activity.isNoDialogShowing()) {
			if (activity.app.getSecurityMode()) {
				activity.lockDialog.show();
			} else {
				activity.handleCommand(activity.app.getPendingAction(), 0);
			}
		}
	}

	/**
	 * カメラと重畳表示の許可を確認する
	 */
	private void checkPermissions() {
		// 重畳表示の許可
		if(!Settings.canDrawOverlays(this)){
			((PermissionDeclarationDialog)permissionDialog).setOkButtonVisibility(View.VISIBLE);
			// When the overlay permission is missing, the dialog shows its OK button and the
			// method returns, so the camera permission is not checked until the overlay is
			// allowed.
			showPermissionDialog();
			return;
		}

		// カメラの使用許可
		int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		// shouldShowRequestPermissionRationale returns false both before the first request and
		// after a permanent denial, and that case hides the OK button.
		if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
			if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
				// 設定画面から許可に戻ってくるのを考慮し、２回目以上はチェックを影にする
				((PermissionDeclarationDialog)permissionDialog).setOkButtonVisibility(View.INVISIBLE);
			}
			showPermissionDialog();
			return;
		}

		/*
		 *  　パーミッションチェック完了後以下の順番で処理を行う。
		 *   1、初回起動時？
		 *   2、セキュリティダイアログを表示中？
		 */
		if (!app.getFirstFlag() && !app.getDialogShown()) {
			// The terms dialog appears only while FirstFlag is false and it has not been shown in
			// this process. setDialogShown(true) blocks repeats until onDestroy clears the flag.
			securityDialog = new TermsDialog(this);
			securityDialog.show();
			app.setDialogShown(true);
		}
		// Reached only after both permissions pass. The early returns above leave
		// permissionPending as it was.
		permissionPending = false;
	}

	/**
	 * パーミッションチェックの許可画面が表示されていないときに
	 * パーミッションチェックの許可画面を表示する
	 */
	private void showPermissionDialog() {
		if(!permissionDialog.isShowing()){
			permissionDialog.show();
		}
	}

	/**
	 * 情報ダイアログを画面右上に表示する
	 */
	static void showInformationDialog(WalkingalertActivity activity) {
		WindowManager.LayoutParams attributes = activity.informationDialog.getWindow().getAttributes();
		// Converts 36 dp to pixels with rounding. For example, density 2.0 gives 72.5, which is
		// truncated to 72.
		attributes.y = (int) (activity.getResources().getDisplayMetrics().density * 36.0f + 0.5f);
		// A mask of FLAG_DIM_BEHIND with a value of 0 clears that flag, so the screen behind the
		// dialog is not dimmed.
		activity.informationDialog.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.informationDialog.getWindow().setGravity(Gravity.TOP | Gravity.RIGHT);
		activity.informationDialog.getWindow().setAttributes(attributes);
		activity.informationDialog.show();
	}

    /**
     * Serviceが動いているか判定
     * @return
     */
    private boolean isServiceRunning(){
        ActivityManager activityManager = (ActivityManager)this.getApplicationContext()
        		.getSystemService(ACTIVITY_SERVICE);
        
        // Integer.MAX_VALUE asks for every running service. The class name below is matched as a
        // literal string, so renaming or moving WalkingalertService makes this return false.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);

        boolean flag = false;
        int size = serviceList.size();
        for(int i = 0; i < size; i++){
            if (serviceList.get(i).service.getClassName().equals("jp.norvemex.mb.walkingalert.WalkingalertService")){
                flag = true;
                break;
            }
        }
        
        return flag;
        
    }
    

	/**
	 * 検出モードが動作しているかどうか
	 * @return
	 */
	final boolean isDetecting() {
		// Reads the stored detection flag rather than querying the service, so it can differ from
		// isServiceRunning.
		return app.getDetectionService();
	}

	/**
	 * 現在の検出モードのテキスト表示を行う。
	 */
	final void updateModeView() {
		if (isDetecting()) {
			modeButton.setEnabled(true);
			// Mode numbers 0, 1 and 2 map to high, mid and low, the same order as modeNames. Any
			// other value leaves the text and colour unchanged.
			switch (app.getModeNumber()) {
			case 0: {
				modeText.setText(getString(R.string.mode_high));
				modeText.setTextColor(Color.parseColor("#F39800"));
				break;
			}
			case 1: {
				modeText.setText(getString(R.string.mode_mid));
				modeText.setTextColor(Color.parseColor("#009944"));
				break;
			}
			case 2: {
				modeText.setText(getString(R.string.mode_low));
				modeText.setTextColor(Color.parseColor("#0068B7"));
				break;
			}
			default: {
				break;
			}
			}
		} else {
			// While detection is off, the last mode text stays in place but is greyed out and the
			// mode button is disabled.
			modeButton.setEnabled(false);
			modeText.setTextColor(Color.parseColor("#999999"));
		}
	}
	
	/**
	 * 稼働モードスイッチの表示を行う。
	 */
	final void updateSwitch() {
		if (isDetecting()) {
			// setChecked notifies checkedListener only when the checked state actually changes, so
			// redrawing can re-enter the listener.
			switchButton.setChecked(true);

		} else {
			switchButton.setChecked(false);
		}
	}
	
	/**
	 * セキュリティが現在ONかOFFかを表示するテキストの表示制御を行う
	 */
	final void updateSecurityView() {
		if (app.getSecurityMode()) {
			passButton.setChecked(true);
			setButton.setEnabled(true);
			securityText.setText(R.string.security_mode_on);
			securityText.setTextColor(Color.parseColor("#F39800"));
		} else {
			passButton.setChecked(false);
			setButton.setEnabled(false);
			securityText.setText(R.string.security_mode_off);
			securityText.setTextColor(Color.parseColor("#000000"));
		}
	}
	
	/**
	 * Returns true only when none of the listed dialogs is showing, including the error and
	 * question dialogs held by lockDialog and the policy and info dialogs held by
	 * informationDialog.
	 */
	final boolean isNoDialogShowing(){
		return (lockDialog ==null || !lockDialog.isShowing()) &&
				(lockDialog.getErrorDialog() == null || !lockDialog.getErrorDialog().isShowing()) &&
				(lockDialog.getQuestionDialog() == null || !lockDialog.getQuestionDialog().isShowing()) &&
				(passwordDialog == null || !passwordDialog.isShowing()) &&
				(questionDialog == null || !questionDialog.isShowing()) &&
				(securityDialog == null || !securityDialog.isShowing()) &&
				(informationDialog == null || !informationDialog.isShowing()) &&
				(informationDialog.getUsePolicyDialog() == null || !informationDialog.getUsePolicyDialog().isShowing()) &&
				(informationDialog.getAppInfoDialog() == null || !informationDialog.getAppInfoDialog().isShowing()) &&
				(modeChoiceDialog == null || !modeChoiceDialog.isShowing());
		
	}

	/**
	 * Overlay権限のチェック
	 */
	public final void checkOverlayPermission() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Clears permissionPending before restarting the chain. With overlay allowed it goes
			// straight to the camera check; otherwise the overlay dialog is shown if it is not
			// already open.
			permissionPending = false;
			if (Settings.canDrawOverlays(this)) {
				requestCameraPermission();
			} else {
				if (!overlayDialog.isShowing()) {
					overlayDialog.show();
				}
			}
		}
	}
	
	/**
	 * ClickListenerが呼び出している各メソッドの委譲先。
	 * @param id 実行する処理の番号
	 * @param from 処理元を判別する値。
	 * 例　from == 1の場合、Clickからの処理
	 */
	public final void handleCommand(int id, int from) {
		// Commands: 1 starts detection, 2 stops it, 3 opens the mode choice, 4 and 5 open password
		// setup, 6 turns security on and 7 turns it off. Cases 1 and 2 check the stored flag
		// first, so a repeated start or stop does nothing.
		switch (id) {
		
			case 1: {
				if (!app.getDetectionService()) {
					service.startDetection();
		
					// A from value of 1 marks the change as coming from the user; other callers
					// pass 0 and leave changed alone.
					if (from == 1) {
						changed = true;
					}
					updateSwitch();
					updateModeView();
				}
				break;
			}
			case 2: {
				if (app.getDetectionService()) {
					service.stopDetection();
		
					if (from == 1) {
						changed = true;
					}
					updateSwitch();
					updateModeView();
				}
				break;
			}
			case 3: {
					{
					// Preselects the stored mode. On a fresh install getModeNumber returns its
					// default of 1, so "mid" is checked.
					selectedMode = app.getModeNumber();
					
					modeDialogBuilder.setSingleChoiceItems(
							modeNames,
							selectedMode,
							new WalkingalertChoiceListener(this));
					
					modeDialogBuilder.setPositiveButton(
							R.string.dialog_ok,
							new WalkingalertConfirmListener(this));
					
					modeDialogBuilder.setNegativeButton(
							R.string.dialog_cancel,
							new WalkingalertDismissListener(this));
					modeDialogBuilder.setCancelable(false);
					// The builder is reused, and each create() call yields a new dialog carrying
					// the listeners just set.
					modeChoiceDialog = modeDialogBuilder.create();
					modeChoiceDialog.show();
					}
				break;
			}
			case 4: {
				// Cases 4 and 5 differ only in the message resource passed to PasswordSetDialog.
				passwordDialog = new PasswordSetDialog(this, R.string.set_password_dialog_1_1);
				passwordDialog.show();
				break;
			}
			case 5: {
				passwordDialog = new PasswordSetDialog(this, R.string.new_password_dialog_1_1);
				passwordDialog.show();
				break;
			}
			case 6: {
				app.saveSecurityMode(true);
				updateSecurityView();
				break;
			}
			case 7: {
				// Resets the password, answer and question to the same defaults the getters return
				// when nothing is stored.
				app.savePassword(" ");
				app.saveQuestionAnswer(" ");
				app.saveQuestionNumber(0);
	
				// Drops device-admin rights. onStart resets the same security data whenever it
				// finds the admin inactive.
				devicePolicyManager.removeActiveAdmin(adminComponent);
				// The alarm is cancelled only while detection is stopped.
				if (!app.getDetectionService()) {
					service.cancelAlarm();
				}
				app.saveSecurityMode(false);
				updateSecurityView();
	
				break;
			}
			default:{
				break;
			}
		}
	}

	/**
	 * スクリーンの向きを変える
	 * @param flag
	 */
	@SuppressLint("InlinedApi")
	public final void lockOrientation(Boolean flag) {
		// true pins the current orientation; an orientation that is neither landscape nor portrait
		// leaves the request unchanged. false releases the pin.
		if (flag) {
			Configuration conf = getResources().getConfiguration();
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}
	

	/**
	 * カメラの使用許可
	 */
	public final void requestCameraPermission() {
		int cameraPermission = checkSelfPermission(Manifest.permission.CAMERA);
		if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
			// Request code 0 comes back through onRequestPermissionsResult to checkPermissions.
			// When the camera is already allowed, checkPermissions runs directly and checks the
			// overlay again.
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 0);
		} else {
			checkPermissions();
		}
	}
	
	/**
	 * 設定の「他のアプリに重ねて表示」の設定へ遷移する
	 */
	public final void openOverlaySettings(){
		Intent overlayIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
				Uri.parse("package:jp.norvemex.mb.walkingalert"));
		// Request code 2 is handled in onActivityResult, which checks the overlay permission
		// again.
		startActivityForResult(overlayIntent,2);
	}

	/**
	 * 設定のアプリケーション設定へ遷移する
	 */
	public final void openAppSettings(){
		// Clearing the flag lets onResume restart the permission chain on return. Request code 3
		// has no case in onActivityResult.
		permissionPending = false;
		Intent appInfoIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS
				,Uri.parse("package:jp.norvemex.mb.walkingalert"));
		startActivityForResult(appInfoIntent,3);
	}

	/**
	 * 質問Activityを開く
	 */
	public final void openQuestionActivity() {
        Intent intent = new Intent(
        		getApplication(),QuestionActivity.class);    
		// The result comes back to onActivityResult under request code 1.
		startActivityForResult(intent,1);
	}
	
	/**
	 * パスワードを忘れた場合のダイアログのメッセージを取得する。
	 * @return ダイアログのメッセージ
	 */
	public final String buildPasswordMessage() {
		// Builds the same text as WalkingalertApp.showAnswerDialog, from the answer held in memory
		// rather than the stored hash.
		return getString(R.string.password_dialog_4_1_1)
				+ app.getAnswer() +
				 getString(R.string.password_dialog_4_1_3);
	}

	/**
	 * パスワード設定後など、別Activityからの処理の委譲クラス
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode){
		case 1:{
	        // RESULT_OK shows the confirmation message. RESULT_CANCELED reopens password setup
	        // with a different message resource.
	        if (resultCode == RESULT_OK){
	        	questionSet = true;
				questionDialog = new MessageDialog(this, R.string.set_question_dialog_2_1);
	        	questionDialog.show();
	        } else if (resultCode == RESULT_CANCELED) {
				passwordDialog = new PasswordSetDialog(this, R.string.set_password_dialog_2_1);
				passwordDialog.show();
	        }
	        break;
		}
		case 2:{
			// Setting permissionPending keeps the onResume that follows from starting the chain a
			// second time; this branch continues the chain itself.
			permissionPending = true;
			if(!Settings.canDrawOverlays(this)){
				if(!overlayDialog.isShowing()) {
					overlayDialog.show();
				}
			} else {
					// Detection that was on when settings opened is started again through the
					// service.
					if(isDetecting()){
						service.startDetection();
					}
				requestCameraPermission();
			}
	        break;
		}
        default:{
        	break;
        }
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		float scale = getResources().getDisplayMetrics().density;
		Configuration conf = getResources().getConfiguration();
		// Uses the same height rule as onCreate: 50 dp for a Japanese locale, otherwise 50 dp in
		// landscape and 70 dp in portrait. For example, density 3.0 in portrait gives 70 * 3 + 0.5
		// = 210.5, which becomes 210. Keep both places in step.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			switchButton.setHeight((int) (50.0f * scale + 0.5f));
		} else {
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchButton.setHeight((int) (50.0f * scale + 0.5f));
			} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT){
				switchButton.setHeight((int) (70.0f * scale + 0.5f));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.activity_main);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.activity_main);
		app = (WalkingalertApp)getApplication();
		
		modeText = (TextView)findViewById(R.id.my_type);
		securityText = (TextView)findViewById(R.id.security_type);
		
	    switchButton = (Switch)findViewById(R.id.switch_button);
	    
	    modeButton = (Button)findViewById(R.id.modebutton);
		passButton = (ToggleButton)findViewById(R.id.passbutton);
		setButton = (Button)findViewById(R.id.setbutton);
		infoButton = (Button)findViewById(R.id.infoButton);
		
		switchButton.setOnCheckedChangeListener(checkedListener);
	    modeButton.setOnClickListener(clickListener);
		passButton.setOnClickListener(clickListener);
		setButton.setOnClickListener(clickListener);
		infoButton.setOnClickListener(clickListener);
	    
	    modeDialogBuilder = new AlertDialog.Builder(this);
	    modeDialogBuilder.setTitle(R.string.detection_mode);
	    
	    // Both dialogs are created once here; isNoDialogShowing and showInformationDialog
	    // dereference them.
	    lockDialog = new PasswordDialog(this);
	    informationDialog = new InformationDialog(this);
	    
		// The array order must match mode numbers 0 to 2, because the choice dialog uses the index
		// as the mode.
		modeNames[0] = getString(R.string.mode_high);
		modeNames[1] = getString(R.string.mode_mid);
		modeNames[2] = getString(R.string.mode_low);
		
		devicePolicyManager = (DevicePolicyManager) getSystemService(
				Context.DEVICE_POLICY_SERVICE);
		adminComponent = new ComponentName(this, LockReciever.class);
		
	    float scale = getResources().getDisplayMetrics().density;
	    Configuration conf;
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			switchButton.setHeight((int) (50.0f * scale + 0.5f));
		} else {
			conf = getResources().getConfiguration();
			if (conf.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				switchButton.setHeight((int) (50.0f * scale + 0.5f));
			} else if (conf.orientation == Configuration.ORIENTATION_PORTRAIT) {
				switchButton.setHeight((int) (70.0f * scale + 0.5f));
			}
		}

		// These dialogs must exist before onStart and onResume, which show them or check whether
		// they are showing.
		overlayDialog = new LayerPermissionDialog(this);
		permissionDialog = new PermissionDeclarationDialog(this);
		multiUserDialog = new MultiuserCheckDialog(this);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ){
			UserManager userManager = (UserManager) getSystemService(Context.USER_SERVICE);
			// On releases before API 17, userSerial stays 0. A nonzero value stops onStart from
			// starting or binding the service and limits onResume to the multi-user dialog.
			userSerial = userManager.getSerialNumberForUser(Process.myUserHandle());
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing dialogShown while FirstFlag is false lets the terms dialog appear again when
		// the activity is next created.
		if(!app.getFirstFlag()){
			app.setDialogShown(false);
		}
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}

		if(overlayDialog != null && overlayDialog.isShowing()){
			overlayDialog.dismiss();
		}
		if(permissionDialog!= null && permissionDialog.isShowing()){
			permissionDialog.dismiss();
		}
		if(securityDialog!=null&& securityDialog.isShowing()){
			securityDialog.dismiss();
		}
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// The service is unbound on every pause; onStart and onResume bind again.
		if (bound) {
			unbindService(serviceConnection);
			bound = false;
		}
		app.saveDeviceViewFlag(true);
	}

	/**
	 * パーミッションチェック後の処理
	 * @param requestCode リクエストコード
	 * @param permissions 許可を指示したパーミッション
	 * @param grantResults パーミッションチェックの画面でユーザがとった選択
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Marks the chain as in progress so that the following onResume does not restart it.
		// grantResults is not read; checkPermissions calls checkSelfPermission again.
		permissionPending = true;

		switch (requestCode) {
			case 0:{
				checkPermissions();
				break;
			}
			case 1:{
				checkPermissions();
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// For a nonzero user serial, only the multi-user dialog is shown.
		if(userSerial == 0L) {
			// Bind up
			Intent intent = new Intent(getApplicationContext(), WalkingalertService.class);
			if (!isServiceRunning()) {
				startService(intent);
			}

			this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

			updateModeView();
			// When the stored flag says detecting but the switch is off, changed is set before
			// setChecked fires the listener.
			if (isDetecting()) {
				if (!switchButton.isChecked()) {
					changed = true;
				}
				switchButton.setChecked(true);
			}

			updateSecurityView();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (isDetecting()) {
					if (Settings.canDrawOverlays(this)) {
						overlayGranted = true;
					} else {
						overlayGranted = false;
					}
				}
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				// While a permission step is in progress, the chain is left to onActivityResult
				// and onRequestPermissionsResult.
				if (!permissionPending) {
					checkOverlayPermission();
				}
			} else {
				/*
				 *  　パーミッションチェック完了後以下の順番で処理を行う。
				 *   1、初回起動時？
				 *   2、セキュリティダイアログを表示中？
				 */
				if (!app.getFirstFlag() && !app.getDialogShown()) {
					// Below API 23 there is no runtime permission chain, so the terms check runs
					// directly.
					securityDialog = new TermsDialog(this);
					securityDialog.show();
					app.setDialogShown(true);
				}
			}
		}else {
			if(!multiUserDialog.isShowing()) {
				multiUserDialog.show();
			}
		}
	}
	
	@Override
    public void onStart() {
        super.onStart();
        if(userSerial == 0L) {
			// Bind up
			Intent intent = new Intent(getApplicationContext(), WalkingalertService.class);
			if (!isServiceRunning()) {
				startService(intent);
			}
			this.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
		}
		// When the admin component is inactive, the security data is reset to the same defaults as
		// command 7, without calling removeActiveAdmin.
		if (!devicePolicyManager.isAdminActive(adminComponent)) {
			app.savePassword(" ");
			app.saveQuestionAnswer(" ");
			app.saveQuestionNumber(0);

			app.saveSecurityMode(false);
			updateSecurityView();
		}
	    
		// Applies the same switch sync as onResume, since onStart can run without a matching
		// onResume having redrawn the switch.
		if (isDetecting()) {
			if (!switchButton.isChecked()) {
				changed = true;
			}
			switchButton.setChecked(true);
		}
    }
}
