package com.WeldaRio.zippolighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	SharedPreferences preferences;

	@Before
	public void setUp() {
		preferences = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	static int shown(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void startShowsStoredSkinAndSoundIconAndListens() {
		preferences.edit().putInt("backgroundSelected", 3).putBoolean("sound", false).commit();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals(R.drawable.base4, shown(activity, R.id.ImageBase));
		assertEquals(R.drawable.cap4, shown(activity, R.id.ImageCap));
		assertEquals(R.drawable.cap_left4, shown(activity, R.id.imageCapSlide));
		assertEquals(R.drawable.soundoff, shown(activity, R.id.imageSound));
		assertNotNull(activity.findViewById(R.id.adView));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
