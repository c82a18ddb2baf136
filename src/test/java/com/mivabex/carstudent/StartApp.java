package com.mivabex.carstudent;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the backend replacement, then Tab as Android starts the launcher, then the screen of
 * Tab's current tab from Tab's own intent (the host's part), and what that screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		TestSupport.server();
		Tab tab = Robolectric.buildActivity(Tab.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// Robolectric's TabHost starts no tab screen, so the screen is built from the current
		// tab's intent.
		Activity screen = TestSupport.tabScreen(tab);
		System.out.println("Tab shows tab '" + tab.getTabHost().getCurrentTabTag() + "': " + screen.getClass().getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		// Invisible and gone views are skipped together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields print too, as TextView subclasses. Empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// The indent is passed on unchanged, so the output is a flat list.
				print(group.getChildAt(i), indent);
			}
		}
	}
}
