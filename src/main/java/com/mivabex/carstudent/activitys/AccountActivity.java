/*
 * Shows the user's avatar and display name from stored preferences, and opens account sub-screens
 * from its rows. onResume and a pull-to-refresh both reload the header. onRefresh posts
 * MSG_LOADING to rhandler, initData waits one second on a Timer, handler's message 1001 redraws
 * the header on that handler's thread and posts MSG_LOADED, which ends the refresh. The user
 * counts as logged in when the stored "user_only_id" is non-empty. isLogin, set by either load
 * path, decides whether onClick opens the chosen screen or LoginActivity.
 */
package com.mivabex.carstudent.activitys;

import com.mivabex.carstudent.net.NetConfig;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.mivabex.carstudent.R;
import com.mivabex.carstudent.base.BaseActivity;
import com.mivabex.carstudent.ui.RefreshableView;
import com.mivabex.carstudent.util.Util_sharedPreferences;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AccountActivity extends BaseActivity implements View.OnClickListener,RefreshableView.RefreshListener {
	private ImageView account_hade_iv,iv_personal_edit;
	private TextView tv_account_name;
	// 消息、驾校、教练、优惠券、编辑入口
	private RelativeLayout rl_account_sms,rl_account_school,rl_account_coach,rl_account_vouchers,rl_account_edit;
	private RefreshableView mRefreshableView; // 下拉刷新

	private DisplayImageOptions options;

    /**
     * Message codes for rhandler: MSG_LOADING starts a delayed reload, and MSG_LOADED ends the
     * pull-down refresh.
     */
    private static final int MSG_LOADING= 1;
    private static final int MSG_LOADED= 2;    

	/**
	 * options is built at the end of this method; onResume always follows onCreate, so its avatar
	 * load sees a built options.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		// Must follow setContentView, because it looks up views in that layout.
		initView();
        // 下拉刷新
        try {
            // A missing or mistyped refresh view is caught and printed, leaving the screen without
            // a refresh listener instead of crashing.
            mRefreshableView = (RefreshableView) findViewById(R.id.refresh_root);
            mRefreshableView.setRefreshListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
		// 设置图片
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.defult_head_icon)//加载中
				.showImageForEmptyUri(R.drawable.defult_head_icon)//空url
				.showImageOnFail(R.drawable.defult_head_icon)
				.cacheInMemory(true).cacheOnDisc(true).considerExifParams(true)
				.displayer(new CircleBitmapDisplayer(Color.WHITE, 2.0F)).build();

		
	}

	/**
	 * A single listener is shared by every avatar load, so the fade-in is tracked per image URI
	 * across both load paths.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();// 首次显示淡入

	
	/**
	 * Bound to the looper of the thread that creates the activity, so finishRefresh and initData
	 * run there.
	 */
	Handler rhandler = new Handler(){
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
            case MSG_LOADING:
                initData();
                break;
            case MSG_LOADED:
                mRefreshableView.finishRefresh();                
                break;
           }
        }
	};
	
    /**
     * Receives 1001 from the Timer's thread, so the view lookups and setText calls run on this
     * handler's looper instead. Returning true marks every message as handled, including unknown
     * codes.
     */
    Handler handler  = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				account_hade_iv = (ImageView) findViewById(R.id.account_hade_iv);
				String resourceUrl = (String) Util_sharedPreferences.getParam(
						AccountActivity.this, "resource_url", "");
				ImageLoader.getInstance().displayImage(
						NetConfig.HEAD_URL_BASE + resourceUrl,
						account_hade_iv, options,
						animateFirstListener);
				tv_account_name = (TextView) findViewById(R.id.tv_account_name);
				// Prefers "cn_name". If that key is absent or empty, the stored "account_name" is
				// used instead.
				String accountNmae = (String) Util_sharedPreferences.getParam(
						AccountActivity.this, "cn_name",Util_sharedPreferences.getParam(
								AccountActivity.this, "account_name", ""));			
				if (TextUtils.isEmpty(accountNmae)) {
					accountNmae = (String) Util_sharedPreferences.getParam(
							AccountActivity.this, "account_name", "");
				}
				// An empty id means no user is stored, and that sets isLogin to false for onClick.
				String uID = (String) Util_sharedPreferences.getParam(AccountActivity.this, "user_only_id", "");

				if (TextUtils.isEmpty(uID)) {				
					isLogin = false;
					tv_account_name.setText("登录/注册"); 
					tv_account_name.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(AccountActivity.this, LoginActivity.class);
							startActivity(intent);
							
						}
					});
					
				} else {
					isLogin = true;
					tv_account_name.setText(accountNmae);
				}
				// Sent after every 1001 message, logged in or not, which closes the refresh that
				// onRefresh began.
				rhandler.sendEmptyMessage(MSG_LOADED);
				break;
			}
			return true;
		}
	});

	// 延迟一秒后刷新头像与名称
	private void initData() {
		// A new Timer is made per refresh; cancelling it inside run lets its thread end after the
		// single task, which fires about 1000 ms after scheduling.
		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(1001);
				timer.cancel();
			}
		};
		timer.schedule(task, 1000L);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		// displayedImages is static and outlives this activity, so clearing it here makes the next
		// instance fade each avatar in again on first display.
		AnimateFirstDisplayListener.displayedImages.clear();
	}
	/**
	 * Written by onResume and the 1001 handler and read by onClick; it stays false until the first
	 * onResume.
	 */
	boolean isLogin  = false;
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every return to the screen, so a resource_url or name saved elsewhere shows
		// without a pull refresh.
		account_hade_iv = (ImageView) findViewById(R.id.account_hade_iv);
		String resourceUrl = (String) Util_sharedPreferences.getParam(
				AccountActivity.this, "resource_url", "");
		ImageLoader.getInstance().displayImage(
				NetConfig.HEAD_URL_BASE + resourceUrl,
				account_hade_iv, options,
				animateFirstListener);
		tv_account_name = (TextView) findViewById(R.id.tv_account_name);
		String accountNmae = (String) Util_sharedPreferences.getParam(
				AccountActivity.this, "account_name", "");
		String cnNmae = (String) Util_sharedPreferences.getParam(
				AccountActivity.this, "cn_name", "");
		

		String uID = (String) Util_sharedPreferences.getParam(AccountActivity.this, "user_only_id", "");

		if (TextUtils.isEmpty(uID)) {
			// The edit icon is shown only while a user id is stored.
			iv_personal_edit.setVisibility(View.GONE);
			isLogin = false;
			tv_account_name.setText("登录/注册"); 
			tv_account_name.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(AccountActivity.this, LoginActivity.class);
					startActivity(intent);
					
				}
			});
			
		} else {
			iv_personal_edit.setVisibility(View.VISIBLE);
			isLogin = true;
			// Prefers cn_name and falls back to account_name when cn_name is empty.
			if(TextUtils.isEmpty(cnNmae)){
				tv_account_name.setText(accountNmae);
			}else{
				tv_account_name.setText(cnNmae);
			}
		
		}

	}
	
	
	/**
	 * Binds the rows and the avatar to this activity's onClick. iv_personal_edit gets no listener
	 * here and is only shown or hidden in onResume.
	 */
	private void initView() {
		account_hade_iv = (ImageView) findViewById(R.id.account_hade_iv);
		rl_account_edit = (RelativeLayout) findViewById(R.id.rl_account_edit);
		rl_account_edit.setOnClickListener(this);
		account_hade_iv.setOnClickListener(this);
		rl_account_sms = (RelativeLayout) findViewById(R.id.rl_account_sms);
		rl_account_school = (RelativeLayout) findViewById(R.id.rl_account_school);
		rl_account_sms.setOnClickListener(this);
		rl_account_school.setOnClickListener(this);
		rl_account_coach = (RelativeLayout) findViewById(R.id.rl_account_coach);
		rl_account_vouchers = (RelativeLayout) findViewById(R.id.rl_account_vouchers);
		rl_account_coach.setOnClickListener(this);
		rl_account_vouchers.setOnClickListener(this);

		iv_personal_edit = (ImageView) findViewById(R.id.iv_personal_edit);
	
	}
	/**
	 * Fades an avatar in only the first time its URI finishes loading; later loads of the same URI
	 * appear without animation until onDestroy clears the list.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * A synchronized list keeps concurrent adds and lookups consistent; contains is a linear
		 * scan over the URIs seen so far.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			// A null bitmap records nothing, so a later successful load of the same URI still
			// fades in.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URI finds it absent, animates for 500 ms
				// and adds it; a second load finds it and skips both steps.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		// Logged-in users reach the chosen screen. Logged-out users are sent to LoginActivity from
		// any view: the edit row opens it directly and the others go through toLogin.
		if(isLogin){
		
		switch (v.getId()) {
		// Fall-through: the edit row and the avatar both open AccountMsgActivity.
		case R.id.rl_account_edit:
		case R.id.account_hade_iv:
			//个人信息编辑
			Intent editIntent = new Intent();
			editIntent.setClass(AccountActivity.this, AccountMsgActivity.class);
			startActivity(editIntent);
			break;
		case R.id.rl_account_sms:
			Intent msgIntent = new Intent();
			msgIntent.setClass(AccountActivity.this,
					MessageCenterActivity.class);
			startActivity(msgIntent);
			break;	
		case R.id.rl_account_school:
			Intent schoolIntent = new Intent();
			schoolIntent.setClass(AccountActivity.this, MySchoolActivity.class);
			startActivity(schoolIntent);
			break;	
		case R.id.rl_account_coach:
			// 我的预约教练
			Intent coachIntent = new Intent();
			coachIntent.setClass(AccountActivity.this, MyCoachActivity.class);
			startActivity(coachIntent);
			break;
		case R.id.rl_account_vouchers:
			// 优惠卷
			Intent vouchersIntent = new Intent();
			vouchersIntent.setClass(AccountActivity.this,
					VouchersActivity.class);
			startActivity(vouchersIntent);
			break;

		default:
			break;
		}
		}else
			if(v.getId() == R.id.rl_account_edit)
			{
				Intent intent = new Intent();
				intent.setClass(this, LoginActivity.class);
				startActivity(intent);
			}else{
				toLogin();
			}
	
	}

	
    /**
     * Only posts MSG_LOADING. The header reload happens in initData about one second later, and
     * the refresh ends when MSG_LOADED arrives.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        rhandler.sendEmptyMessage(MSG_LOADING);        
    }
    
	/**
	 * Opens LoginActivity with no extras and leaves this screen running underneath.
	 */
	private void toLogin() {
		Intent intent = new Intent();
		intent.setClass(AccountActivity.this, LoginActivity.class);
		startActivity(intent);
	}


}
