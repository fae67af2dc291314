/*
 * Position and scale factor read from animations for drawing.
 */
package com.obdavex.games.constructo.graphics;

public class ScalePoint {

	public float x;

	public float y;

	public float scale;
}
