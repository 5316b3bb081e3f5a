package jp.co.torvora.detectioncamera.service;

import android.os.Binder;

/**
 * activityからService に接続する場合に利用する.
 */
public final class LocalBinder extends Binder {
    /**
     * サービス親クラス.
     */
    final DetectionCameraService service;

    /**
     * コンストラクタ.
     *
     * @param service サービス親クラス
     */
    public LocalBinder(DetectionCameraService service) {
        super();
        this.service = service;
    }

    /**
     * サービスを取得する.
     *
     * @return サービスクラス
     */
    public final DetectionCameraService getService() {
        // Returns the service object directly, which only works for clients bound within the same
        // process.
        return (service);
    }

} /* LocalBinder */
