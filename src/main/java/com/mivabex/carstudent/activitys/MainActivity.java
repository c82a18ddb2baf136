/*
 * Home screen that looks up two buttons in its layout and gives each a click listener that starts
 * another screen: one opens ChoiceActivity, the other AppointmentCar.
 */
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
	private Button ib_choice_car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The casts require both ids to name Button views in activity_main; if findViewById
		// returned null here, the following setOnClickListener call would throw.
		btn_enrol = (Button) findViewById(R.id.btn_enrol);
		btn_enrol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 报名：选城市、选驾校、绑定教练
				Intent intent = new Intent();
				// An explicit intent with no extras, so the target screen gets no data from this
				// screen.
				intent.setClass(MainActivity.this, ChoiceActivity.class);
				startActivity(intent);
			}
		});
		ib_choice_car = (Button) findViewById(R.id.ib_choice_car);
		ib_choice_car.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 约车：读取已登录用户绑定的教练
				Intent intent = new Intent();
				intent.setClass(MainActivity.this, AppointmentCar.class);
				startActivity(intent);
			}
		});
	}
}
