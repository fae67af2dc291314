package com.obdavex.games.constructo.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;

/**
 * Loads the game sounds into a SoundPool and plays them unless sound is turned off.
 */
public class SoundManager {

	/** Instancia unica. */
	private static SoundManager instance = null;

	/**
	 * Sample ids are static and set by the constructor, so they are meaningful only after an
	 * instance exists.
	 */
	public static int PIECE_SHORT;
	public static int PIECE;
	public static int POINT;
	public static int CLICK;

	private boolean             soundActivated = true;
	/**
	 * At most 5 sounds play at once.
	 */
	private SoundPool           soundPool      = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);

	/**
	 * Constructor de la clase
	 */
	public SoundManager(Context context) {
		// Loading is asynchronous; playing an id before it finishes loading may produce no sound.
		PIECE            = soundPool.load(context, R.raw.piece_1, 1);
		PIECE_SHORT      = soundPool.load(context, R.raw.piece_2, 1);
		POINT            = soundPool.load(context, R.raw.points, 1);
		CLICK            = soundPool.load(context, R.raw.click, 1);
	}

	/**
	 * Retorna la instancia unica, creandola si no existe.
	 * 
	 * @param context
	 * @return
	 */
	public static SoundManager instance(Context context) {
		if(instance == null) {
			instance = new SoundManager(context);
		}
		return instance;
	}

	/**
	 * Reproduce el sonido.
	 * 
	 * @param sound
	 */
	public void playSound(int sound) {
		if(soundActivated) {
			// Full volume on both channels, no loop, normal rate.
			soundPool.play(sound, 1, 1, 0, 0, 1);
		}
	}

	/**
	 * Cambia si se reproduce o no el sonido.
	 * 
	 * @param sound
	 */
	public void setSound(boolean sound) {
		// Changes only memory; unlike changeSound, nothing is persisted.
		this.soundActivated = sound;
	}

	/**
	 * Retorna si se reproduce el sonido.
	 */
	public boolean getSound() {
		return soundActivated;
	}

	/**
	 * Cambia si se reproduce o no el sonido.
	 */
	public boolean changeSound() {
		soundActivated = !soundActivated;
		// Persists "1" or "0"; requires Core.gameStorage to be set.
		Core.gameStorage.updateParameter(Constants.Key.SOUND,soundActivated ? "1" : "0");

		return soundActivated;
	}

}
