/*
 * Hosts three child activities (MainActivity, LessonActivity, AccountActivity) in a TabHost that
 * is switched by three custom bottom buttons. onCreate picks the starting tab from the launching
 * intent's "whichTab" extra, or else from saved state, and highlights the matching button.
 * onSaveInstanceState writes the current tab tag back under the same key. Clicks on the button
 * layouts go through ClickListener, which swaps icons and text colours, switches the tab by the
 * layout's tag and updates the isLBtn/isMBtn/isRBtn flags that record which button is active.
 */
package com.mivabex.carstudent;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.mivabex.carstudent.activitys.AccountActivity;
import com.mivabex.carstudent.activitys.LessonActivity;
import com.mivabex.carstudent.activitys.MainActivity;

public class Tab extends TabActivity{
	
	private TabHost tabHost;
	private LinearLayout bottomBtnsLl;
	private RelativeLayout leftLayout;
	private RelativeLayout middleLayout;
	private RelativeLayout rightLayout;
	private ImageView left;
	public	ImageView middle;
	public ImageView right;
	private TextView left_tv;
	private TextView middle_tv;
	private TextView right_tv;
	private Intent intent;
	private FrameLayout callFl;
	public Intent it;
	
	/**
	 * The same strings serve as TabSpec tags, indicator labels and view tags, so a clicked
	 * layout's tag can be passed straight to setTab.
	 */
	private static final String LEFT = "left";
	private static final String MIDDLE = "middle";
	private static final String RIGHT = "right";
    /**
     * Tag of the tab to open first; an empty value selects the left tab.
     */
    private String whichTab;
    
    
    /** 
     * 因为三个底部Btn只有在对应上面的activity被显示的时候显示被点击的效果。
     * */
    public boolean isLBtn = false;
    public  boolean isMBtn = false;
    public boolean isRBtn = false;
    /**
     * Assigned only at the end of onCreate, so it stays null until a Tab has built its tabs, and a
     * later Tab overwrites it.
     */
    public static Tab instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab);	
		
		//判断左右Btn上次被点击的tab
		it = getIntent();
		// Starts empty so the left tab is the default when neither the intent nor saved state
		// names a tab.
		whichTab = "";
		String which= it.getStringExtra("whichTab");
		System.out.println("which=" +which);
		// The intent extra wins; saved state is read only when the extra is null or empty.
		if (TextUtils.isEmpty(which))
		{
			if (savedInstanceState != null)
				whichTab = savedInstanceState.get("whichTab")+"";
		}
		else
		{
			whichTab = which;
		}
		
		bottomBtnsLl = (LinearLayout)this.findViewById(R.id.main_bottom);
		leftLayout = (RelativeLayout)this.findViewById(R.id.left_layout);
		middleLayout = (RelativeLayout)this.findViewById(R.id.middle_layout);
		rightLayout = (RelativeLayout)this.findViewById(R.id.right_layout);

		left = (ImageView)this.findViewById(R.id.left);		
		middle = (ImageView)this.findViewById(R.id.middle);
		right = (ImageView)this.findViewById(R.id.right);  
		
		left_tv = (TextView)this.findViewById(R.id.left_tv);	
		middle_tv = (TextView)this.findViewById(R.id.middle_tv);
		right_tv = (TextView)this.findViewById(R.id.right_tv);
	
		// These tags must equal the TabSpec tags added below, because onClick passes v.getTag() to
		// setCurrentTabByTag.
		leftLayout.setTag(LEFT);
		middleLayout.setTag(MIDDLE);
		rightLayout.setTag(RIGHT);
		
		ClickListener cListener = new ClickListener();

		leftLayout.setOnClickListener(cListener);			
		middleLayout.setOnClickListener(cListener);
		rightLayout.setOnClickListener(cListener);

		// Tabs are added in the order left, middle, right, so the indexes 0, 1 and 2 used below
		// match those tags.
		tabHost = this.getTabHost();
		
		intent = new Intent().setClass(this, MainActivity.class);
		TabSpec spec = tabHost.newTabSpec(LEFT).setIndicator(LEFT).setContent(intent);
		tabHost.addTab(spec);
		
		
		intent = new Intent().setClass(this, LessonActivity.class);
		spec = tabHost.newTabSpec(MIDDLE).setIndicator(MIDDLE).setContent(intent);
		tabHost.addTab(spec);
		
		
		intent = new Intent().setClass(this, AccountActivity.class);
		spec = tabHost.newTabSpec(RIGHT).setIndicator(RIGHT).setContent(intent);
		tabHost.addTab(spec);
		
		// Example: an intent carrying whichTab "middle" skips this branch, shows LessonActivity at
		// index 1 and sets isMBtn, so a later tap on the middle button does nothing.
		if(whichTab.equals("")||whichTab.equals(LEFT)){//进入第一个选项
			
			//设置左边高亮
			left.setImageResource(R.drawable.tab_left_prs);
			left_tv.setTextColor(getResources().getColor(R.color.tab_press));
			
			setTab(LEFT);
			
			// Selecting index 0 after the tag selects the same tab, and isLBtn then makes a tap on
			// the left button a no-op.
			tabHost.setCurrentTab(0);
			isLBtn = true;
		}
		else if(whichTab.equals(MIDDLE)){//进入第二个选项
			
			//设置中间高亮
			middle.setImageResource(R.drawable.tab_middle_prs);
			middle_tv.setTextColor(getResources().getColor(R.color.tab_press));
			
			setTab(MIDDLE);
			
			tabHost.setCurrentTab(1);
			isMBtn = true;
		}
		else if(whichTab.equals(RIGHT)){//进入第三个选项
			
			//设置右边高亮
			left.setImageResource(R.drawable.tab_left_nor);
			middle.setImageResource(R.drawable.tab_middle_nor);
			right.setImageResource(R.drawable.tab_right_prs);
			
			left_tv.setTextColor(getResources().getColor(R.color.tab_nor));
			middle_tv.setTextColor(getResources().getColor(R.color.tab_nor));
			right_tv.setTextColor(getResources().getColor(R.color.tab_press));
			
			// Each call replaces the current tab, so setCurrentTab(2) below is what leaves
			// AccountActivity shown.
			setTab(RIGHT);
			setTab(MIDDLE);
			
			tabHost.setCurrentTab(2);
			isLBtn=false;
			isMBtn=false;
			isRBtn= true;
		}
		
		instance = this;
	}
	
	/**
	 * Changes only the TabHost selection; it leaves the button icons, colours and the
	 * isLBtn/isMBtn/isRBtn flags unchanged.
	 */
	public void setTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	/**
	 * Each case acts only when its button is not already active, so tapping the current button
	 * does nothing. Otherwise it sets its own icon and text to pressed and the other two to
	 * normal, switches the tab, and makes its own flag the only true one.
	 */
	private class ClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.left_layout:
				if (!isLBtn) {
					
					left.setImageResource(R.drawable.tab_left_prs);
					middle.setImageResource(R.drawable.tab_middle_nor);
					right.setImageResource(R.drawable.tab_right_nor);
					
					left_tv.setTextColor(getResources().getColor(R.color.tab_press));
					middle_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					right_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					
					setTab(v.getTag().toString());
					
					isLBtn =true;
					isMBtn= false;
					isRBtn= false;
				}
				break;
			case R.id.middle_layout:
				if (!isMBtn) {
					
					left.setImageResource(R.drawable.tab_left_nor);
					middle.setImageResource(R.drawable.tab_middle_prs);
					right.setImageResource(R.drawable.tab_right_nor);
					
					left_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					middle_tv.setTextColor(getResources().getColor(R.color.tab_press));
					right_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					
					setTab(v.getTag().toString());
					
					isLBtn =false;
					isMBtn= true;
					isRBtn= false;
				}
				break;
			case R.id.right_layout:
				if (!isRBtn) {
					left.setImageResource(R.drawable.tab_left_nor);
					middle.setImageResource(R.drawable.tab_middle_nor);
					right.setImageResource(R.drawable.tab_right_prs);
					
					left_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					middle_tv.setTextColor(getResources().getColor(R.color.tab_nor));
					right_tv.setTextColor(getResources().getColor(R.color.tab_press));
					
					setTab(v.getTag().toString());	
					
					isLBtn =false;
					isMBtn= false;
					isRBtn= true;
				}
				break;

			
			}

		}

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The stored tag is always one of left, middle or right, and onCreate reads it back when
		// the intent carries no whichTab.
		outState.putString("whichTab", tabHost.getCurrentTabTag());
	}
	
 	/**
 	 * Returns 0 before onCreate has found the bar, and, as with any View, also returns 0 before
 	 * the bar has been laid out.
 	 */
 	public int getBottomBtnsHeight(){
		return bottomBtnsLl != null ? bottomBtnsLl.getHeight() : 0;
	}
	

}
