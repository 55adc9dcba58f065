/*
 * Holds a click counter and an interstitial ad that both activities share.
 */
package com.WeldaRio.zippolighter;

import com.google.android.gms.ads.InterstitialAd;

public class Count {

	static int adCount = 0;
	static InterstitialAd mInterstitialAd;

}
