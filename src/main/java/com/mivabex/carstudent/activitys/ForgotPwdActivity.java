/*
 * A password-reset screen whose only wired behaviour is a 40-second countdown on the get-code
 * button. onCreate binds the views and creates the timer. Pressing the button starts the
 * countdown: each tick disables the button and shows the whole seconds left, and onFinish enables
 * it again with a retry label. onDestroy cancels the timer so that no callback touches the button
 * after the activity is gone.
 */
package com.mivabex.carstudent.activitys;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;

/**
 * 忘记密码
 *
 */
public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener{
	
	private EditText forgot_invitation_et;
	private EditText forgot_pwd_et;
	private EditText forgot_code_et;
	private Button forgot_getcode_bt;
	private String requestAccount;
	private Button btn_forgot_now;
	private TimeCount2 time;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot);
		
		initView();
		
		// A total of 40000 ms with 1000 ms ticks gives about forty updates.
		time = new TimeCount2(40000, 1000);//初始化Timecount类 
	}
	
	private void initView() {
		forgot_code_et   = (EditText)findViewById(R.id.forgot_code_et);
		forgot_getcode_bt = (Button)findViewById(R.id.forgot_getcode_bt);
		forgot_getcode_bt.setOnClickListener(this);
		forgot_pwd_et    = (EditText)findViewById(R.id.forgot_pwd_et);
		forgot_invitation_et = (EditText)findViewById(R.id.forgot_invitation_et);
		btn_forgot_now=(Button) findViewById(R.id.btn_register_now);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.forgot_getcode_bt:
			getCode();
			break;

		}
		
	}

	// 开始倒计时
	private void getCode() {
		// Only the countdown starts here; no request is sent from this method.
		time.start();
		
	}
	
	/**
	 * 返回上一页
	 * 
	 * @param v
	 */
	public void cancle(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		time.cancel();
	}
	
	
	class TimeCount2 extends CountDownTimer {
		public TimeCount2(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔    
		}

		@Override
		public void onFinish() {// 计时完毕时触发  
			forgot_getcode_bt.setText("重新获取");
			forgot_getcode_bt.setTextColor(getResources().getColor(R.color.app_blue));
			// This is the only place that makes the button clickable again after a countdown.
			forgot_getcode_bt.setClickable(true);// 再次点击
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示 
			forgot_getcode_bt.setClickable(false);
			// Integer division drops the fraction, so 25400 ms left shows as "25秒".
			forgot_getcode_bt.setText(millisUntilFinished / 1000 + "秒");
			forgot_getcode_bt.setTextColor(getResources().getColor(R.color.app_blue));
		}

	}

}
