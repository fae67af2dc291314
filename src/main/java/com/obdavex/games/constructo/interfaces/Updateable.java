package com.obdavex.games.constructo.interfaces;

/**
 * Interface para identificar los elementos que mantienen un cierto grado de permanencia dentro del <br>
 * juego y cuyo estado debe ser controlado de forma periodica, almacenando datos, animando el mismo,<br>
 * etc...
 */
public interface Updateable {
    /**
     * Actualiza el elemento para gestionar sus animaciones, almacenar los datos del mismo, etc ...
     * 
     * @param mul
     *            Factor multiplicativo para normalizar el desplazamiento en funcion de los FPS
     * 
     * @return
     *          Devuelve si esta o no realizando operaciones
     */
    public boolean update(float mul);
}
