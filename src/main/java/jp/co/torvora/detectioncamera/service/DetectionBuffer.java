/*
 * Holds a float array for the owning service; values starts as null until something assigns it.
 */
package jp.co.torvora.detectioncamera.service;

/**
 * 入力された値を一時的に保持するクラス.
 */
final class DetectionBuffer {
    /**
     * 保持している値.
     */
    float[] values;
    /**
     * サービス親クラス.
     */
    final DetectionCameraService service;

    /*
     * コンストラクタ.
     */
    DetectionBuffer(DetectionCameraService service) {
        this.service = service;
        values = null;
    }
}
