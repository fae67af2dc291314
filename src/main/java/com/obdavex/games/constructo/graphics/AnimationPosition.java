package com.obdavex.games.constructo.graphics;

import com.obdavex.games.constructo.interfaces.Animatable;

/**
 * Moves a position and scale from their current values to final values at constant speed, after an
 * optional delay; each axis stops on its own.
 */
public class AnimationPosition implements Animatable {
	// Estas variables booleanas, controlan si se hace o no este tipo de
	// movimiento
	boolean animX = false;
	boolean animY = false;
	boolean animScale = false;

	float delayTime = 0;

	// Aqui se guardan los valores globales para una animación, en este caso es
	// inciar un movimiento
	// con velocidad constante, pero se podría implementar cualquier tipo de
	// animación con valores mas
	// complejos
	ScalePoint posInicial = new ScalePoint();
	ScalePoint posFinal = new ScalePoint();
	ScalePoint velocidad = new ScalePoint();
	ScalePoint posActual = new ScalePoint();

	public AnimationPosition() {
		animX = false;
		animY = false;
		animScale = false;
	}

	// Simplemente establecemos la posicion actual de esta animación, pero no es
	// lo mejor inicializarlos aquí, sino en initializeAnimation
	public void setPosition(int x, int y) {
		posActual.x = x;
		posActual.y = y;
	}

	public void setScale(float scale) {
		posActual.scale = scale;
	}

	@Override
	// El primer valor (dt), es el delta (que no es mas que el tiempo que hay desde la ultima vez
	// que se llamo, y esto es entre fotograma y fotograma.
	public boolean update(float dt) {
		// La variable, es un flag útil para saber si se ha terminado ya la
		// animación, me ahorra comprobar variable por variable si se sigue
		// utilizando
		// Vamos a suponer que si al entrar el método es verdadero, al salir va a seguir siendo verdadero
		boolean stillActive=true;
		
		// Logica para esperar antes de lanzar la animación, y a la vez controlar el delta lineal
		if (delayTime>0) {
			delayTime-=dt;
			if (delayTime>0) return true;
			// The time left over past the delay is used for this frame's movement. Example: delay
			// 0.05, dt 0.2 gives delayTime -0.15, so 0.15 is applied.
			dt=delayTime*-1;
		}

		// De un paso, calculamos la posición con lo delta, y miramos ver si el
		// movimiento final será superior al logico, si es asi, le asignamos el
		// valor final y colocamos el flag a false para que no se vuelva a
		// calcular
		// Math.max, controla una cosa supongo yo, es para evitar un error de
		// cálculo de la magnitud del vector y repeler si afecta o no
		if (animX) {
			// Velocity is stored as start minus end per second, so the step is subtracted to move
			// toward the end.
			float dX = velocidad.x * dt;
			posActual.x -= dX;
			// Snaps to the end when within 1 pixel or within two steps, so a large dt cannot
			// overshoot and leave the axis oscillating forever.
			if (Math.abs(posActual.x - posFinal.x) < Math.max(1, Math.abs(dX * 2))) {
				posActual.x = posFinal.x;
				animX = false;
			}
		}

		if (animY) {
			float dY = velocidad.y * dt;
			posActual.y -= dY;
			if (Math.abs(posActual.y - posFinal.y) < Math.max(1, Math.abs(dY * 2))) {
				posActual.y = posFinal.y;
				animY = false;
			}
		}

		if (animScale) {
			float dScale = velocidad.scale * dt;
			posActual.scale -= dScale;
			// Scale uses a 0.01 threshold instead of 1, since scale values are small.
			if (Math.abs(posActual.scale - posFinal.scale) < Math.max(0.01f, Math.abs(dScale * 2))) {
				posActual.scale = posFinal.scale;
				animScale = false;
			}
		}

		// Si todas las variables están false, se ha terminado la animación, con
		// lo que para evitar un calculo innecesario mando un false, sino que
		// continue calculandose, su valor por defecto es true, criterio mío
		if (!animY && !animX && !animScale) stillActive=false;

		return stillActive;
	}

	@Override
	public boolean isActive() {
		return (animY || animX || animScale);
	}

	public void cancel() {
		animY = false;
		animX = false;
		animScale = false;
	}

	public float getScale() {
		return posActual.scale;
	}

	public ScalePoint getPosicion() {
		return posActual;
	}

	public void initializeAnimation(float finalX, float finalY, float finalScale, float tiempo) {
		posFinal.x = finalX;
		posFinal.y = finalY;
		posFinal.scale = finalScale;

		// tiempo must be non-zero or the velocity becomes infinite or NaN. Example: x from 100 to
		// 40 in 2 s gives velocity 30, subtracted each second.
		velocidad.x = (posActual.x - finalX) / (tiempo);
		velocidad.y = (posActual.y - finalY) / (tiempo);
		velocidad.scale = (posActual.scale - finalScale) / (tiempo);
		animX = true;
		animY = true;
		animScale = true;
	}

	public float getEndScale() {
		return posFinal.scale;
	}

	public void setDelay(float delayTime) {
		this.delayTime=delayTime;
		
	}
}
