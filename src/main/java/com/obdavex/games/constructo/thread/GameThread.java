package com.obdavex.games.constructo.thread;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

import com.obdavex.games.constructo.interfaces.Drawable;
import com.obdavex.games.constructo.interfaces.Updateable;

/**
 * Clase hilo para el control de las actualizaciones y repintado del panel grafico
 */
public class GameThread extends Thread {

    
    private SurfaceHolder sh;
    private Updateable controller;
    private Drawable view;
    private volatile boolean threadRun = false;

    /**
     * Constructora
     * 
     * @param sh
     *            Manager del canvas pintable
     * @param controller
     *            Controlador a actualizar en cada ciclo
     * @param view
     *            Vista a repintar a actualizar en cada ciclo
     */
    public GameThread(SurfaceHolder sh, Updateable controller, Drawable view) {
        this.controller = controller;
        this.view = view;
        this.sh = sh;
        threadRun = false;
    }

    /**
     * Indica al ejecutor que deje de procesar
     */
    public void finish() {
        threadRun = false;
    }

    @Override
    public void run() {
        threadRun = true;
        Canvas canvas;
        // Starting 1 ns back keeps the first delta from being exactly zero.
        long lastTime = System.nanoTime() - 1;
        long actualTime = 0;
        float deltaTime = 0;
        boolean created = false;
        while (threadRun) {
            canvas = null;
            actualTime = System.nanoTime();
            // Nanoseconds converted to seconds, the multiplier passed to update.
            deltaTime = (actualTime - lastTime) / 1000000000.0f;
            lastTime = actualTime;
            // Updates use a delta of 0 until a canvas has been drawn once, and also if the clock
            // goes backwards.
            if(!created || deltaTime < 0){
                deltaTime = 0;
            }
            controller.update(deltaTime);
            try {
                canvas = sh.lockCanvas(null);
                // Drawing holds this thread's monitor, so other code can lock it to hold off
                // drawing.
                synchronized (this) {
                    if (canvas != null) {
                        created = true;
                        view.draw(canvas);
                    }
                }
            } finally {
                // The canvas is posted in finally, so a failing draw still releases the surface.
                if (canvas != null) {
                    sh.unlockCanvasAndPost(canvas);
                }
            }
        }
        threadRun = false;
    }
}
