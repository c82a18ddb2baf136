/*
 * Checks the bottom tab bar of Tab in Robolectric: on launch and after each click, it reads the
 * icon resource and label color of each tab and the activity class in the current tab spec's
 * intent.
 */
package com.mivabex.carstudent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivabex.carstudent.activitys.AccountActivity;
import com.mivabex.carstudent.activitys.LessonActivity;
import com.mivabex.carstudent.activitys.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabTest {

	private Tab tab;

	private int icon(int id) {
		// The shadow records which drawable resource the image was inflated from, which allows
		// comparing it with R.drawable ids.
		return shadowOf(((ImageView) tab.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private int textColor(int id) {
		return ((TextView) tab.findViewById(id)).getCurrentTextColor();
	}

	private String shownScreen() {
		// The intent of the current TabSpec names the screen the host would show, since the tab
		// activity is not started here.
		return shadowOf(shadowOf(tab.getTabHost()).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName();
	}

	@Test
	public void startsOnTheLeftTabAndSwitchingMovesTheHighlight() {
		tab = Robolectric.buildActivity(Tab.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		int press = tab.getResources().getColor(R.color.tab_press);
		int normal = tab.getResources().getColor(R.color.tab_nor);
		assertEquals(R.drawable.tab_left_prs, icon(R.id.left));
		assertEquals(press, textColor(R.id.left_tv));
		assertEquals(MainActivity.class.getName(), shownScreen());

		// Clicking the middle tab should both highlight it and revert the left tab to its normal
		// icon and color.
		tab.findViewById(R.id.middle_layout).performClick();
		assertEquals(R.drawable.tab_middle_prs, icon(R.id.middle));
		assertEquals(R.drawable.tab_left_nor, icon(R.id.left));
		assertEquals(press, textColor(R.id.middle_tv));
		assertEquals(normal, textColor(R.id.left_tv));
		assertEquals(LessonActivity.class.getName(), shownScreen());

		tab.findViewById(R.id.right_layout).performClick();
		assertEquals(R.drawable.tab_right_prs, icon(R.id.right));
		assertEquals(R.drawable.tab_middle_nor, icon(R.id.middle));
		assertEquals(AccountActivity.class.getName(), shownScreen());
	}
}
