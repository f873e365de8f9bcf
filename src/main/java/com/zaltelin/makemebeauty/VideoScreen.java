/*
 * Builds one rewarded-video ad, listens for its completion, and shows it from the load callback as
 * soon as it arrives. Only onVideoCompleted sets a result; every other way out leaves the
 * activity's default cancelled result.
 */
package com.zaltelin.makemebeauty;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

/**
 * Plays a rewarded video for a locked frame. Only a video played to its end returns RESULT_OK,
 * which unlocks the frame; when no video comes, it says so and returns without it.
 */
public class VideoScreen extends Activity implements VideoListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Final so the anonymous load listener can show the same object that loaded.
		final StartAppAd rewardedVideo = new StartAppAd(this);
		rewardedVideo.setVideoListener(this);
		rewardedVideo.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {
				rewardedVideo.showAd();
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				Toast.makeText(getApplicationContext(), R.string.no_video, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	@Override
	public void onVideoCompleted() {
		setResult(RESULT_OK);
		finish();
	}
}
