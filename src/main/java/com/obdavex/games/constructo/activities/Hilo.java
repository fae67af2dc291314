/*
 * Background thread that logs queued messages. setMessage adds a message to the list under this
 * object's lock and calls notify. run, holding the same lock, logs each message with a rising
 * counter, clears the list and waits for the next notify.
 */
package com.obdavex.games.constructo.activities;

import com.obdavex.games.constructo.Core;

import java.util.ArrayList;
import java.util.List;

public class Hilo extends Thread {
	private int contador = 0;
	private List<String> messages = new ArrayList<String>();

	public Hilo() {
	}

	@Override
	public void run() {
		while (true) {
			synchronized (this) {
				for (final String msg : this.messages) {
					Core.logger.debug("[" + (contador++) + "] -> onHandleIntent: " + msg);
				}
				this.messages.clear();
				try {
					// El hilo también se duerme.
					wait();
				} catch (InterruptedException e) {
					Core.logger.error("Error al despertar del hilo", e);
				}
			}
		}
	}

	public void setMessage(String msg) {
		synchronized (this) {
			this.messages.add(msg);
			notify();
		}
	}
}
