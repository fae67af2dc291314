package com.obdavex.games.constructo.interfaces;

/**
 * Indica que un elemento puede ser actualizado para gestionar sus animaciones, almacenar los <br>
 * datos del mismo, etc
 */
public interface Animatable extends Updateable {

    /**
     * Indica que el elemento esta en proceso de animacion
     * 
     * @return
     *              verdadero si la actualizacion aun requiere mas ejecuciones y falso en otro caso
     */
    public boolean isActive();
}
