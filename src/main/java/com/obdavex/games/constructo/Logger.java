package com.obdavex.games.constructo;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Clase para el tratamiento de errores y logs.
 * 
 * 
 */
public class Logger {

	/** Etiqueta por defecto del tag. */
	private static final String DEFAULT = "Obdavex";

	/** Etiqueta del log. */
	private String TAG = DEFAULT;

	/** Mapa para los loggers. */
	private static Map<String, Logger> loggers = new HashMap<String, Logger>();

	/**
	 * Constructor de la clase.
	 * 
	 * @param tag
	 *            el de la clase asociada.
	 */
	public Logger(String tag) {
		// A null tag falls back to the default tag so Log calls always get a non-null tag.
		this.TAG = (tag == null ? DEFAULT : tag);
	}

	/**
	 * Método que devuelve el gestor para el TAG pasado, en caso de no existir crea el gestor y lo devuelve.
	 * 
	 * @param tag
	 *            el TAG asociado.
	 * @return gestor para el TAG.
	 */
	public static Logger instance(String tag) {
		// Null is mapped to the default before lookup, so it shares the logger of the default tag.
		if (tag == null) {
			tag = DEFAULT;
		}
		// Loggers are cached per tag; the map is not synchronized, so calls are expected from one
		// thread.
		Logger l = loggers.get(tag);
		if (l == null) {
			l = new Logger(tag);
			loggers.put(tag, l);
		}
		return l;
	}

	/**
	 * Notificación de un error con mensaje y un throwable.
	 * 
	 * @param msg
	 *            el mensaje asociado.
	 * @param t
	 *            el throwable asociado.
	 */
	public void error(String msg, Throwable t) {
		Log.e(TAG, msg, t);
		sendError(msg, t);
	}

	/**
	 * Notificación de un error con el mensaje.
	 * 
	 * @param msg
	 *            el mensaje asociado.
	 */
	public void error(String msg) {
		Log.e(TAG, msg);
		sendError(msg, null);
	}
	
	/**
	 * Notificación de un mensaje de debug.
	 * 
	 * @param msg
	 *            el mensaje asociado.
	 */
	public void debug(String msg) {
		// Debug output is written at error level, so it appears even when lower levels are
		// filtered.
		Log.e(TAG, msg);
	}

	/**
	 * Método reservado para el tratamiento adicional de errores; actualmente no hace nada.
	 * 
	 * @param msg
	 *            el mensaje asociado.
	 * @param t
	 *            la traza.
	 */
	private void sendError(String msg, Throwable t) {
		// TODO Añadir toda la lógica de tratamiento de errores/logs.
	}
}
