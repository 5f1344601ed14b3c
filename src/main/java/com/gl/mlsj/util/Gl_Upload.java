/*
 * Uploads a picked image to the server's upload endpoint and shows the result, and opens the
 * gallery picker that supplies that image. UploadImage posts the file as multipart together with
 * the image type, size and path parameters, and shows a percentage in Progress while sending. On a
 * non-empty reply it puts the returned path in Save_Path and loads that image into Show_Pic.
 * OpenImage starts the picker, and the caller's onActivityResult receives the chosen image under
 * requestCode.
 */
package com.gl.mlsj.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.mlsj.R;
import com.gl.mlsj.webService.webServiceURL;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class Gl_Upload {
	public void UploadImage(Context c, String picPath,
			final ImageView Show_Pic, final TextView Save_Path,
			final TextView Progress, final ImageOptions options,
			int ImageType, int ImageWidth, int ImageHeight, String Path) {
		RequestParams params = new RequestParams(webServiceURL.upload);
		params.addBodyParameter("file", new File(picPath));
		params.addParameter("Types", "UpImage");
		params.addParameter("ImageType", ImageType);
		params.addParameter("ImageWidth", ImageWidth);
		params.addParameter("ImageHeight", ImageHeight);
		params.addParameter("Path", Path);
		params.setMultipart(true);
		x.http().post(params, new Callback.ProgressCallback<String>() {
			@Override
			public void onSuccess(String returnPath) {
				// A blank reply leaves all three views untouched, including the last percentage.
				if (!returnPath.trim().equals("")) {
					Save_Path.setText(returnPath);
					x.image().bind(Show_Pic, returnPath.trim(), options);
					Progress.setText("");
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				Progress.setText("上传失败");
			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {
			}

			@Override
			public void onWaiting() {
			}

			@Override
			public void onStarted() {
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Multiplying before dividing keeps small fractions from truncating to 0; e.g. 250
				// of 1000 bytes gives 25%.
				int load = (int) (current * 100 / total);
				Progress.setText("" + load + "%");
			}
		});
	}

	public void OpenImage(Activity ct, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		ct.startActivityForResult(intent, requestCode);
		ct.overridePendingTransition(R.anim.zoomout, R.anim.zoomin);
	}
}
