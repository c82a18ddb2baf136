/*
 * Data sync screen whose single button asks for confirmation to close the subject-two car and exam
 * booking functions. A MyDialog with cancel and confirm buttons shows the question, and back or
 * outside taps cannot close it. The dialog reports the choice as a Message to an openK3Handler
 * that holds the same dialog, so the handler can close it.
 */
package com.mivabex.carstudent.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.ui.MyDialog;

import java.util.ArrayList;

/**
 * 数据同步activity
 */
public class SyncActivity extends BaseActivity {

	private Button btn_open_kemu3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sync);
		initView();
	}
	private void initView() {
		btn_open_kemu3 = (Button) findViewById(R.id.btn_open_kemu3);
		btn_open_kemu3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final MyDialog dialog = new MyDialog(SyncActivity.this,
						R.style.MyDialog,
						"将关闭科二约车、约考功能，确定关闭吗？", true, false);
				// The list supplies the dialog's button labels, cancel first and confirm second.
				ArrayList<String> nameList =new ArrayList<String>();
				nameList.add("取消");
				nameList.add("确定");
				dialog.setButtonText(nameList);
				dialog.show();
				// Cancel on back and on outside touch is disabled, so the user has to answer with
				// a button.
				dialog.setCancelable(false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.listen(new openK3Handler(dialog));
			}
		});
	}
	// 处理确认对话框的结果：1 打开科目设置页，0 仅关闭对话框
	class openK3Handler extends Handler {
		/**
		 * The handler keeps the dialog so that either result can dismiss it.
		 */
		private Dialog dialog;

		public openK3Handler(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any exception during dismissal or navigation is caught and printed instead of
			// crashing the screen.
			try {
				if (msg.what == 1) {
					dialog.dismiss();
					Intent subIntent = new Intent();
					subIntent.setClass(SyncActivity.this,
							OpenSubjectActivity.class);
					startActivity(subIntent);
				} else if (msg.what == 0) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Takes a View so it can serve as a click handler that closes the screen.
	 */
	public void cancle(View v){
		finish();
	}
}
