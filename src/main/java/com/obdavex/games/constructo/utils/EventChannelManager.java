package com.obdavex.games.constructo.utils;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The map is keyed by boxed channel ints; the lint hint about sparse arrays is suppressed on
 * purpose.
 */
@SuppressLint("UseSparseArrays")
public class EventChannelManager extends Handler {

	/** Un solo manager en todo momento */
	private static EventChannelManager instance = null;

	/** Lista de suscriptores */
	private Map<Integer,List<Notifiable>> suscriptorMap = new HashMap<Integer,List<Notifiable>>(); 

	private EventChannelManager() {
		super(Looper.getMainLooper());
	}

	/**
	 * Retorna el manager unico
	 * 
	 * @return
	 */
	public static EventChannelManager instance(){
		// Lazy creation without locking; the handler binds to the main looper, so the first caller
		// may be a thread without one, such as the alarm receiver's.
		if(instance == null){
			instance = new EventChannelManager();
		}
		return instance;
	}

	/**
	 * Lanza un evento en el canal indicado.
	 * 
	 * @param channel
	 * @param object
	 */
	public void fireEvent(int channel, Object object){
		// Delivery is asynchronous: subscribers run later in handleMessage on the handler's
		// thread, not inside this call.
		Message m = new Message();
		m.what = channel;
		m.obj = object;
		this.sendMessage(m);
	}

	/**
	 * Agrega un suscriptor.
	 * 
	 * @param system
	 * @param target
	 */
	public void addSuscriptor(int system, Notifiable target){
		// A target is stored at most once per channel; adding it again does nothing.
		List<Notifiable> list = suscriptorMap.get(system); 
		if(list == null){
			list = new ArrayList<Notifiable>();
			suscriptorMap.put(system, list);
		}
		if(!list.contains(target)){
			list.add(target);
		}
	}

	/**
	 * Remueve un suscriptor
	 * 
	 * @param system
	 * @param target
	 */
	public void removeSuscriptor(int system, Notifiable target){
		List<Notifiable> list = suscriptorMap.get(system); 
		if(list != null){
			list.remove(target);
		}
	}

	/**
	 * Notifica a los suscriptores del canal; se detiene cuando uno retorna false.
	 */
	@Override
	public void handleMessage(Message message) {
		int channel = message.what;
		Object object = message.obj;
		List<Notifiable> list = suscriptorMap.get(channel);

		if(list != null){
			// Subscribers run in registration order; one returning false stops delivery to those
			// after it.
			for(Notifiable call : list){
				boolean res = call.notify(channel, object);
				if(!res){
					break;
				}
			}
		}

	}

}
