/*
 * Stand-in for the native (OpenCV) walking detection library, which is not among the sources.
 * It does the detection in plain Java: it compares each frame's luminance plane with the previous
 * frame and reports walking when enough of the picture under the camera has moved.
 */
package jp.co.torvora.detectioncamera.jni;

/**
 * 歩行検出処理（ネイティブライブラリの代替）.
 */
public final class DetectionCameraJNI {
    /**
     * 画素が変化したとみなす輝度差.
     */
    static final int PIXEL_THRESHOLD = 24;
    /**
     * 歩行中とみなす変化画素の割合（%）.
     */
    static final int CHANGED_PERCENT = 10;
    /**
     * 前フレームを保持しているかどうか.
     */
    private static boolean hasPrevious = false;
    /**
     * 画像の向き（0〜3）. The luminance comparison gives the same result in every orientation.
     */
    static int orientation = 0;

    private DetectionCameraJNI() {
    }

    /**
     * 検出を初期化する. The next frame only becomes the reference and gives 0.
     */
    public static void initDetection() {
        hasPrevious = false;
    }

    /**
     * 検出を終了する.
     */
    public static void endDetection() {
        hasPrevious = false;
    }

    /**
     * 画像の向きを設定する.
     *
     * @param orientation 画像の向き（0〜3）
     */
    public static void setParameter(int orientation) {
        DetectionCameraJNI.orientation = orientation;
    }

    /**
     * フレームの輝度を前フレームと比較する.
     *
     * @param nv21 NV21形式の画像（先頭がwidth*heightの輝度）
     * @param pixelsA 前フレームの輝度（今回の輝度で上書きされる）
     * @param pixelsB 輝度差の出力先
     * @param width 画像幅
     * @param height 画像高さ
     * @return 歩行中なら1、それ以外は0
     */
    public static int exeDetectionOpenCV(byte[] nv21, int[] pixelsA, int[] pixelsB, int width, int height) {
        int count = Math.min(Math.min(width * height, nv21.length), Math.min(pixelsA.length, pixelsB.length));
        int changed = 0;
        for (int i = 0; i < count; i++) {
            int luminance = nv21[i] & 0xff;
            pixelsB[i] = Math.abs(luminance - pixelsA[i]);
            if (pixelsB[i] > PIXEL_THRESHOLD) {
                changed++;
            }
            pixelsA[i] = luminance;
        }
        boolean compared = hasPrevious;
        hasPrevious = true;
        if (compared && count > 0 && changed * 100 >= count * CHANGED_PERCENT) {
            return 1;
        }
        return 0;
    }
}
