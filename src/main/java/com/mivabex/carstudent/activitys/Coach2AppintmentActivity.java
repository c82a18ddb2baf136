/*
 * Reads a coach id and a class id from the launching intent, shows the appointment layout and
 * wires its single button. Tapping the button opens AppointmentCar and then closes this screen.
 */
package com.mivabex.carstudent.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;

public class Coach2AppintmentActivity extends BaseActivity implements OnClickListener{
	
	private Button btn_to_appintment;
	
	private String coach_id = "";
	private String class_id = "";
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_2_appintment);
		//获取页面跳转传来的教练id和班别id
		try{
			Bundle bundle = this.getIntent().getExtras();
			coach_id = bundle.getString("coach_id");
			class_id = bundle.getString("class_id");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		initView();
	}

	private void initView() {
		btn_to_appintment = (Button)findViewById(R.id.btn_to_appintment);
		btn_to_appintment.setOnClickListener(this);
	}
	
	public void cancle(View v){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_to_appintment:
			Intent intent=new Intent();
			intent.setClass(this, AppointmentCar.class);			
			startActivity(intent);
			// Finishing right after starting the next activity drops this screen from the back
			// stack, so Back from AppointmentCar skips it.
			cancle(null);
			break;
		}
	}

}
