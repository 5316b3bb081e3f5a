package jp.co.torvora.detectioncamera.service;

import android.hardware.Camera;

/**
 * autoFocusのコールバック関数.
 */
final class FocusCallback implements Camera.AutoFocusCallback {
    /**
     * The cycle is one-shot: after any result, successful or not, autofocus is cancelled on the
     * owner's current camera.
     */
    final CameraPreview owner;
    /**
     * コンストラクタ.
     *
     */
    FocusCallback(CameraPreview owner) {
        this.owner = owner;
    }

    /**
     * コールバック呼び出し.
     *
     * @param success フォーカス成功フラグ
     * @param camera カメラ
     * @see android.hardware.Camera.AutoFocusCallback#onAutoFocus
     */
    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        // 自動フォーカスを停止
        owner.camera.cancelAutoFocus();
    }
}
