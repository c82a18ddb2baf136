/*
 * Shows a coupon screen: the status text passed in as "flag_have", the fixed
 * Constants.COUPON_PRICE in yuan, and the user's stored "identification" value as the code. Its
 * one button opens SchoolsGroupActivity.
 */
package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.constants.Constants;
import com.mivabex.carstudent.util.Util_sharedPreferences;

public class DiscountCodeActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_discount_state;// 优惠券状态
	private TextView tv_discount_value;// 优惠券价格
	private TextView tv_discount_code;// 优惠券码
	private Button btn_look_other;// 查看其他学校
	private Intent mIntent;
	/**
	 * Stays "" and shows as blank when the intent carries no extras.
	 */
	private String state = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discount);
		try {
			// 接收优惠券状态
			state = getIntent().getExtras().getString("flag_have");
		} catch (Exception e) {
			e.printStackTrace();
		}
		initView();
		initData();
	}

	private void initData() {
		tv_discount_state.setText(state);
		tv_discount_value.setText(Constants.COUPON_PRICE + "元");
		// Falls back to "" when nothing is stored, leaving only the "优惠码:" label.
		String id_card = (String) Util_sharedPreferences.getParam(DiscountCodeActivity.this, "identification", "");
		tv_discount_code.setText("优惠码:" + id_card);
	}

	private void initView() {
		btn_look_other = (Button) findViewById(R.id.btn_look_other);
		btn_look_other.setOnClickListener(this);
		tv_discount_state = (TextView) findViewById(R.id.tv_discount_state);
		tv_discount_value = (TextView) findViewById(R.id.tv_discount_value);
		tv_discount_code = (TextView) findViewById(R.id.tv_discount_code);
	}

	// 返回
	public void cancle(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_look_other:
			// Opens the schools screen without finishing this one, so back returns here.
			mIntent = new Intent();
			mIntent.setClass(DiscountCodeActivity.this, SchoolsGroupActivity.class);
			startActivity(mIntent);
			break;
		}
	}
}
