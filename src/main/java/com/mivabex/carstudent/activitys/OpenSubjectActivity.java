/*
 * Lets the student open a subject by choosing a coach for it. onCreate reads the class id and
 * title from the launching intent, and initView puts the title into the header and button texts. A
 * press on the button starts the coach list with the class id and closes this screen.
 */
package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;

public class OpenSubjectActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView qcharge_title;
	private Button btn_to_class_3;
	private String classID = "";
	private String title = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_open_sub);
		// If the intent carries no extras, the exception is caught and both fields keep their
		// empty defaults.
		try {
			classID = getIntent().getExtras().getString("class_id");
			title = getIntent().getExtras().getString("class_title");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
	}

	private void initView() {
		qcharge_title = (TextView) findViewById(R.id.qcharge_title);
		qcharge_title.setText("开启"+title);
		btn_to_class_3 = (Button) findViewById(R.id.btn_to_class_3);
		btn_to_class_3.setText("去选"+title+"教练");
		btn_to_class_3.setOnClickListener(this);
	}

	public void cancle(View v) {
		this.finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_to_class_3:
			Intent intent = new Intent();
			intent.setClass(this, CoachListActivity.class);
			intent.putExtra("class_id", classID);
			startActivity(intent);
			// Finishing here removes this screen, so going back from the coach list skips it.
			finish();
			break;
		default:
			break;
		}
	}
	
}
