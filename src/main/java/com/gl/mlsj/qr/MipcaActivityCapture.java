/*
 * Scans a QR code from the camera preview and returns its text. The camera is opened on resume and
 * released on pause, while the preview surface may appear before or after that, so whichever of
 * onResume and surfaceCreated runs second starts the preview. Each preview frame is decoded in
 * full, and the first success sets result code 3 with the QRCode extra and finishes.
 */
package com.gl.mlsj.qr;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.gl.mlsj.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫描乘客二维码：逐帧识别相机预览，识别到后返回结果码3，带QRCode
 */
public class MipcaActivityCapture extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {
	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Reused across frames and reset after each attempt.
	 */
	private final QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_capture);
		((SurfaceView) findViewById(R.id.preview_view)).getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (holder != null) {
			// The surface outlived the pause, so surfaceCreated will not fire again; the preview
			// is started from here instead.
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// Cleared before release so that no frame reaches the callback with a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		holder = surfaceHolder;
		// Before onResume the camera is null, and the preview then starts from onResume.
		if (camera != null) {
			try {
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		holder = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera cam) {
		Camera.Size size = cam.getParameters().getPreviewSize();
		// 预览帧为NV21，前width*height字节即亮度
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width,
				size.height, 0, 0, size.width, size.height, false);
		try {
			String code = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			Intent resultInt = new Intent();
			resultInt.putExtra("QRCode", code);
			setResult(3, resultInt);
			finish();
			overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
		} catch (ReaderException e) {
			// 这一帧没有二维码，等下一帧
		} finally {
			reader.reset();
		}
	}
}
