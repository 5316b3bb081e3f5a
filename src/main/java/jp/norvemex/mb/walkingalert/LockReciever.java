package jp.norvemex.mb.walkingalert;

import android.app.admin.DeviceAdminReceiver;

/**
 * デバイス管理者として登録するレシーバー（パスワードなしでのアンインストールを防ぐ）
 */
public class LockReciever extends DeviceAdminReceiver {
}
