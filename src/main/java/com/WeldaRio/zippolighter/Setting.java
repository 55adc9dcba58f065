/*
 * Lets the user pick one of twelve lighter designs, stores its 0-based index under
 * "backgroundSelected" for MainActivity.onStart to read, and closes. Each click raises the shared
 * Count.adCount, and on every second click it schedules the shared interstitial to show one second
 * later, or a toast if it isn't loaded. A banner ad loads when the screen is created.
 */
package com.WeldaRio.zippolighter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class Setting extends Activity implements View.OnClickListener {


	private AdView adView;
	AdRequest adRequest;

	ImageView imageView1, imageView2, imageView3, imageView4, imageView5,
			imageView6, imageView7, imageView8, imageView9, imageView10,
			imageView11, imageView12;

	
	SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

	

		preferences = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());

		imageView1 = findViewById(R.id.imageZippo1);
		imageView2 = findViewById(R.id.imageZippo2);
		imageView3 = findViewById(R.id.imageZippo3);
		imageView4= findViewById(R.id.imageZippo4);
		imageView5 = findViewById(R.id.imageZippo5);
		imageView6= findViewById(R.id.imageZippo6);
		imageView7 = findViewById(R.id.imageZippo7);
		imageView8 = findViewById(R.id.imageZippo8);
		imageView9= findViewById(R.id.imageZippo9);
		imageView10 = findViewById(R.id.imageZippo10);
		imageView11 = findViewById(R.id.imageZippo11);
		imageView12 = findViewById(R.id.imageZippo12);

		adView = findViewById(R.id.adView);
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		
        
	}
	

	@Override
	public void onClick(View v) {
		
		
		Count.adCount++;
		// The counter is static, so it carries across Setting instances; the first click gives 1
		// and shows nothing, and the second gives 2 and schedules the ad.
		if (Count.adCount % 2 == 0) {
   		 Handler handler = new Handler();  
   		 // Posted before finish(), so the runnable still runs after this activity has begun
   		 // finishing.
   		 handler.postDelayed(new Runnable() {  
   		   public void run() {  
   			  
   			  showInterstitial();
   		   }  
   		 }, 1000);
		}
		switch (v.getId()) {
		case R.id.imageZippo1:
			// commit() writes synchronously, so the index is stored before MainActivity's onStart
			// reads it.
			preferences.edit().putInt("backgroundSelected", 0).commit();
			break;

		case R.id.imageZippo2:
			preferences.edit().putInt("backgroundSelected", 1).commit();
			break;

		case R.id.imageZippo3:
			preferences.edit().putInt("backgroundSelected", 2).commit();
			break;

		case R.id.imageZippo4:
			preferences.edit().putInt("backgroundSelected", 3).commit();
			break;

		case R.id.imageZippo5:
			preferences.edit().putInt("backgroundSelected", 4).commit();
			break;

		case R.id.imageZippo6:
			preferences.edit().putInt("backgroundSelected", 5).commit();
			break;

		case R.id.imageZippo7:
			preferences.edit().putInt("backgroundSelected", 6).commit();
			break;

		case R.id.imageZippo8:
			preferences.edit().putInt("backgroundSelected", 7).commit();
			break;

		case R.id.imageZippo9:
			preferences.edit().putInt("backgroundSelected", 8).commit();
			break;

		case R.id.imageZippo10:
			preferences.edit().putInt("backgroundSelected", 9).commit();
			break;

		case R.id.imageZippo11:
			preferences.edit().putInt("backgroundSelected", 10).commit();
			break;

		case R.id.imageZippo12:
			preferences.edit().putInt("backgroundSelected", 11).commit();
			break;

		default:
			// Other views store nothing but still close the screen.
			break;
		}
		finish();
	}
     
     private void showInterstitial() {
 		// Show the ad if it's ready. Otherwise toast.
 		if (Count.mInterstitialAd != null && Count.mInterstitialAd.isLoaded()) {
 			Count.mInterstitialAd.show();
 		} else {
 			Toast.makeText(this, "Ad did not load", Toast.LENGTH_SHORT).show();
 		}
 	}


}
