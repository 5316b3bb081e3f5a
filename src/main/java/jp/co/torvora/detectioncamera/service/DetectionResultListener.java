package jp.co.torvora.detectioncamera.service;

/**
 * 判定結果コールバックメソッドのインターフェース.
 */
public interface DetectionResultListener {
    /**
     * 歩行判定メソッド.
     *
     * @param result 判定結果
     */
    void onStatus(int result);
}
