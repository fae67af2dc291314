/*
 * Counts a float down by each frame's delta and reports active while it stays above zero, giving a
 * timed pause.
 */
package com.obdavex.games.constructo.graphics;

import com.obdavex.games.constructo.interfaces.Animatable;

public class AnimationTime implements Animatable {
	float time;

	public AnimationTime() {
	}
	
	public void setTime(float t) {
		time=t;
	}

	@Override
	public boolean update(float dt) {
		time-=dt;
		return isActive();
	}

	@Override
	public boolean isActive() {
		return time>0;
	}
}
