/*
 * Settings screen whose rows open the about and feedback screens, and whose button signs the user
 * out. Signing out overwrites five stored user values with empty strings, then starts Tab and
 * finishes this screen.
 */
package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.Tab;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.util.Util_sharedPreferences;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_about;
	private RelativeLayout rl_help_request;
	private RelativeLayout rl_law;
	private Button btn_go_out;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		initData();
	}

	private void initData() {
	}

	private void initView() {
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		rl_help_request = (RelativeLayout) findViewById(R.id.rl_help_request);
		rl_law = (RelativeLayout) findViewById(R.id.rl_law);
		rl_about.setOnClickListener(this);
		rl_help_request.setOnClickListener(this);
		rl_law.setOnClickListener(this);
		btn_go_out = (Button) findViewById(R.id.btn_go_out);
		btn_go_out.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_about:
			Intent aIntent = new Intent();
			aIntent.setClass(SettingActivity.this, AboutActivity.class);
			startActivity(aIntent);
			break;
		case R.id.rl_help_request:
			Intent intent = new Intent();
			intent.setClass(SettingActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		// The law row is clickable but triggers no action.
		case R.id.rl_law:
			
			break;
		case R.id.btn_go_out:
			goOut();
			break;
		default:
			break;
		}
	}

	private void goOut() {
		// Keys are set to empty strings rather than removed, so later reads get "" instead of
		// their defaults.
		Util_sharedPreferences.setParam(this, "account_name", "");
		Util_sharedPreferences.setParam(this, "user_only_id", "");
		Util_sharedPreferences.setParam(this, "resource_url", "");
		Util_sharedPreferences.setParam(this, "identification", "");
		Util_sharedPreferences.setParam(this, "cn_name", "");

		Intent intent = new Intent();
		intent.setClass(this, Tab.class);
		startActivity(intent);
		// finish() removes settings from the back stack after Tab is started.
		finish();
	}
	
	public void cancle(View v){
		finish();
	}
}
