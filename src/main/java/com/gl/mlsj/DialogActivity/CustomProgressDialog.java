/*
 * Builds a title-less dialog that shows a message beside a frame animation, and starts the
 * animation as soon as the dialog is constructed.
 */
package com.gl.mlsj.DialogActivity;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.gl.mlsj.R;

/**
 * 加载框：显示提示文字和加载动画
 */
public class CustomProgressDialog extends Dialog {

	public CustomProgressDialog(Context context, String message, int animResId) {
		super(context);
		// This must come before setContentView, which fixes the window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customprogressdialog);
		((TextView) findViewById(R.id.loading_msg)).setText(message);
		ImageView loading = (ImageView) findViewById(R.id.loading_img);
		// animResId must name an animation-list drawable, or the AnimationDrawable cast below
		// fails.
		loading.setBackgroundResource(animResId);
		((AnimationDrawable) loading.getBackground()).start();
	}
}
