/*
 * Drives MainActivity under Robolectric and checks its views, sounds, wake lock and flame frames
 * against touches, tilt and microphone input. setUp installs a MediaPlayer info provider that
 * appends to played each of three raw sounds a player is created for, so tests compare that list.
 * Each test arranges preferences, a sensor or an audio source first and only then calls start().
 * Time moves only through idle(), which advances the main looper, so flame frames are read at
 * fixed 50 ms steps.
 */
package com.WeldaRio.zippolighter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Default preferences of the application: tests seed them before start() and read them back
	 * after touches.
	 */
	SharedPreferences preferences;
	/** The sounds played, as the raw resource ids that MediaPlayer was created for. */
	List<Integer> played = new ArrayList<>();
	/**
	 * Kept so tests can drive the lifecycle (pause, stop, restart, resume); both fields stay null
	 * until start() runs.
	 */
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void setUp() {
		Context app = RuntimeEnvironment.getApplication();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Every MediaPlayer data source passes through this provider, whatever sound it is for.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			for (int sound : new int[] { R.raw.zippo_open2, R.raw.zippo_close2, R.raw.zippo_light }) {
				if (source.equals(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + sound))) {
					played.add(sound);
				}
			}
			// Returned for every source, recorded or not: a 400 ms duration and no preparation
			// delay.
			return new ShadowMediaPlayer.MediaInfo(400, 0);
		});
	}

	void start() {
		// setup() takes the activity through create, start, postCreate, resume and visible in one
		// call.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	View view(int id) {
		return activity.findViewById(id);
	}

	int shown(int id) {
		// Views are compared by the drawable resource id the ImageView was last given, not by
		// pixels.
		return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
	}

	void touch(int id, float x) {
		// A single ACTION_DOWN at the given x, with y 10 and both times 0. Only x decides the
		// band: 200 opens the cap, 310 on the wheel arms then strikes, and 50 on the open cap
		// closes it.
		view(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
	}

	static void idle(long millis) {
		// Static so SettingTest can reuse it; runs every main-looper task due within the window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * The first wheel touch only arms it and the second strikes, so two are needed to light the
	 * flame.
	 */
	void openAndStrike() {
		touch(R.id.ImageCap, 200);
		touch(R.id.ImageRollar, 310);
		touch(R.id.ImageRollar, 310);
	}

	Sensor addAccelerometer() {
		// Tests that want tilt add this sensor to the application's SensorManager before calling
		// start().
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(accelerometer);
		return accelerometer;
	}

	void tilt(Sensor accelerometer, double degrees) {
		// A gravity vector tilted by degrees in the screen plane: 0 gives (0, 9.8, 0), 90 gives
		// (9.8, 0, 0) and -90 gives (-9.8, 0, 0).
		float x = (float) Math.sin(Math.toRadians(degrees)), y = (float) Math.cos(Math.toRadians(degrees));
		ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] { x * 9.8f, y * 9.8f, 0 }).setTimestamp(1).build());
	}

	@Test
	public void startShowsStoredSkinAndSoundIconAndListens() {
		// Index 3 selects the skin files numbered 4 (base4, cap4, cap_left4), and sound false
		// shows the soundoff icon.
		preferences.edit().putInt("backgroundSelected", 3).putBoolean("sound", false).commit();
		start();

		assertEquals(R.drawable.base4, shown(R.id.ImageBase));
		assertEquals(R.drawable.cap4, shown(R.id.ImageCap));
		assertEquals(R.drawable.cap_left4, shown(R.id.imageCapSlide));
		assertEquals(R.drawable.soundoff, shown(R.id.imageSound));
		assertNotNull(view(R.id.adView));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void touchOnCapOpensIt() {
		start();
		touch(R.id.ImageCap, 200);

		assertEquals(View.GONE, view(R.id.ImageCap).getVisibility());
		assertEquals(View.VISIBLE, view(R.id.imageCapSlide).getVisibility());
		// The sliding cap is expected to sit at a bottom margin of -20 once opened.
		assertEquals(-20, ((ViewGroup.MarginLayoutParams) view(R.id.imageCapSlide).getLayoutParams()).bottomMargin);
		assertEquals(View.VISIBLE, view(R.id.ImageFlame).getVisibility());
		assertEquals(R.drawable.default_flame, shown(R.id.ImageFlame));
		// Opening plays only its own sound; the lighting sound waits for the wheel.
		assertEquals(Arrays.asList(R.raw.zippo_open2), played);
	}

	@Test
	public void touchesOutsideTheBandsDoNothing() {
		start();
		touch(R.id.ImageCap, 50);
		assertEquals(View.VISIBLE, view(R.id.ImageCap).getVisibility());

		touch(R.id.ImageCap, 200);
		// The out-of-band touch at 100 comes after arming, so the spark staying GONE shows it
		// neither strikes nor counts as a second touch.
		touch(R.id.ImageRollar, 100);
		touch(R.id.ImageRollar, 310);
		touch(R.id.ImageRollar, 100);
		assertEquals(View.GONE, view(R.id.ImageSpark).getVisibility());

		// At x 150 the open cap stays open and no closing sound is added.
		touch(R.id.imageCapSlide, 150);
		assertEquals(View.VISIBLE, view(R.id.imageCapSlide).getVisibility());
		assertEquals(Arrays.asList(R.raw.zippo_open2), played);
	}

	@Test
	public void wheelArmsOnFirstTouchAndStrikesOnSecond() {
		start();
		touch(R.id.ImageCap, 200);
		touch(R.id.ImageRollar, 310);
		assertEquals(View.GONE, view(R.id.ImageSpark).getVisibility());

		touch(R.id.ImageRollar, 310);
		assertEquals(View.VISIBLE, view(R.id.ImageSpark).getVisibility());
		assertEquals(Arrays.asList(R.raw.zippo_open2, R.raw.zippo_light), played);
		// 50 ms after the strike the first flame frame shows; by 450 ms the spark is hidden again.
		idle(50);
		assertEquals(R.drawable.vert001030, shown(R.id.ImageFlame));
		idle(400);
		assertEquals(View.GONE, view(R.id.ImageSpark).getVisibility());

		// With no accelerometer the upright range 0 to 7 loops its last four frames, 3 to 6.
		idle(3000);
		// Read straight from the activity, so fireStraight must stay reachable from this package.
		int[] frames = activity.fireStraight;
		assertTrue(Arrays.asList(frames[3], frames[4], frames[5], frames[6]).contains(shown(R.id.ImageFlame)));
	}

	@Test
	public void tiltPicksTheFlameFramesOfItsBand() {
		Sensor accelerometer = addAccelerometer();
		start();
		openAndStrike();
		// Paired by position: 0 degrees starts at frame 0, 12 at 8, 20 at 12 and so on up to 80 at
		// 24, then the negative angles continue from 27 up to 43 at -80.
		double[] angles = { 0, 12, 20, 40, 50, 80, -12, -20, -40, -50, -80 };
		int[] firstFrames = { 0, 8, 12, 16, 20, 24, 27, 31, 35, 39, 43 };
		for (int i = 0; i < angles.length; i++) {
			tilt(accelerometer, angles[i]);
			// One 50 ms step after each tilt is enough for the flame to show the first frame of
			// the new band.
			idle(50);
			assertEquals("angle " + angles[i], activity.fireStraight[firstFrames[i]], shown(R.id.ImageFlame));
		}
		// Past 90 degrees, or within 5 of the last angle, the range goes on from where it was.
		tilt(accelerometer, 120);
		idle(50);
		assertEquals(activity.fireStraight[44], shown(R.id.ImageFlame));
		// 124 is within 5 degrees of 120, so the same range is kept and index 41 is the frame
		// expected there.
		tilt(accelerometer, 124);
		idle(50);
		assertEquals(activity.fireStraight[41], shown(R.id.ImageFlame));
	}

	@Test
	public void blowPlaysTheSoundFramesOnceThenTheTiltFrames() {
		// The first read fills the buffer with 30000, so getAmplitude gives 30000 / 2700 ≈ 11.1.
		// Every later read is 0, which gives exactly one loud reading.
		ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
			boolean blown;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean isBlocking) {
				Arrays.fill(data, offset, offset + size, (short) (blown ? 0 : 30000));
				blown = true;
				return size;
			}
		});
		start();
		openAndStrike();
		// 450 ms gets past the spark. The next six 50 ms steps show the blow frames 1, 2, 3, 4, 6
		// and 7, then one more step returns to fireStraight[4].
		idle(450);
		List<Integer> frames = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			idle(50);
			frames.add(shown(R.id.ImageFlame));
		}
		assertEquals(Arrays.asList(R.drawable.wmix_001_007, R.drawable.wmix_002_007, R.drawable.wmix_003_007,
				R.drawable.wmix_004_007, R.drawable.wmix_006_007, R.drawable.wmix_007_007), frames);
		idle(50);
		assertEquals(activity.fireStraight[4], shown(R.id.ImageFlame));
	}

	@Test
	public void quietMicrophoneLeavesTheTiltFrames() {
		start();
		openAndStrike();
		// Thirty 50 ms steps (1.5 s) with no source provider set here; no frame of fireSound may
		// appear in that time.
		for (int i = 0; i < 30; i++) {
			idle(50);
			for (int blowFrame : activity.fireSound) {
				assertNotEquals(blowFrame, shown(R.id.ImageFlame));
			}
		}
	}

	@Test
	public void pausingStopsListeningAndResumingStartsAgain() {
		start();
		// The one lock captured here is checked throughout, so resume must hold that same lock
		// again.
		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		controller.pause();
		assertFalse(wakeLock.isHeld());
		controller.stop();
		assertFalse(wakeLock.isHeld());
		controller.restart().resume();
		assertTrue(wakeLock.isHeld());
	}

	@Test
	public void touchOnOpenedCapClosesIt() {
		start();
		openAndStrike();
		// Lets the flame animate for 100 ms before closing.
		idle(100);
		touch(R.id.imageCapSlide, 50);

		assertEquals(View.VISIBLE, view(R.id.ImageCap).getVisibility());
		assertEquals(View.GONE, view(R.id.imageCapSlide).getVisibility());
		assertEquals(View.INVISIBLE, view(R.id.ImageFlame).getVisibility());
		assertEquals(R.raw.zippo_close2, (int) played.get(played.size() - 1));
		// The frame captured after closing is still shown 500 ms later, so closing stops the
		// animation.
		int frame = shown(R.id.ImageFlame);
		idle(500);
		assertEquals(frame, shown(R.id.ImageFlame));
	}

	@Test
	public void soundTouchFlipsPreferenceAndIconAndSilencesTheLighter() {
		start();
		// The sound preference is expected to start as on, so one touch turns it off.
		touch(R.id.imageSound, 10);
		assertFalse(preferences.getBoolean("sound", true));
		assertEquals(R.drawable.soundoff, shown(R.id.imageSound));

		openAndStrike();
		touch(R.id.imageCapSlide, 50);
		// With sound off, neither opening, lighting nor closing creates a player for a sound.
		assertEquals(new ArrayList<Integer>(), played);

		touch(R.id.imageSound, 10);
		assertTrue(preferences.getBoolean("sound", false));
		assertEquals(R.drawable.soundon, shown(R.id.imageSound));
	}
}
