/*
 * Runs up to five Animatable stages one after another, from slot 0 upward. Slots 0 and 2 hold
 * timed waits and slots 1 and 3 hold moves; an empty slot ends the chain. The position of the most
 * recent move stage is kept so callers can read it after the chain has finished.
 */
package com.obdavex.games.constructo.graphics;

import com.obdavex.games.constructo.interfaces.Animatable;

public class PointAnimation implements Animatable {

	Animatable[] animationArray = new Animatable[5];

	int player = 0;

	int indexArray = 0;

	/**
	 * -1 means idle; init() starts the chain at slot 0.
	 */
	int indexAnimation = -1;

	ScalePoint position = null;

	public PointAnimation() {
		animationArray[0] = new AnimationTime();
		animationArray[1] = new AnimationPosition();
		animationArray[2] = new AnimationTime();
		animationArray[3] = new AnimationPosition();
		animationArray[4] = null;
	}

	public int getPlayer() {
		return player;
	}

	public void setPlayer(int player) {
		this.player = player;
	}

	public void init() {
		this.indexAnimation = 0;
	}

	/**
	 * index must name a slot holding an AnimationPosition (1 or 3 by default), or the cast fails.
	 */
	public void setAnimationPosition(int index, int x, int y, float scale,
			int x2, int y2, float scale2, float time) {
		AnimationPosition animation = (AnimationPosition) animationArray[index];
		animation.setPosition(x, y);
		animation.setScale(scale);
		animation.initializeAnimation(x2, y2, scale2, time);
	}

	public void setAnimationTime(int index, float time) {

		AnimationTime animation = (AnimationTime) animationArray[index];
		animation.setTime(time);
	}

	/**
	 * Writes slots from 0 upward, replacing the preset stages in order.
	 */
	public void addAnimation(Animatable animatable) {
		animationArray[indexArray] = animatable;
		indexArray++;
	}

	@Override
	public boolean update(float deltaTime) {
		boolean result = false;
		if (indexAnimation == -1) {
			result = false;
		} else {
			Animatable animation = animationArray[indexAnimation];
			if (animation != null) {
				animation.update(deltaTime);
				if (animation instanceof AnimationPosition) {
					this.position = ((AnimationPosition) animation)
							.getPosicion();
				}
				// A stage that reports inactive after its update hands over to the next slot on
				// the following call.
				if (!animation.isActive()) {
					indexAnimation++;
				}
			}
			result = isActive();
		}
		return result;
	}

	@Override
	public boolean isActive() {
		boolean result = false;
		// Reaching an empty or inactive slot resets the chain to idle, so later updates return
		// false at once.
		if (indexAnimation != -1) {
			Animatable animation = animationArray[indexAnimation];
			if (animation != null && animation.isActive()) {
				result = true;
			} else {
				indexAnimation = -1;
			}
		}
		return result;
	}

	public ScalePoint getPosition() {
		return position;
	}
}
