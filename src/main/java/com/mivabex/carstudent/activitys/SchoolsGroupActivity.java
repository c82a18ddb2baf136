/*
 * Puts SchoolListActivity and SchoolMapActivity in two tabs of a TabHost that are switched by two
 * buttons. ClickListener restyles both buttons and selects a tab by the tapped button's tag, which
 * equals that tab's spec tag. isList and isMap remember the selected side, so tapping the selected
 * button again does nothing. The map tab's intent has no extras, so SchoolMapActivity runs in its
 * all-schools mode there.
 */
package com.mivabex.carstudent.activitys;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;

import com.mivabex.carstudent.R;

public class SchoolsGroupActivity extends TabActivity implements View.OnClickListener{
	private TabHost tabHost;
	private Intent intent;
	public Button btn_school_list;
	public Button btn_school_map;
	private static final String TAG_LIST = "tag_list";
	private static final String TAG_MAP = "tag_map";
	/**
	 * Both flags start false, so the first tap on either button applies its styling, even the list
	 * button whose tab is already shown.
	 */
	public boolean isList = false;
	public boolean isMap = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_school_group);
		initView();
	}

	private void initView() {
		btn_school_list = (Button) findViewById(R.id.btn_school_list);
		btn_school_map = (Button) findViewById(R.id.btn_school_map);
		//设置tag值
		btn_school_list.setTag(TAG_LIST);
		btn_school_map.setTag(TAG_MAP);
		
		ClickListener cListener = new ClickListener();
		btn_school_list.setOnClickListener(cListener);
		btn_school_map.setOnClickListener(cListener);
		
		tabHost = getTabHost();
		// The list tab is added first, which makes it the tab shown on start.
		intent = new Intent().setClass(this, SchoolListActivity.class);
		TabHost.TabSpec spec = tabHost.newTabSpec(TAG_LIST).setIndicator(TAG_LIST).setContent(intent);
		tabHost.addTab(spec);
		
		intent = new Intent().setClass(this, SchoolMapActivity.class);
		spec = tabHost.newTabSpec(TAG_MAP).setIndicator(TAG_MAP).setContent(intent);
		tabHost.addTab(spec);
	}
	
	class ClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_school_list:
				// Restyles and switches only when the list is not already marked as selected; the
				// map case mirrors this.
				if(!isList){
					btn_school_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_bg));
					btn_school_map.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white_bg));
					btn_school_list.setTextColor(getResources().getColor(R.color.contact_white));
					btn_school_map.setTextColor(getResources().getColor(R.color.tab_nor));
					setTab(v.getTag().toString());
					isList = true;
					isMap = false;
				}
				break;
			case R.id.btn_school_map:
				if(!isMap){
					btn_school_list.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white_bg));
					btn_school_map.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_green_bg));
					btn_school_list.setTextColor(getResources().getColor(R.color.tab_nor));
					btn_school_map.setTextColor(getResources().getColor(R.color.contact_white));
					setTab(v.getTag().toString());
					isList = false;
					isMap = true;
				}
				
				break;
			default:
				break;
			}
		}
	}
	
	public void setTab(String tag){
		tabHost.setCurrentTabByTag(tag);
	}
	public void cancle(View v) {
		finish();
	}
	/**
	 * The activity-level handler does nothing; the buttons use ClickListener instead.
	 */
	@Override
	public void onClick(View v) {
		
	}
	
	
}
