package com.obdavex.games.constructo.interfaces;

/**
 * Interface para identificar los elementos que se suscriben a un evento demarcado por un <br>
 * Handler
 */
public interface Callbackable {

    /**
     * Callback para ser invocado tras el procesamiento de un handler y ser alertado sobre los datos
     * intercambiados
     * 
     * @param obj
     *            Datos originados o a completar por el ejecutor del handler
     */
    public void callback(Object obj);
}
