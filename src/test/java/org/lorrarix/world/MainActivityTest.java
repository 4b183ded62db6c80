package org.lorrarix.world;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void start() {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startsOnTheMenu() {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.menu)).getChildAt(0);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.menu).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.difficultySpinner).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.speedSpinner).getVisibility());
		assertEquals(8, buttons.getChildCount());
		assertEquals("USA", ((android.widget.Button) buttons.getChildAt(7)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.gameArea).getVisibility());
	}
}
