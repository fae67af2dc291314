/*
 * Reschedules itself through Core.createBroadcast each time it receives a broadcast. A
 * boot-completed intent only schedules, with 0. Any other intent starts a worker thread that
 * initialises Core and passes a message to the shared Hilo instance, then schedules again with
 * temporizador (1000).
 */
package com.obdavex.games.constructo.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdavex.games.constructo.Core;

public class NotificationPasiveService extends BroadcastReceiver {

	private static Hilo instance = null;

	/**
	 * Creates and starts the single Hilo on first use. The method is synchronized, so concurrent
	 * callers share one instance.
	 */
	public static synchronized Hilo instance() {

		if (instance == null) {
			instance = new Hilo();
			instance.start();
		}
		return instance;
	}

	private int temporizador = 1000;

	@Override
	public void onReceive(Context context, Intent intent) {

		if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED))) {
			Core.createBroadcast(context, 0);
		} else {
			
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					ejecutarTarea(context);
				}
			});
			thread.start();
			Core.createBroadcast(context, temporizador);
		}
	}

	private void ejecutarTarea(Context context) {
		try {

			Core.init(context);
			instance();
			instance.setMessage("Mensaje del Core");
		} catch (Exception e) {
			if (Core.logger != null) {
				Core.logger.error("Error en la notificacion pasiva", e);
			}
		}
	}
}
