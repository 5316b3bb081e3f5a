/*
 * Callbacks CameraPreview reports to: a detection code per preview frame, and whether the camera
 * is active.
 */
package jp.co.torvora.detectioncamera.service;

import java.util.EventListener;

/**
 * 歩行判定のリスナー登録インタフェース.
 */
interface DetectionListener extends EventListener {
    /**
     * 歩行判定結果を通知する.
     *
     * @param result 歩行検出結果
     */
    void onDetectionResult(int result);
    void onCameraState(boolean isActive);
}
