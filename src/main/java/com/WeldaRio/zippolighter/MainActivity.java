/*
 * Shows a lighter whose cap opens and closes on touch, whose wheel lights the flame on every
 * second hit, and whose flame frames follow the device's tilt. onTouch changes the shared flags
 * isWheelArmed, lighterStraight and isPlay. onSensorChanged turns accelerometer readings into an
 * angle, and startAnimation maps that angle to a range of frames in fireStraight. lighterOn then
 * redraws the flame every 50 ms from that range. A task polls the sound level every 450 ms and
 * sets isMic, which makes the loop play the fireSound frames once. Images come from the design
 * index saved by Setting, and the sound on/off flag lives in the default preferences.
 */
package com.WeldaRio.zippolighter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends Activity implements View.OnTouchListener,
		SensorEventListener {
	
	/**
	 * Built once in onCreate and used both for the banner and, from onTouch, for the shared
	 * interstitial.
	 */
	AdRequest request;

	ImageView imageBase, imageCap, imageFlame, imageSound, imageRolar,
			imageSetting, imageSlide, imageSpark;

	private AdView adView;
	/**
	 * Set by the first wheel touch inside the band, and cleared by a strike or by opening the cap.
	 */
	boolean isWheelArmed;

	private SensorManager sensorManager;
	private Sensor accelerometer;

	/**
	 * Tilt in degrees from atan2 of the x and y accelerometer values, updated only while isPlay is
	 * true.
	 */
	double angle;

	/**
	 * minRange is the next fireStraight index to draw and maxRange is the exclusive end; lighterOn
	 * advances minRange and startAnimation resets both.
	 */
	int minRange = 0, maxRange = 7; // upright until a tilt reading picks a range

	boolean sound;

	SharedPreferences preferences;

	int displayWidth;
	MediaPlayer mediaPlayer;

	/**
	 * lighterOn reschedules itself only while this is true, so closing the cap ends the loop at
	 * its next tick.
	 */
	boolean lighterStraight = true;
	/**
	 * Keeps a second lighterOn loop from starting and gates tilt updates; cleared when the cap
	 * closes.
	 */
	boolean isPlay = false;
	/**
	 * 999 marks "no reading yet", since atan2 in degrees stays within -180 to 180; it is never set
	 * back to 999.
	 */
	double lastAngle = 999;
	/**
	 * Set by the poll task when the level passes the threshold, and cleared by lighterOn after one
	 * pass through fireSound.
	 */
	boolean isMic = false;

	// Noise
	private static final int POLL_INTERVAL = 450;
	private boolean mRunning = false;
	private Handler mHandler = new Handler();
	private SoundMeter mSensor;
	private PowerManager.WakeLock mWakeLock;
	private int mThreshold;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the sound flag, wires the views, registers the accelerometer when one exists,
		// prepares the sound meter and a dim wake lock, loads the banner and creates the shared
		// interstitial.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

	

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		// The key defaults to true when absent, and every other read uses the same default.
		sound = preferences.getBoolean("sound", true);
		imageBase = findViewById(R.id.ImageBase);
		imageCap = findViewById(R.id.ImageCap);
		imageFlame = findViewById(R.id.ImageFlame);
		imageSlide = findViewById(R.id.imageCapSlide);
		imageSetting = findViewById(R.id.imageSetting);
		imageSound = findViewById(R.id.imageSound);
		imageRolar = findViewById(R.id.ImageRollar);
		imageSpark = findViewById(R.id.ImageSpark);

		imageCap.setOnTouchListener(this);
		imageSlide.setOnTouchListener(this);
		imageRolar.setOnTouchListener(this);

		imageSetting.setOnTouchListener(this);
		imageSound.setOnTouchListener(this);

		if (sound) {
			imageSound.setImageResource(R.drawable.soundon);
		} else {
			imageSound.setImageResource(R.drawable.soundoff);
		}

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(this, accelerometer,SensorManager.SENSOR_DELAY_NORMAL);	
		}
		

		mSensor = new SoundMeter();
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Held only between start() and stop() of noise monitoring.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "NoiseAlert");

		Display display = getWindowManager().getDefaultDisplay();
		// The width in pixels chooses the touch bands in onTouch.
		displayWidth = display.getWidth();
		Log.e("", "" + displayWidth);

		adView = findViewById(R.id.adView);
		request = new AdRequest.Builder().build();
		adView.loadAd(request);

		// Replaced on every onCreate; onTouch starts its load when settings open, and Setting
		// shows it through Count.
		Count.mInterstitialAd = new InterstitialAd(this);
        // Insert the Ad Unit ID
        Count.mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	}
	
	@Override
	protected void onStart() {
		
		
		// One saved index picks from base, cap and capleft; each array has 12 entries, matching
		// Setting's values 0 to 11. This runs in onStart, so coming back from Setting shows the
		// new choice.
		imageBase.setImageResource(base[preferences.getInt(
				"backgroundSelected", 0)]); //getting selected background from the preferences.
		imageCap.setImageResource(cap[preferences.getInt("backgroundSelected",
				0)]);
		imageSlide.setImageResource(capleft[preferences.getInt(
				"backgroundSelected", 0)]);
		super.onStart();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Each branch takes x in the touched view's own coordinates and compares it with an
		// exclusive band chosen by display width.
		switch (v.getId()) {
		case R.id.ImageCap:

			int Xtouch = (int) event.getX();
			int minWidthImageCap, maxWidthImageCap;
			if (displayWidth <= 240) {
			}

			// The fixed pixel bands apply only from 241 to 800; narrower and wider screens use a
			// fraction of the view width.
			if (displayWidth > 240 && displayWidth <= 480) {
				// For example, a display width of 480 gives 100 to 400, so a touch at x = 100
				// misses and one at x = 101 opens the cap.
				minWidthImageCap = 100;
				maxWidthImageCap = 400;
			} else if (displayWidth > 480 && displayWidth <= 550) {
				minWidthImageCap = 140;
				maxWidthImageCap = 430;

			} else if (displayWidth > 550 && displayWidth <= 600) {
				minWidthImageCap = 190;
				maxWidthImageCap = 410;

			} else if (displayWidth > 600 && displayWidth <= 800) {

				minWidthImageCap = 200;
				maxWidthImageCap = 550;

			} else {
				// Integer division, for example a cap 1000 px wide gives 500 - 200 = 300 to 500 +
				// 250 = 750.
				minWidthImageCap = imageCap.getWidth() / 2
						- imageCap.getWidth() / 5;
				maxWidthImageCap = imageCap.getWidth() / 2
						+ imageCap.getWidth() / 4;
			}

			// Opening disarms the wheel, swaps the closed cap for the open one and shows a still
			// flame; the frame loop waits for a wheel strike.
			if (Xtouch > minWidthImageCap && Xtouch < maxWidthImageCap) {

				if (preferences.getBoolean("sound", true))
					player(R.raw.zippo_open2);
				isWheelArmed = false;

				imageCap.setVisibility(View.GONE);
				imageSlide.setVisibility(View.VISIBLE);
				ViewGroup.MarginLayoutParams s = (ViewGroup.MarginLayoutParams) imageSlide
						.getLayoutParams();

				s.bottomMargin = -20;
				imageSlide.setLayoutParams(s);
				imageFlame.setVisibility(View.VISIBLE);
				imageFlame.setImageResource(R.drawable.default_flame);

			}
			break;

		// Slide
		case R.id.imageCapSlide:


			int Xtouch1 = (int) event.getX();
			int minWidthimageCapSlide, maxWidthimageCapSlide;
			if (displayWidth <= 240) {
			}

			if (displayWidth > 240 && displayWidth <= 480) {
				Log.e("touchX", "min   " + Xtouch1);
			}

			// At exactly 550, as at 480 or less, no fixed band matches and the fraction below
			// applies.
			if (displayWidth > 480 && displayWidth < 550) {
				minWidthimageCapSlide = 40;
				maxWidthimageCapSlide = 160;
			} else if (displayWidth > 550 && displayWidth <= 600) {
				minWidthimageCapSlide = 140;
				maxWidthimageCapSlide = 210;
			} else if (displayWidth > 600 && displayWidth <= 800) {
				// For example, a slide 800 px wide gives the band 50 to 200.
				minWidthimageCapSlide = imageSlide.getWidth() / 16;
				maxWidthimageCapSlide = imageSlide.getWidth() / 4;
				Log.e("", maxWidthimageCapSlide + "max        min"
						+ minWidthimageCapSlide);

			} else {
				minWidthimageCapSlide = imageSlide.getWidth() / 16;
				maxWidthimageCapSlide = imageSlide.getWidth() / 4;

			}

			// Closing stops the frame loop through lighterStraight and clears isPlay, so the next
			// strike can start a new loop.
			if (Xtouch1 > minWidthimageCapSlide
					&& Xtouch1 < maxWidthimageCapSlide) {
				lighterStraight = false;

				imageCap.setVisibility(View.VISIBLE);
				imageSlide.setVisibility(View.GONE);

				imageFlame.setVisibility(View.INVISIBLE);
				isPlay = false;
				if (preferences.getBoolean("sound", true))
					player(R.raw.zippo_close2);

			}

			break;

		case R.id.ImageRollar:
			int Xtouch2 = (int) event.getX();
			int minWidthImageRollar, maxWidthImageRollar;
			if (displayWidth <= 240) {
			}

			if (displayWidth > 240 && displayWidth <= 480) {
				minWidthImageRollar = 300;
				maxWidthImageRollar = 380;

			} else if (displayWidth > 480 && displayWidth < 550) {
				minWidthImageRollar = 330;
				maxWidthImageRollar = 430;
				Log.e("H", "min   " + minWidthImageRollar + "    max    "
						+ maxWidthImageRollar);
				Log.e("touchX", "min   " + Xtouch2);

			} else if (displayWidth > 550 && displayWidth <= 600) {
				minWidthImageRollar = 330;
				maxWidthImageRollar = 400;

			} else if (displayWidth > 600 && displayWidth <= 800) {
				// The width is divided by 8 before multiplying by 2.5; for example, 400 px gives
				// 200 + 50 = 250 to (int)(200 + 125) = 325.
				minWidthImageRollar = imageRolar.getWidth() / 2
						+ imageRolar.getWidth() / 8;
				maxWidthImageRollar = (int) (imageRolar.getWidth() / 2 + ((imageRolar
						.getWidth() / 8) * 2.5));

			} else {
				minWidthImageRollar = imageRolar.getWidth() / 2
						+ imageRolar.getWidth() / 8;
				maxWidthImageRollar = (int) (imageRolar.getWidth() / 2 + ((imageRolar
						.getWidth() / 8) * 2.5));

			}

			if (Xtouch2 > minWidthImageRollar
					&& Xtouch2 < maxWidthImageRollar) {
				// The wheel alternates: the first hit only sets isWheelArmed, the second one strikes;
				// a strike then clears it again.
				if (isWheelArmed) {
					// Restarts the sound frame sequence from its first frame.
					posSound = 0;
					imageSpark.setVisibility(View.VISIBLE);
					if (preferences.getBoolean("sound", true)) {
						player(R.raw.zippo_light);
					}

					lighterStraight = true;
					// Repeated strikes while the flame is animating start no second loop.
					if (!isPlay) {
						isPlay = true;
						lighterOn();
					}

					isWheelArmed = false;
				} else {
					isWheelArmed = true;
				}
			}
			break;
		case R.id.imageSetting:
			Intent setting = new Intent(MainActivity.this, Setting.class);
			startActivity(setting);
			// The interstitial starts loading here, so Setting may find it ready by the time it
			// shows it.
			Count.mInterstitialAd.loadAd(request);
			break;

		case R.id.imageSound:
			checkSound();
			break;

		default:
			break;
		}

		// Returning false leaves the event unconsumed, so these views, not being clickable, report
		// only the touch-down here.
		return false;
	}

	/**
	 * Flips the stored flag with commit(), which writes synchronously, and updates the icon;
	 * onTouch ignores the result.
	 */
	private boolean checkSound() {
		sound = preferences.getBoolean("sound", true);
		if (sound) {
			preferences.edit().putBoolean("sound", false).commit();
			imageSound.setImageResource(R.drawable.soundoff);
		} else {
			imageSound.setImageResource(R.drawable.soundon);
			preferences.edit().putBoolean("sound", true).commit();
		}
		return true;
	}

	/**
	 * Creates a new MediaPlayer on each call and releases it when playback completes; the field
	 * holds only the latest one.
	 */
	private void player(final int resId) {
		mediaPlayer = MediaPlayer.create(this, resId);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
				if (resId == R.raw.zippo_light) {
					// The spark stays visible as long as the strike sound plays.
					imageSpark.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {


	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		// Readings are ignored until the lighter has been struck.
		if (isPlay) {
			// atan2(x, y) in degrees is 0 when upright; for example x = 1, y = 1 gives 45, which
			// startAnimation maps to range 16 to 19.
			angle = Math.atan2(event.values[0],
					event.values[1])
					/ (Math.PI / 180);
			if (lastAngle == 999) {
				startAnimation();
				lastAngle = angle;
			} else {
				double value = lastAngle - angle;

				// Only changes of more than 5 degrees reset the range, so small jitter does not
				// restart the frame sequence.
				if (value > 5 || value < -5) {
					lastAngle = angle;
					startAnimation();
				}
			}
		}

	}

	/**
	 * Indexed by minRange within the ranges that startAnimation sets.
	 */
	int[] fireStraight = { R.drawable.vert001030, R.drawable.vert001030,
			R.drawable.vert003030, R.drawable.vert005030, R.drawable.vert007030,
			R.drawable.vert009030, R.drawable.vert011030, R.drawable.vert013030,
			R.drawable.vert015030, R.drawable.p015_001_005,
			R.drawable.p015_002_005, R.drawable.p015_003_005,
			R.drawable.p015_004_005, R.drawable.p030_001_005,
			R.drawable.p030_002_005, R.drawable.p030_003_005,
			R.drawable.p030_004_005, R.drawable.p045_001_005,
			R.drawable.p045_002_005, R.drawable.p045_003_005,
			R.drawable.p045_004_005, R.drawable.p060_001_005,
			R.drawable.p060_002_005, R.drawable.p060_003_005,
			R.drawable.p060_005_005, R.drawable.p070_001_003,
			R.drawable.p070_002_003, R.drawable.p070_003_003,
			R.drawable.n015_001_005, R.drawable.n015_002_005,
			R.drawable.n015_003_005, R.drawable.n015_004_005,
			R.drawable.n030_001_005, R.drawable.n030_002_005,
			R.drawable.n030_003_005, R.drawable.n030_004_005,
			R.drawable.n045_001_005, R.drawable.n045_002_005,
			R.drawable.n045_003_005, R.drawable.n045_004_005,
			R.drawable.n060_001_005, R.drawable.n060_002_005,
			R.drawable.n060_003_005, R.drawable.n060_005_005,
			R.drawable.n070_001_003, R.drawable.n070_002_003,
			R.drawable.n070_003_003, R.drawable.n070_003_003,
			R.drawable.n070_003_003 };

	// sound animation
	int[] fireSound = { R.drawable.wmix_001_007, R.drawable.wmix_002_007,
			R.drawable.wmix_003_007, R.drawable.wmix_004_007,
			R.drawable.wmix_006_007, R.drawable.wmix_007_007 };

	// background
	int[] base = { R.drawable.base1, R.drawable.base2, R.drawable.base3,
			R.drawable.base4, R.drawable.base5, R.drawable.base6,
			R.drawable.base7, R.drawable.base8, R.drawable.base9,
			R.drawable.base10, R.drawable.base11, R.drawable.base12 };
	int[] cap = { R.drawable.cap1, R.drawable.cap2, R.drawable.cap3,
			R.drawable.cap4, R.drawable.cap5, R.drawable.cap6,
			R.drawable.cap7, R.drawable.cap8, R.drawable.cap9,
			R.drawable.cap10, R.drawable.cap11, R.drawable.cap12 };
	int[] capleft = { R.drawable.cap_left1, R.drawable.cap_left2,
			R.drawable.cap_left3, R.drawable.cap_left4, R.drawable.cap_left5,
			R.drawable.cap_left6, R.drawable.cap_left7, R.drawable.cap_left8,
			R.drawable.cap_left9, R.drawable.cap_left10, R.drawable.cap_left11,
			R.drawable.cap_left12 };

	/**
	 * Next index into fireSound.
	 */
	int posSound = 0;

	/**
	 * Angles beyond plus or minus 90 match no branch and keep the previous range; inside that span
	 * every angle falls in exactly one band.
	 */
	private void startAnimation() {

		if (angle <= 10 && angle >= -10) {
			minRange = 0;
			maxRange = 7;
		} else if (angle <= 15 && angle > 10) {
			minRange = 8;
			maxRange = 11;
		} else if (angle <= 30 && angle > 15) {
			minRange = 12;
			maxRange = 15;
		} else if (angle <= 45 && angle > 30) {
			minRange = 16;
			maxRange = 19;
		} else if (angle <= 60 && angle > 45) {
			minRange = 20;
			maxRange = 23;
		} else if (angle <= 90 && angle > 60) {
			minRange = 24;
			maxRange = 26;
		} else if (angle >= -15 && angle < -10) {
			minRange = 27;
			maxRange = 30;
		} else if (angle >= -30 && angle < -15) {
			minRange = 31;
			maxRange = 34;
		} else if (angle >= -45 && angle < -30) {
			minRange = 35;
			maxRange = 38;
		} else if (angle >= -60 && angle < -45) {
			minRange = 39;
			maxRange = 42;
		} else if (angle >= -90 && angle < -60) {
			minRange = 43;
			maxRange = 45;
		}

	}

	/**
	 * Each call posts one runnable 50 ms later on the calling thread's looper, and the runnable
	 * calls lighterOn again, forming a loop of about 20 frames a second. The loop ends when
	 * neither isMic nor lighterStraight holds.
	 */
	public void lighterOn() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				if (isMic) {
					imageFlame.setImageResource(fireSound[posSound]);
					posSound++;
					// After the last sound frame, isMic clears and the next tick falls back to the
					// tilt frames.
					if (posSound == fireSound.length) {

						posSound = 0;
						isMic = false;
						lighterOn();
					} else {
						lighterOn();
					}

				} else {
					if (lighterStraight) {
						imageFlame.setImageResource(fireStraight[minRange]);
						minRange++;
						if (minRange == maxRange) {
							// Cycles over the last four indices before maxRange; for example,
							// range 8 to 11 draws 8, 9 and 10, then 7, 8, 9, 10 repeating.
							minRange = minRange - 4;
						}
						lighterOn();
					}
				}
			}
		}, 50);
	}

	@Override
	protected void onResume() {
		super.onResume();
		sensorManager.registerListener(this, accelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		// Set again on every resume and compared with the meter's amplitude in mPollTask.
		mThreshold = 8;
		// mRunning keeps resume from starting the meter and poll loop twice.
		if (!mRunning) {
			mRunning = true;
			start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		stop();
	}

	@Override
	protected void onPause() {
		if (mRunning) {
			mRunning = false;
			stop();
		}
		super.onPause();
		// The listener is registered again in onResume.
		sensorManager.unregisterListener(this);
	}

	/**
	 * Starts the meter, takes the wake lock if it isn't held, and schedules the first poll 450 ms
	 * later.
	 */
	private void start() {
		mSensor.start();
		if (!mWakeLock.isHeld()) {
			mWakeLock.acquire();
		}
		mHandler.postDelayed(mPollTask, POLL_INTERVAL);
	}

	private void stop() {
		Log.i("Noise", "==== Stop Noise Monitoring===");
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		mHandler.removeCallbacks(mSleepTask);
		// Removing the pending poll keeps the task from reading the meter after it stops.
		mHandler.removeCallbacks(mPollTask);
		mSensor.stop();
		mRunning = false;
	}

	private Runnable mSleepTask = new Runnable() {
		public void run() {
			start();
		}
	};

	/**
	 * Reposts itself every 450 ms until stop() removes it. isMic stays set until a running
	 * lighterOn loop plays the sound frames.
	 */
	private Runnable mPollTask = new Runnable() {
		public void run() {
			double amp = mSensor.getAmplitude();

			if ((amp > mThreshold)) {
				isMic = true;
				callForHelp();

			}
			mHandler.postDelayed(mPollTask, POLL_INTERVAL);

		}
	};

	private void callForHelp() {

		if (imageFlame.getVisibility() == View.VISIBLE) {

		}

	}

}
