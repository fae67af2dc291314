package com.obdavex.games.constructo.utils;

/**
 * Callback for EventChannelManager subscribers.
 */
public interface Notifiable {
	
	/**
	 * Se ejecuta si se lanzo este evento
	 * 
	 * @param system
	 * @param object
	 */
	public boolean  notify(int system, Object object);

}
