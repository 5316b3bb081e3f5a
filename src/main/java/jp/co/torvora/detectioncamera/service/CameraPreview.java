/*
 * Connects the device camera to this SurfaceView and drives native frame detection from the
 * surface callbacks. surfaceCreated runs startDetection. That opens the camera, picks picture and
 * preview sizes through chooseSize, allocates one preview buffer and registers a
 * PreviewFrameCallback. surfaceCreated then initializes native detection with the current
 * orientation and starts the preview. surfaceChanged reapplies the chosen preview size and
 * restarts the preview. surfaceDestroyed stops the camera and releases it, which also ends native
 * detection. Fields such as camera, previewBuffer, results, lastFrame and lastFrameTime are
 * package-visible so the callback classes can read and write them directly.
 */
package jp.co.torvora.detectioncamera.service;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

import jp.co.torvora.detectioncamera.jni.DetectionCameraJNI;

/**
 * カメラのプレビュー表示・歩行検出の制御を行うクラス.
 */
final class CameraPreview extends SurfaceView implements
        SurfaceHolder.Callback {
    /**
     * Camera.
     */
    Camera camera = null;
    /**
     * プレビュー用バッファ.
     */
    byte[] previewBuffer = null;
    /**
     * プレビュー・コールバック.
     */
    private Camera.PreviewCallback previewCallback;
    /**
     * サーフェス・ホルダ.
     */
    private SurfaceHolder holder = null;
    /**
     * 画像の向き（0〜3）.
     */
    int orientation = 0;
    /**
     * カメラが初期化されたかどうか.
     */
    private boolean cameraInitialized = false;
    /**
     * Both are overwritten by PreviewFrameCallback on every frame, with the latest native result
     * code and the frame array.
     */
    int lastResult = 0;
    byte[] lastFrame = null;
    /**
     * 検出結果情報.
     */
    int[] results = new int[2];
    /**
     * 最終フレーム取得時刻.
     */
    long lastFrameTime = 0;
    /**
     * カメラの自動フォーカス制御.
     */
    private boolean autoFocus;
    /**
     * 選択したプレビューサイズ.
     */
    private Camera.Size previewSize = null;
    /**
     * 歩行中イベントリスナ.
     */
    DetectionListener listener = null;

    /**
     * サービス親クラス.
     */
    final DetectionCameraService service;

    /**
     * コンストラクタ.
     *
     * @param service サービス親クラス
     * @param context コンテキスト
     * @param li Activityで実装したリスナ
     */
    public CameraPreview(DetectionCameraService service, Context context, DetectionListener li) {
        super(context);
        this.service = service;

        // Registering this object as the holder callback is what makes the surface methods fire;
        // without it the camera is never opened. SURFACE_TYPE_PUSH_BUFFERS is deprecated and
        // ignored on newer platform versions.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The listener must not be null: openCamera, surfaceCreated and PreviewFrameCallback all
        // call it without a check.
        listener = li;
    }

    /**
     * カメラ画像のサイズを決定する.<br>
     * 320*240が選択可能ならそのサイズを、そうでなければ320*240以下の最初のサイズを、
     * それもなければlistの最後のサイズを選ぶ.
     *
     * @param list 画像サイズ候補
     * @return 決定した画像サイズ
     */
    private static Camera.Size chooseSize(List<Camera.Size> list) {
        // 320x240が選択可能ならそのサイズを
        for (int i = 0; i < list.size(); i++) {
            Camera.Size size = list.get(i);
            if (size.width == 320 && size.height == 240) {
                return size;
            }
        }
        // Second pass: the first size in list order that fits inside 320x240 wins, not the largest
        // one. For example, [640x480, 352x288, 176x144] gives 176x144, and [640x480, 800x600]
        // falls through to the last entry, 800x600. An empty list throws, because get(-1) is out
        // of range.
        for (int i = 0; i < list.size(); i++) {
            Camera.Size size = list.get(i);
            if ((size.width <= 320) && (size.height <= 240)) {
                return size;
            }
        }

        // そうでなければlistの最後のサイズ
        return list.get(list.size() - 1);
    }

    /**
     * カメラの初期化.<br>
     *
     * @return カメラを取得できなかった場合false、それ以外はtrue
     * @throws IOException プレビュー表示先の設定失敗を示す
     */
    private boolean openCamera() throws IOException {
        // An already open camera is reused. If opening fails, the listener is told false and the
        // method returns false without throwing.
        if (camera == null) {
            try {
                camera = Camera.open();
                // The listener can hear true twice, here and again from surfaceCreated once
                // startup finishes.
                listener.onCameraState(true);
            } catch (Exception e) {
                listener.onCameraState(false);
                return (false);
            }
        }
        camera.setPreviewDisplay(holder);

        // The flag is never reset, even by releaseCamera, so after a reopen this branch is
        // skipped. The size still gets applied, because startDetection calls applyPreviewSize.
        if (cameraInitialized == false) {
            cameraInitialized = true;
            applyPreviewSize();
        }

        return true;
    }

    /**
     * 画面の縦横比に合わせて向きを補正し、検出処理に設定する.
     *
     * @param preview 対象のプレビュー
     * @param orientation 画像の向き
     */
    static void updateOrientation(CameraPreview preview, int orientation) {
        // The WindowManager is fetched once and cached on the service.
        if (preview.service.windowManager == null) {
            preview.service.windowManager = (WindowManager) preview.service.getSystemService(Context.WINDOW_SERVICE);
        }
        float aspect = (float) preview.service.windowManager.getDefaultDisplay().getWidth()
                / preview.service.windowManager.getDefaultDisplay().getHeight();
        // Applies at most one quarter-step correction based on the display shape. For example,
        // orientation 0 on a 1920x1080 display (aspect 1.78) becomes 1, 1 on a portrait display
        // becomes 2, 2 on landscape becomes 3, and 3 on portrait becomes 0. Values outside 0 to 3
        // pass through unchanged.
        switch (orientation) {
            case 0:
                if (aspect > 1.0F) {
                    orientation = 1;
                }
                break;
            case 1:
                if (aspect < 1.0F) {
                    orientation = 2;
                }
                break;
            case 2:
                if (aspect > 1.0F) {
                    orientation = 3;
                }
                break;
            case 3:
                if (aspect < 1.0F) {
                    orientation = 0;
                }
                break;
            default:
                break;
        }
        preview.orientation = orientation;
        DetectionCameraJNI.setParameter(orientation);
    }

    /**
     * 歩行判定を開始する.
     *
     * @return 歩行判定の開始処理結果
     */
    private boolean startDetection() {
        // Order matters: the camera must be open before its parameters are read, and the buffer is
        // sized from the preview size applied just before it. Any exception, including a null
        // camera, turns into false. The preview itself is started by the caller.
        try {
            // カメラ初期化
            if (!this.openCamera()) {
                return false;
            }
            // カメラが有効になっている場合、記録用画像サイズを設定する
            if (camera != null) {
                // 記録用画像サイズ変更
                Camera.Parameters camera_param_record = camera.getParameters();
                List<Camera.Size> supported_pictures = camera_param_record.getSupportedPictureSizes();
                Camera.Size record_size;
                record_size = chooseSize(supported_pictures);
                camera_param_record.setPictureSize(record_size.width, record_size.height);
                camera.setParameters(camera_param_record);
            }
            // 画像サイズの設定
            this.applyPreviewSize();

            // プレビュー用データ処理のメモリ領域（バッファ）を確保
            Camera.Parameters p = camera.getParameters();
            // Buffer bytes = width * height * bitsPerPixel / 8. For example, 320x240 with a 12-bit
            // format such as NV21 gives 76800 * 12 / 8 = 115200 bytes.
            int size = p.getPreviewSize().width * p.getPreviewSize().height;
            int format = p.getPreviewFormat();
            int bpp = ImageFormat.getBitsPerPixel(format);
            previewBuffer = new byte[(size * bpp / 8)];

            // PreviewCallbackを生成
            previewCallback = new PreviewFrameCallback(this);
            // プレビュー表示先の設定、バッファの追加とコールバックの登録
            camera.setPreviewDisplay(holder);

            // Only this single buffer is queued, so frames keep arriving only because
            // PreviewFrameCallback re-adds it on each frame.
            camera.addCallbackBuffer(previewBuffer);
            camera.setPreviewCallbackWithBuffer(previewCallback);
        } catch (Exception e) {
            return (false);
        }
        return true;
    }

    /**
     * プレビュー用画像サイズの設定.<br>
     */
    private void applyPreviewSize() {
        // Stores the chosen size in previewSize, which surfaceChanged later reads. With no camera
        // it returns early and previewSize keeps its previous value, null at first.
        if (camera == null) {
            return;
        }
        // 対応している撮像サイズの中から選択
        List<Camera.Size> supported_previews = camera.getParameters().getSupportedPreviewSizes();
        Camera.Size preview_size;
        preview_size = chooseSize(supported_previews);
        previewSize = preview_size;
        if (camera != null) {
            Camera.Parameters p = camera.getParameters();
            if (p != null) {
                p.setPreviewSize(previewSize.width, previewSize.height);
                camera.setParameters(p);
            }
        }
    }

    /**
     * カメラを解放する.<br>
     * 主に終了時、バックグラウンド移行時などに使用される.
     */
    final void releaseCamera() {
        // Runs only when a camera is held. Any exception is swallowed, so a failure in an early
        // step skips the rest, including endDetection.
        try {
            if (camera != null) {
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                // カメラ解放時に一緒に実施
                DetectionCameraJNI.endDetection();
            }
        } catch (Exception e) {
            return;
        }
    }

    /**
     * サーフェス変更時に呼ばれる.<br>
     *
     * @param holder サーフェス・ホルダ
     * @param format 画像フォーマット
     * @param width 画像幅
     * @param height 画像高さ
     */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // プレビューサイズを設定してプレビューを開始
        if (camera != null) {
            // Reapplies the size chosen by applyPreviewSize before restarting the preview, since a
            // surface change can come after startup.
            Camera.Parameters p = camera.getParameters();
            p.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(p);
            camera.startPreview();
        }
    }

    /**
     * サーフェス作成時に呼ばれる.<br>
     *
     * @param holder サーフェス・ホルダ
     */
    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // カメラの生成
        try {
            // Native initialization and preview start happen only after a successful
            // startDetection. Autofocus runs only when autoFocus is true, and FocusCallback
            // cancels it on completion. Any exception is reported to the listener as false.
            boolean started = startDetection();
            if (started){
                DetectionCameraJNI.initDetection();
                DetectionCameraJNI.setParameter(orientation);
                camera.startPreview();
            }

            if (autoFocus) {
                FocusCallback fc = new FocusCallback(this);
                camera.autoFocus(fc);
            }
            listener.onCameraState(started);
        } catch (Exception e) {
            listener.onCameraState(false);
        }
    }

    /**
     * サーフェス解除時に呼ばれる.<br>
     *
     * @param holder サーフェス・ホルダ
     */
    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // The preview is stopped here and again inside releaseCamera, which also nulls the camera
        // and ends native detection.
        if (camera != null) {
            camera.stopPreview();
            releaseCamera();
            camera = null;
        }
    }
}
