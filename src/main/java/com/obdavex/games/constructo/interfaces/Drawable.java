package com.obdavex.games.constructo.interfaces;

import android.graphics.Canvas;

/**
 * Interface que indica el poder de dibujar un elemento en el canvas
 */
public interface Drawable {
    /**
     * Metodo para dibujar en el canvas la imagen actual del elemento
     * 
     * @param canvas
     *            @see Canvas
     */
    public void draw(Canvas canvas);
}
