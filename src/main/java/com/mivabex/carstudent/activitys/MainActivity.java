package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;

/**
 * 首页(左边选项卡)
 */
public class MainActivity extends BaseActivity {

	private Button btn_enrol;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		btn_enrol = (Button) findViewById(R.id.btn_enrol);
		btn_enrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 报名：选城市、选驾校、绑定教练
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, ChoiceActivity.class);
				startActivity(intent);
			}
		});
	}
}
