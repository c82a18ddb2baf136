/*
 * Inflates the about screen after the base class has set up the image loader, and cancle(View)
 * closes the screen by finishing the activity.
 */
package com.mivabex.carstudent.activitys;

import android.os.Bundle;
import android.view.View;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	/**
	 * 退出界面
	 */
	public void cancle(View v) {
		finish();
	}
}
