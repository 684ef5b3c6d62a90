/*
 * Full-screen camera preview that scans frames for a QR code and binds the store it names. The
 * camera is opened in onResume and released in onPause, while the surface arrives separately
 * through the SurfaceHolder callbacks; whichever of the two comes second attaches them through
 * setPreviewDisplay. The first decoded frame sets found and sends one RELEVANCE_STORE request,
 * whose reply shows a toast and finishes the activity.
 */
package com.norbelia.tiantianyewu.util.zxing.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ab.activity.AbActivity;
import com.ab.http.wolf.GetDataCallBack;
import com.ab.util.AbToastUtil;
import com.ab.util.JsonUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.norbelia.tiantianyewu.bean.BaseData;
import com.norbelia.tiantianyewu.constant.Constant;
import com.norbelia.tiantianyewu.http.HttpUtil;

import java.io.IOException;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

/**
 * 扫码添加商户: decodes camera preview frames as a QR code holding a store id, asks to bind that
 * store (RELEVANCE_STORE) and closes once the answer arrives.
 */
public class CaptureActivity extends AbActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    private final QRCodeReader reader = new QRCodeReader();
    /**
     * Hints shared by every decode; TRY_HARDER is added in onCreate before any frame can arrive.
     */
    private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    private Camera camera;
    private SurfaceHolder holder;
    /** Set once a code has been read; later frames are ignored. */
    private boolean found;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        SurfaceView surfaceView = new SurfaceView(this);
        setContentView(surfaceView);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opened on every resume because onPause releases it.
        camera = Camera.open();
        camera.setPreviewCallback(this);
        // If the surface already exists, as when returning from a pause, it is attached now;
        // otherwise surfaceCreated attaches it later.
        if (holder != null) setPreviewDisplay();
        camera.startPreview();
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            // The preview callback is cleared before release so no frame reaches onPreviewFrame
            // after the camera is gone.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) setPreviewDisplay();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Cleared so that a later onResume does not attach a destroyed surface.
        holder = null;
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            // Rethrown unchecked because the SurfaceHolder and lifecycle callbacks cannot declare
            // IOException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames keep arriving after a match until the activity pauses; this check keeps the store
        // request to a single send.
        if (found) return;
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21: the first width*height bytes are the luminance plane.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        // The whole frame is scanned; nothing is cropped to a viewfinder area.
        Result result;
        try {
            result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
        } catch (ReaderException e) {
            return; // no code in this frame: wait for the next one
        } finally {
            // reset runs whether decoding succeeded or failed, so nothing from this frame carries
            // into the next decode.
            reader.reset();
        }
        found = true;
        // The decoded text is sent unchanged as the storeid parameter.
        relevanceStore(result.getText());
    }

    /** Same outcome toasts as the bind click of BusinessInfoActivity; the scanner closes either way. */
    private void relevanceStore(String storeId) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("storeid", storeId);
        HttpUtil.sendRequest(Constant.RELEVANCE_STORE, map, new GetDataCallBack() {
            @Override
            public void success(String content) {
                super.success(content);
                BaseData data = JsonUtil.toObject(content, BaseData.class);
                // A null parse result and any state other than 1 both show 添加失败.
                if (data != null && data.getState() == 1) {
                    AbToastUtil.showToast(CaptureActivity.this, "请求成功");
                } else {
                    AbToastUtil.showToast(CaptureActivity.this, "添加失败");
                }
                CaptureActivity.this.finish();
            }

            @Override
            public void failure() {
                super.failure();
                // Beyond what super.failure() does, the activity only closes; found stays true, so
                // this screen never retries the request.
                CaptureActivity.this.finish();
            }
        });
    }
}
