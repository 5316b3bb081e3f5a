/*
 * Handles each preview frame in turn. It requeues the single preview buffer, stamps the time, runs
 * native detection on the frame with the service's two pixel arrays and fixed dimensions 320 and
 * 240, stores the result and frame on the owner, and forwards the result to the listener.
 */
package jp.co.torvora.detectioncamera.service;

import android.hardware.Camera;

import jp.co.torvora.detectioncamera.jni.DetectionCameraJNI;

/**
 * プレビューのコールバック.
 */
final class PreviewFrameCallback implements Camera.PreviewCallback {
    final CameraPreview owner;
    /**
     * コンストラクタ.
     *
     * @param owner 親クラス
     */
    PreviewFrameCallback(CameraPreview owner) {
        this.owner = owner;
    }

    /**
     * プレビューのコールバック.
     *
     * @param data 画像
     * @param camera カメラ
     * @see android.hardware.Camera.PreviewCallback#onPreviewFrame
     */
    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        // 次回呼び出し用のバッファを追加
        camera.addCallbackBuffer(owner.previewBuffer);
        // 時刻を記憶
        owner.lastFrameTime = System.nanoTime();
        // 画像の解析を実施
        owner.results[0] = 
            DetectionCameraJNI.exeDetectionOpenCV(data,
                    owner.service.pixelsA, owner.service.pixelsB, 320, 240);
        // results[0] and lastResult end up holding the same code for the most recent frame.
        owner.lastResult = owner.results[0];
        // 画像をメンバ変数に記憶
        owner.lastFrame = data;
        // 検出結果をリスナへ通知
        owner.listener.onDetectionResult(owner.results[0]);
    }
}
