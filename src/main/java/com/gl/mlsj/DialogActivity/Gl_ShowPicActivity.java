/*
 * Reveals one of three image views chosen by the int extra "pic", and closes with a zoom animation
 * when the close image is tapped or when no extras are given.
 */
package com.gl.mlsj.DialogActivity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gl.mlsj.R;

public class Gl_ShowPicActivity  extends  Activity {

	/**
	 * Index i holds the view for pic value i+1.
	 */
	private ImageView[] myimg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gl_showimagedialog);
		
		
		myimg = new ImageView[3];
		myimg[0] = (ImageView) findViewById(R.id.pic1);
		myimg[1] = (ImageView) findViewById(R.id.pic2);
		myimg[2] = (ImageView) findViewById(R.id.pic3);
		
		ImageView close = (ImageView) findViewById(R.id.pic_closes);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 Gl_ShowPicActivity.this.finish();
	 			overridePendingTransition( R.anim.zoomout,R.anim.zoomin);
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		
		if (bundle!=null) {
			int getPic = bundle.getInt("pic");
			// pic is 1-based and must be 1 to 3: pic=2 reveals myimg[1], the pic2 view.
			myimg[getPic-1].setVisibility(View.VISIBLE);
		}else {
			finish();
			overridePendingTransition( R.anim.zoomout,R.anim.zoomin);
		}
	}
}
