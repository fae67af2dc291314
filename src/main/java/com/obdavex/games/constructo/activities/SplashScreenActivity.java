/*
 * Shows a two-image splash sequence, then opens MainActivity. Chained timers run the steps: after
 * splashDelay1 the first image fades in; splashDelay2 later the second fades in while the first
 * fades out; splashDelay3 after that MainActivity starts and the splash finishes. Timer tasks run
 * off the UI thread, so each view change is posted through runOnUiThread. With these values
 * MainActivity starts about 500 + 1500 + 2000 = 4000 ms after onCreate.
 */
package com.obdavex.games.constructo.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.obdavex.games.constructo.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The property-animation calls need API 11 or newer and are reached only when SDK_INT is at least
 * 11.
 */
@SuppressLint("NewApi")
public class SplashScreenActivity extends Activity {

	private long splashDelay1 = 500;
	private long splashDelay2 = 1500;
	private long splashDelay3 = 2000;

	/**
	 * When true, onCreate forwards straight to MainActivity without any animation.
	 */
	private boolean skip = false;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		activity = this;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		final ImageView image = (ImageView) findViewById(R.id.imageSplash);
		final ImageView image2 = (ImageView) findViewById(R.id.imageSplash2);

		// Both images start hidden so that each can be faded in from nothing.
		image.setVisibility(View.GONE);
		image2.setVisibility(View.GONE);

		if (skip) {
			Intent mainIntent = new Intent().setClass(this, MainActivity.class);
			startActivity(mainIntent);
			finish();
		} else {

			//Efecto fade in
			Timer timer = new Timer();
			timer.schedule(
					new TimerTask() {
						@Override
						public void run() {

							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {

									image.setVisibility(View.VISIBLE);

									// Below API 11 an AlphaAnimation with fillAfter keeps the
									// image opaque after it ends; newer versions set alpha to 0
									// and animate the view property up to 1.
									if (Build.VERSION.SDK_INT < 11) {
										AlphaAnimation animation = new AlphaAnimation(
												0F, 1F);
										animation.setDuration(500);
										animation.setFillAfter(true);
										image.startAnimation(animation);
									} else {
										image.setAlpha(0f);
										image.animate().alpha(1f)
												.setDuration(500)
												.setListener(null);
									}
								}
							});

							// Scheduled from inside the first task, so this delay counts from when
							// step one fired, not from onCreate.
							Timer timer2 = new Timer();
							timer2.schedule(
									new TimerTask() {
										@Override
										public void run() {

											activity.runOnUiThread(new Runnable() {
												@Override
												public void run() {

													image2.setVisibility(View.VISIBLE);

													if (Build.VERSION.SDK_INT < 11) {

														AlphaAnimation animation2 = new AlphaAnimation(
																0F, 1F);
														animation2
																.setDuration(500);
														animation2
																.setFillAfter(true);
														image2.startAnimation(animation2);

														AlphaAnimation animation = new AlphaAnimation(
																1F, 0F);
														animation
																.setDuration(500);
														animation
																.setFillAfter(true);
														image.startAnimation(animation);

														// Once the fade-out ends the first image is set to
														// GONE, so it no longer takes layout space.
														animation
																.setAnimationListener(new Animation.AnimationListener() {
																	@Override
																	public void onAnimationStart(
																			Animation animation) {
																	}

																	@Override
																	public void onAnimationEnd(
																			Animation animation) {
																		image.setVisibility(View.GONE);
																	}

																	@Override
																	public void onAnimationRepeat(
																			Animation animation) {
																	}
																});

													} else {
														image2.setAlpha(0f);
														image2.animate()
																.alpha(1f)
																.setDuration(
																		500)
																.setListener(
																		null);

														image.animate()
																.alpha(0f)
																.setDuration(
																		500)
																.setListener(
																		new AnimatorListenerAdapter() {
																			@Override
																			public void onAnimationEnd(
																					Animator animation) {
																				image.setVisibility(View.GONE);
																			}
																		});
													}
												}
											});

											// Chained the same way: splashDelay3 counts from the
											// second step.
											Timer timer3 = new Timer();
											timer3.schedule(new TimerTask() {
												@Override
												public void run() {
													Intent mainIntent = new Intent()
															.setClass(
																	SplashScreenActivity.this,
																	MainActivity.class);
													// Finishing takes the splash off the back stack, so
													// back from MainActivity does not return to it.
													startActivity(mainIntent);
													finish();
													timer3.cancel();
												}
											}, splashDelay3);

											// Each Timer runs one task. Cancelling it from inside
											// that task ends its thread, and the next step is
											// unaffected because it has its own Timer.
											timer2.cancel();
										}
									}, splashDelay2);
							timer.cancel();
						}

					}, splashDelay1);

		}
	}
}
