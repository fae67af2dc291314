/*
 * Runs once per application process and sets the default font that Calligraphy applies to the
 * views of activities whose context is wrapped with it.
 */
package com.obdavex.games.constructo.activities;

import android.app.Application;

import com.obdavex.games.constructo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class ConstructoApp extends Application {

	@Override
	public void onCreate() {
		super.onCreate();

		// Tipografía definida para toda la aplicación.
		CalligraphyConfig.initDefault("fonts/Orbitron-Regular.ttf", R.attr.fontPath);

	}
}
