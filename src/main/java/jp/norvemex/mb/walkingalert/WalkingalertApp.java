/*
 * Holds process-wide state for the activity and dialogs and stores settings. Each persisted
 * setting lives in its own SharedPreferences file named after its key; it is written with commit()
 * and read again on every getter call. pendingAction, password, answer, attempts, dialogShown and
 * authenticated are plain fields that start over in a new process. Password and answer checks hash
 * the input with SHA-256, turn the digest into a lowercase hex string and compare that string with
 * the stored one. onCreate sets up the device policy handles and starts a PinSearchTask before
 * calling the base onCreate.
 */
package jp.norvemex.mb.walkingalert;

import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import jp.norvemex.mb.walkingalert.dialog.MessageDialog;

public class WalkingalertApp extends Application{
	/**
	 * ストレージ用のキー:検出モード。
	 * 数値の０は第一モードの次数、
	 * 数値は１は第二モード、２は第三モードを意味する。
	 */
	private static String MODE_NUMBER_KEY = "ModeNumber";
	
	/**
	 * ストレージ用のキー:パスワード
	 */
	private static String PASSWORD_KEY = "Password";

	/**
	 * ストレージ用のキー:質問番号
	 */
	private static String QUESTION_NUMBER_KEY = "QuestionNumber";

	/**
	 * ストレージ用のキー:質問の答え
	 */
	private static String QUESTION_ANSWER_KEY = "QuestionAnswer";

	/**
	 * セキュリティモード起動状態
	 */
	private static String SECURITY_MODE_KEY = "SecurityMode";

	/**
	 * 初回起動かどうかのキー
	 */
	private static String FIRST_FLAG_KEY = "FirstFlag";

	/**
	 * 検知サービスの稼働状態のキー
	 */
	private static String DETECTION_SERVICE_KEY = "DetectionService";

	/**
	 * StorageのKey: デバイスビュー表示フラグ
	 */
	private static String DEVICE_VIEW_FLAG_KEY =  "DeviceViewFlag";

	/**
	 * Receiverからの処理の依頼格納フラグ
	 */
	private int pendingAction = 0;

	/**
	 * Storageから取得したパスワードの内容
	 */
	private String password = "";

	/**
	 * 質問の答えを格納する
	 */
	private String answer = "";

	/**
	 * アプリケーションのコンテキスト
	 */
	private Context context = null;

	/**
	 * パスワード認証の失敗回数
	 */
	private int attempts = 0;

	/**
	 * 重複起動防止フラグ
	 */
	private Boolean dialogShown = false;

	/**
	 * パスワード認証の真偽を格納する
	 */
	private Boolean authenticated = false;

	/**
	 * 管理者で登録するレシーバークラスのCompornent
	 */
	private ComponentName adminComponent = null;

	/**
	 * デバイスポリシーマネージャ
	 */
	private DevicePolicyManager devicePolicyManager = null;

	/**
	 * 答え表示のダイアログ
	 */
	private Dialog answerDialog = null;

	/**
	 * 起動時のパスワードサーチタスク
	 */
	private PinSearchTask startupTask = null;

	/**
	 * Holds the last string built by toHex.
	 */
	String hexBuffer = new String();

	/**
	 * バイト列の先頭lenバイトを16進数文字列に変換する
	 * （hexBufferを起動時のパスワードサーチタスクのスレッドと共有するため同期する）
	 */
	private synchronized String toHex(byte[] bytes, int len) {
		// Appends two lowercase hex digits per byte, high nibble first. The & 0xf mask drops sign
		// extension: byte -91 gives (-91 >> 4) & 0xf = 10, which is "a", and -91 & 0xf = 5, so the
		// pair is "a5".
		hexBuffer = "";
		for (int i = 0; i < len; i++) {
			hexBuffer += Integer.toHexString((bytes[i] >> 4) & 0xf)
					+ Integer.toHexString(bytes[i] & 0xf);
		}
		return hexBuffer;
	}

	/**
	 * パスワードが最小数を満たしているのか
	 * @param len パスワードの長さ
	 * @return true:パスワードが最小数を満たしている、
	 * false:パスワードが最小数を満たしていない
	 *
	 */
	public static boolean isMinLength(int len) {
		// For example, a 4-digit PIN passes and a 3-digit one fails.
		return len >= 4;
	}

	/**
	 * Storageからパスワードを取得する。
	 * @return Storageから取得したパスワード
	 */
	private String getStoredPassword() {
    	// The default " " matches the value written when security is reset.
    	return getApplicationContext().getSharedPreferences(PASSWORD_KEY, MODE_PRIVATE).getString(PASSWORD_KEY, " ");
	}

	/**
	 * Recieverからの処理依頼を取得する
	 * @return 別システムクラスからの処理依頼
	 */
	public final int getPendingAction() {
		return pendingAction;
	}

	/**
	 * Recieverからの処理依頼を格納する
	 * @param i 別システムクラスからの処理依頼
	 */
    public final void setPendingAction(int i){
    	pendingAction = i;
    }

    /**
     * Applicationのコンテストをセットする。
     * @param con Applicationのコンテスト
     */
    public final void setContext(Context con) {
    	// showAnswerDialog builds its dialog on this context, so this must be called first.
    	context = con;
    }

    /**
     * セキュリティダイアログがすでに開かれているかどうかをセットする
     * @param flag true:すでに開かれている false:開かれていない
     */
    public final void setDialogShown(Boolean flag) {
    	dialogShown = flag;
    }

    public final void setPassword(String pass) {
    	password = pass;
    }

    /**
     * ユーザが入力した答えが正しいかを判定する
     * @param _answer ユーザが入力した答え
     * @param len 答えの長さ
     * @return true:答えが正しい false:答えが正しくない  
     */
    public final boolean isAnswerCorrect(String _answer, int len) {
    	// _answer goes through hashString, so len must not exceed its length.
    	String ans = hashString(_answer, len);
    	// The default " " can never equal a 64-character hex digest, so the check fails until an
    	// answer hash is saved.
    	return ans.equals(getApplicationContext().getSharedPreferences(QUESTION_ANSWER_KEY, MODE_PRIVATE).getString(QUESTION_ANSWER_KEY, " "));
    }

    /**
     * パスワードが正しいかを判定する
     * @param pass 入力されたパスワード
     * @return true:パスワードが正しい false:パスワードが正しくない
     */
    public final boolean isPasswordCorrect(byte[] pass) {
		// Hashes the whole array and skips the minimum-length check that verifyPassword applies.
		String hash = hashBytes(pass, pass.length);
		return hash.equals(getStoredPassword());
	}

    /**
     * ユーザの入力と設定されたパスワードを比較して、正しかったらtrue、間違っていたらfalseを返す
     * @param pin パスワード
     * @param len パスワードの長さ
     * @return true:ユーザの入力と設定されたパスワードが正しい false:ユーザの入力と設定されたパスワードが正しくない
     */
	public final boolean verifyPassword(byte[] pin, int len) {
        boolean result = false;
        // Inputs shorter than 4 return false without hashing.
        if (isMinLength(len)) {
        	String hashInput = hashBytes(pin, len);

            if (hashInput.equals(getStoredPassword())) {
				result = true;
            }
        }
        return result;
    }

    /**
     * パスワードを取得する
     * @return 設定されたパスワード
     */
    public final String getPassword() {
    	return password;
    }


    /**
     * 文字列をハッシュ化する
     * @param pass ハッシュ化したい文字列
     * @param _length ハッシュ化する文字数
     * @return ハッシュ値の16進数文字列
     */
    public final String hashString(String pass, int _length) {
		// Each character becomes base-16 text without padding. For example, "ab" becomes "61"
		// followed by "62", giving "6162", and those ASCII bytes are hashed. charAt throws if
		// _length exceeds pass.length.
		String chrwk = new String();
		for(int i=0; i<_length; i++) {
			char c = pass.charAt(i);
			chrwk += Integer.toString(c, 16);
		}
		byte[] pin = chrwk.getBytes();
		int len = chrwk.getBytes().length;

		try {
			MessageDigest md  = MessageDigest.getInstance("SHA-256");
	        md.update(pin, 0, len);
			byte[] sha256 = md.digest();
			// The full 32-byte digest yields 64 hex characters.
			return toHex(sha256, sha256.length);

		} catch (NoSuchAlgorithmException nae) {
        	// The Java platform must provide SHA-256, so this branch is not expected to run.
        	return new String();
        }
	}

    /**
     * バイト列をSHA-256でハッシュ化する
     * @param pin ハッシュ化したいバイト列
     * @param len　長さ（ハッシュ値も先頭lenバイトのみを16進数文字列にする）
     * @return ハッシュ値の16進数文字列
     */
    public final String hashBytes(byte[] pin, int len) {
			try {
				MessageDigest md  = MessageDigest.getInstance("SHA-256");
		        md.update(pin, 0, len);
				byte[] sha256 = md.digest();
				// The hex string covers the first len bytes of the digest, so a stored value
				// compares equal only with input hashed at the same length.
				return toHex(sha256, len);

			} catch (NoSuchAlgorithmException nae) {
	        	return new String();
	        }
    }

    /**
     * パスワード認証に失敗した回数をセットする
     * @param att パスワード認証に失敗した回数
     */
    public final void setAttempts(int att) {
    	attempts = att;
    }

    /**
     * 認証の真偽をセット
     * @param flg true:認証OK,false:認証NG
     */
    public final void setAuthenticated(Boolean flg) {
    	authenticated = flg;
    }

    /**
     * 答えをセットする
     * @param ans 答え
     */
    public final void setAnswer(String ans) {
    	answer = ans;
    }

    /**
     * 答えを取得する
     * @return 答え
     */
    public final String getAnswer() {
    	return answer;
    }

    /**
     * 検出モードを保存する。
     * @param mode 検出モード
     */
    public final void saveModeNumber(int mode){
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(MODE_NUMBER_KEY, MODE_PRIVATE).edit();
	    editor.putInt(MODE_NUMBER_KEY, mode);
	    // commit() writes synchronously, so a getter called right afterwards reads the new value.
	    editor.commit();
    }

    /**
     * セキュリティモードの起動状態切替
     * @param mode true:起動中 false:停止中
     */
    public final void saveSecurityMode(Boolean mode){
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(SECURITY_MODE_KEY, MODE_PRIVATE).edit();
	    editor.putBoolean(SECURITY_MODE_KEY, mode);
	    editor.commit();
    }

    /**
     * パスワードをストレージに保存する。
     * @param pass 保存するパスワード
     */
    public final void savePassword(String pass) {
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(PASSWORD_KEY, MODE_PRIVATE).edit();
	    // The string is stored exactly as given; the checks compare it against a hex digest, or
	    // against the " " reset value.
	    editor.putString(PASSWORD_KEY, pass);
	    editor.commit();
    }

    /**
     * パスワード認証に失敗した回数を取得する
     * @return パスワード認証に失敗した回数
     */
    public final int getAttempts() {
    	return attempts;
    }

    /**
     * 質問番号を保存する
     * @param qNum 質問番号
     */
    public final void saveQuestionNumber(int qNum) {
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(QUESTION_NUMBER_KEY, MODE_PRIVATE).edit();
	    editor.putInt(QUESTION_NUMBER_KEY, qNum);
	    editor.commit();
    }

    /**
     * 初回起動フラグを保存する
     * @param b true:初回起動 false:初回起動ではない
     */
    public final void saveFirstFlag(Boolean b){
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(FIRST_FLAG_KEY, MODE_PRIVATE).edit();
	    editor.putBoolean(FIRST_FLAG_KEY, b);
	    editor.commit();
    }

    /**
     * 質問への答えを保存する
     * @param _answer ユーザが設定した質問への答え
     */
    public final void saveQuestionAnswer(String _answer) {
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(QUESTION_ANSWER_KEY, MODE_PRIVATE).edit();
	    editor.putString(QUESTION_ANSWER_KEY, _answer);
	    editor.commit();
    }

    /**
     * セキュリティダイアログがすでに開かれているかどうかを取得する
     * @return true:すでに開かれている false:開かれていない
     */
    public final Boolean getDialogShown() {
    	return dialogShown;
    }

	/**
	 * 検知サービスの稼働状態の変更を保存する。
	 * @param mode Service稼働中:true
	 * 　　　　　　Service停止中:false
	 */
	public final void saveDetectionService(Boolean mode) {
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(DETECTION_SERVICE_KEY, MODE_PRIVATE).edit();
		editor.putBoolean(DETECTION_SERVICE_KEY, mode);
		editor.commit();
	}

    /**
     * 認証の真偽を取得する
     * @return true:認証OK false:認証NG
     */
    public final Boolean getAuthenticated() {
    	return authenticated;
    }

	/**
	 * デバイスビュー表示フラグを保存する。
	 */
	public final void saveDeviceViewFlag(Boolean b) {
		SharedPreferences.Editor editor = getApplicationContext().
				getSharedPreferences(DEVICE_VIEW_FLAG_KEY, MODE_PRIVATE).edit();
		editor.putBoolean(DEVICE_VIEW_FLAG_KEY, b);
		editor.commit();
	}

    /**
     * 管理者で登録するレシーバークラスのCompornentを取得する
     * @return 管理者で登録するレシバークラスのCompornent
     */
    public final ComponentName getAdminComponent() {
    	return adminComponent;
    }

    /**
     * デバイスポリシーマネージャを取得する
     * @return デバイスポリシーマネージャ
     */
    public final DevicePolicyManager getDevicePolicyManager() {
    	return devicePolicyManager;
    }

    /**
     * 検知モードを取得する
     * @return 検知モード
     */
    public final int getModeNumber(){
    	// Default 1 maps to the second entry, "mid", in the activity's mode list.
    	return getApplicationContext().getSharedPreferences(MODE_NUMBER_KEY, MODE_PRIVATE).getInt(MODE_NUMBER_KEY, 1);
    }

	/**
	 * 質問の番号(質問の内容)を取得する
	 * @return　質問の番号
	 */
	public final int getQuestionNumber(){
		return getApplicationContext().getSharedPreferences(QUESTION_NUMBER_KEY, MODE_PRIVATE).getInt(QUESTION_NUMBER_KEY, 0);
	}
    /**
     * セキュリティモードが起動中かどうかを取得する
     * @return true:起動中 false:動いていない
     */
    public final Boolean getSecurityMode() {
		return getApplicationContext().getSharedPreferences(SECURITY_MODE_KEY, MODE_PRIVATE).getBoolean(SECURITY_MODE_KEY, false);
    }
    /**
     * 初回起動かどうか
     * @return true:初回起動 false:2回目以降
     */
    public final Boolean getFirstFlag() {
		// A fresh install reads false here, which is the state in which the activity shows the
		// terms dialog.
		return getApplicationContext().getSharedPreferences(FIRST_FLAG_KEY, MODE_PRIVATE).getBoolean(FIRST_FLAG_KEY, false);
    }

	/**
	 * 検知サービスが動いているかどうか
	 * @return
	 */
	public final Boolean getDetectionService() {
		return getApplicationContext().getSharedPreferences(DETECTION_SERVICE_KEY, MODE_PRIVATE).getBoolean(DETECTION_SERVICE_KEY, false);
	}

	/**
	 * デバイスビュー表示フラグを取得する。
	 */
	public final Boolean getDeviceViewFlag() {
		return getApplicationContext().getSharedPreferences(DEVICE_VIEW_FLAG_KEY, MODE_PRIVATE).getBoolean(DEVICE_VIEW_FLAG_KEY, false);
	}

	/**
	 * パスワードを忘れた場合のダイアログを表示する。
	 */
	public final void showAnswerDialog() {
		// Uses the in-memory answer field, not the stored answer hash.
		String message = getString(R.string.password_dialog_4_1_1)
				+ answer +
				getString(R.string.password_dialog_4_1_3);
		answerDialog = new MessageDialog(context, message);
	    answerDialog.show();
	}

	@Override
	public void onCreate() {
    	// The policy handles are built before the task starts, and the task starts before the base
    	// onCreate runs.
    	devicePolicyManager = (DevicePolicyManager)getSystemService(Context.DEVICE_POLICY_SERVICE);
    	adminComponent = new ComponentName(this, LockReciever.class);
		startupTask = new PinSearchTask(this.getApplicationContext());
		startupTask.execute();
		super.onCreate();
	}


}
