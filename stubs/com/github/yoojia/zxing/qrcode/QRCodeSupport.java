// Small working replacement for the QR scanner library, which is not served: it previews the
// camera on the given SurfaceView and decodes preview frames with zxing.
package com.github.yoojia.zxing.qrcode;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

public class QRCodeSupport {

    public interface OnResultListener {
        void onScanResult(String notNullResult);
    }

    private final SurfaceView surfaceView;
    private final OnResultListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private int period;

    public QRCodeSupport(SurfaceView surfaceView, OnResultListener listener) {
        this.surfaceView = surfaceView;
        this.listener = listener;
    }

    /** Opens the camera and starts its preview. */
    public void onResume() {
        camera = Camera.open();
        try {
            camera.setPreviewDisplay(surfaceView.getHolder());
        } catch (IOException e) {
            e.printStackTrace();
        }
        camera.startPreview();
    }

    /** Stops scanning and releases the camera. */
    public void onPause() {
        stopAuto();
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** Decodes one preview frame every periodMs until stopAuto is called. */
    public void startAuto(int periodMs) {
        period = periodMs;
        handler.post(scanTask);
    }

    public void stopAuto() {
        handler.removeCallbacks(scanTask);
        if (camera != null) {
            camera.setPreviewCallback(null);
        }
    }

    private final Runnable scanTask = new Runnable() {
        @Override
        public void run() {
            if (camera != null) {
                camera.setOneShotPreviewCallback(frameCallback);
                handler.postDelayed(this, period);
            }
        }
    };

    private final Camera.PreviewCallback frameCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                    0, 0, size.width, size.height, false);
            try {
                final String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onScanResult(text);
                    }
                });
            } catch (ReaderException e) {
                // No code in this frame: the next one is tried.
            }
        }
    };
}
