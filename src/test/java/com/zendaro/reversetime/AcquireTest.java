package com.zendaro.reversetime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class AcquireTest {

	static Acquire open(int passtype, String passold) {
		Intent intent = new Intent().putExtra("passtype", passtype).putExtra("passold", passold);
		Acquire acquire = Robolectric.buildActivity(Acquire.class, intent).setup().get();
		PhoneTest.idle();
		return acquire;
	}

	static Menu menu(Activity activity) {
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		return menu;
	}

	@Test
	public void protectionPasswordReturnsAfterFourDigits() {
		Acquire acquire = open(3, null);
		PhoneTest.press(acquire, "12-2");
		assertFalse(acquire.isFinishing());
		PhoneTest.press(acquire, "34");
		assertTrue(acquire.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(acquire).getResultCode());
		assertEquals("1234", shadowOf(acquire).getResultIntent().getDataString());
	}

	@Test
	public void confirmingComparesWithThePasswordSet() {
		Acquire acquire = open(2, "1234");
		PhoneTest.press(acquire, "123*");
		assertFalse("confirm waits for four digits", acquire.isFinishing());
		PhoneTest.press(acquire, "5*");
		assertEquals(100, shadowOf(acquire).getResultCode());
		assertNull(shadowOf(acquire).getResultIntent().getData());

		acquire = open(2, "1234");
		PhoneTest.press(acquire, "1234*");
		assertEquals(101, shadowOf(acquire).getResultCode());
		assertEquals("1234", shadowOf(acquire).getResultIntent().getDataString());
	}

	@Test
	public void settingShowsTheGuideAndOffersRecovery() {
		Acquire acquire = open(1, null);
		FrameLayout frame = acquire.findViewById(R.id.flMain);
		ImageView guide = (ImageView) frame.getChildAt(frame.getChildCount() - 1);
		guide.performClick();
		assertEquals(1, frame.getChildCount());
		assertTrue(menu(acquire).getItem(0).isEnabled());
		shadowOf(acquire).clickMenuItem(R.id.action_ReturnToRecover);
		assertEquals(102, shadowOf(acquire).getResultCode());

		assertFalse(menu(open(3, null)).getItem(0).isEnabled());
	}
}
