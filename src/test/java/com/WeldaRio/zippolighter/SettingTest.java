/*
 * Checks the skin picker Setting that MainActivity opens. openSetting touches the skins button,
 * takes the Intent MainActivity started and builds Setting from it, so every test goes through
 * that hand-off. Both fields are initialised per test instance, which gives each test its own
 * set-up MainActivity. A chosen skin is stored as a zero-based backgroundSelected, and
 * MainActivity shows it after it restarts.
 */
package com.WeldaRio.zippolighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

	ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
	SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Touches the lighter's skins button and starts the screen that it asks for. */
	Setting openSetting() {
		main.get().findViewById(R.id.imageSetting)
				.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// getNextStartedActivity removes the intent it returns, so each openSetting call sees only
		// the one its own touch started.
		Intent next = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(Setting.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(Setting.class, next).setup().get();
	}

	ImageView skin(Setting setting, int number) {
		return setting.findViewById(setting.getResources().getIdentifier("imageZippo" + number, "id",
				setting.getPackageName()));
	}

	int shown(int id) {
		return shadowOf(((ImageView) main.get().findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void settingTouchOpensTheSkins() {
		Setting setting = openSetting();

		for (int i = 1; i <= 12; i++) {
			assertEquals(setting.getResources().getIdentifier("base" + i, "drawable", setting.getPackageName()),
					shadowOf(skin(setting, i).getDrawable()).getCreatedFromResId());
		}
		assertNotNull(setting.findViewById(R.id.adView));
		// Static field, so its value stays the same across the Setting instances that are created.
		assertNotNull(Count.mInterstitialAd);
	}

	@Test
	public void chosenSkinIsStoredAndShownOnTheLighter() {
		Setting setting = openSetting();
		// The lighter is paused and stopped while Setting covers it; restarting it afterwards is
		// what brings the new skin to its views.
		main.pause().stop();
		skin(setting, 7).performClick();
		assertTrue(setting.isFinishing());
		main.restart().resume();

		// Skin 7 is stored as 6, one less than its number.
		assertEquals(6, preferences.getInt("backgroundSelected", 0));
		assertEquals(R.drawable.base7, shown(R.id.ImageBase));
		assertEquals(R.drawable.cap7, shown(R.id.ImageCap));
		assertEquals(R.drawable.cap_left7, shown(R.id.imageCapSlide));
	}

	@Test
	public void eachSkinStoresItsIndex() {
		for (int i = 1; i <= 12; i++) {
			// A fresh Setting is opened each round because a click finishes the one it was made
			// on.
			skin(openSetting(), i).performClick();
			assertEquals(i - 1, preferences.getInt("backgroundSelected", -1));
		}
	}

	@Test
	public void everySecondTapTriesTheInterstitialASecondLater() {
		// adCount is static and shared by every test, so it is reset before tapping. The first tap
		// gives no toast; the second shows one exactly 1000 ms later, not at 999. With isLoaded()
		// returning false, that toast reads "Ad did not load".
		Count.adCount = 0;
		skin(openSetting(), 2).performClick();
		MainActivityTest.idle(1000);
		assertEquals(0, ShadowToast.shownToastCount());

		skin(openSetting(), 3).performClick();
		MainActivityTest.idle(999);
		assertEquals(0, ShadowToast.shownToastCount());
		MainActivityTest.idle(1);
		assertEquals("Ad did not load", ShadowToast.getTextOfLatestToast());
	}
}
