/*
 * Turns raw Android touch callbacks into a small ring buffer of gesture events (tap, double tap,
 * drag and drop) that a caller polls. onTouch fills the slot at indexQueue while a gesture is in
 * progress. When the finger lifts, it closes that slot and advances to the next one. getEvents
 * walks the ring oldest first, copies every unconsumed slot into a reused output array and marks
 * it consumed. Both methods lock the same queueEvents array, so a slot is never read while it is
 * half written.
 */
package com.obdavex.games.constructo.utils;

import android.view.MotionEvent;
import android.view.View;

public class TouchHandler implements View.OnTouchListener {

	/**
	 * Position of the last ACTION_DOWN, used as the origin for the 20 pixel drag threshold.
	 */
	int x, y;

	/**
	 * Both limits are in milliseconds and are compared against differences of
	 * System.currentTimeMillis.
	 */
	long timeDoubleTouch = 500; // 0.5 segundos
	long timeDrag = 200; // 0.2 segundos
	long lastDown = 0;
	long lastUp = 0;

	int sizeQueue;
	/**
	 * queueEvents is the ring that onTouch writes to. returnEvents is a separate array that
	 * getEvents hands out and overwrites on every call, so callers must read it before polling
	 * again.
	 */
	TouchEvent[] queueEvents, returnEvents;
	/**
	 * indexQueue is the slot of the gesture being built. lastIndexQueue is the most recently
	 * closed slot, which the double tap check reads.
	 */
	int indexQueue;
	int lastIndexQueue;

	public enum TouchType {
		NONE, TOUCH, DOUBLE_TOUCH, DRAG, DROP
	}

	public class TouchEvent {
		public int x, y, dragX1, dragY1, dragX2, dragY2, dX, dY;
		public TouchType type;
		public long time;
		public boolean consumed;
		public boolean end;

		public TouchEvent() {
			clear();
		}
		public void clear() {
			this.type = TouchType.NONE;
			// A cleared slot counts as consumed, so getEvents skips it and onTouch may overwrite
			// it.
			this.consumed = true;
			this.end = true;
		}
		public void copy(TouchEvent e) {
			this.x = e.x;
			this.y = e.y;
			this.dragX1 = e.dragX1;
			this.dragY1 = e.dragY1;
			this.dragX2 = e.dragX2;
			this.dragY2 = e.dragY2;
			this.dX = e.dX;
			this.dY = e.dY;
			this.type = e.type;
			this.time = e.time;
			this.consumed = e.consumed;
			this.end = e.end;
		}
		public String toString() {
			String str = "";
			if (type == TouchType.NONE) {
				str += "NONE";
			} else if (type == TouchType.DRAG) {
				str += "DRAG";
			} else if (type == TouchType.DROP) {
				str += "DROP";
			} else if (type == TouchType.TOUCH) {
				str += "TOUCH";
			} else if (type == TouchType.DOUBLE_TOUCH) {
				str += "DOUBLE_TOUCH";
			}
			return str;
		}

	}

	public TouchHandler(int sizeQ) {
		this.sizeQueue = sizeQ;

		// Starting lastIndexQueue at the last slot makes the first double tap check read a cleared
		// NONE slot, so the first tap is a TOUCH.
		this.lastIndexQueue = sizeQueue - 1;
		this.indexQueue = 0;
		this.queueEvents = new TouchEvent[sizeQ];
		this.returnEvents = new TouchEvent[sizeQ];
		for (int i = 0; i < sizeQ; i++) {
			this.queueEvents[i] = new TouchEvent();
			this.returnEvents[i] = new TouchEvent();
		}
	}

	public TouchHandler() {
		this(5);
	}

	public TouchEvent[] getEvents() {
		synchronized (queueEvents) {
			// Output entries that are not filled stay NONE, which marks where the returned events
			// end.
			for (int i = 0; i < sizeQueue; i++) {
				returnEvents[i].clear();
			}
			int index = 0;
			int count = 0;
			int indexQ = indexQueue;
			do {
				count++;
				// Starting one past indexQueue visits the oldest slot first. At count == sizeQueue
				// the walk reaches the live slot.
				indexQ = (indexQ + 1) % sizeQueue;

				if (!queueEvents[indexQ].consumed) {
					returnEvents[index].copy(queueEvents[indexQ]);
					// A drag still in progress is returned but kept unconsumed. Its stored dX/dY
					// become the movement since the last poll, and its start point moves up to the
					// latest point, so the next poll measures from here. It is consumed only once
					// end is set.
					if (count == sizeQueue && queueEvents[indexQ].type == TouchType.DRAG) {
						queueEvents[indexQ].dX = queueEvents[indexQ].dragX2 - queueEvents[indexQ].dragX1;
						queueEvents[indexQ].dY = queueEvents[indexQ].dragY2 - queueEvents[indexQ].dragY1;
						queueEvents[indexQ].dragX1 = queueEvents[indexQ].dragX2;
						queueEvents[indexQ].dragY1 = queueEvents[indexQ].dragY2;
						if (queueEvents[indexQ].end) {
							queueEvents[indexQ].consumed = true;
						}
					} else {
						queueEvents[indexQ].consumed = true;
					}

					index++;
				}
			} while (count <= sizeQueue);
		}
		return returnEvents;
	}

	public boolean onTouch(View v, MotionEvent event) {
		synchronized (queueEvents) {
			int eX = (int) event.getX();
			int eY = (int) event.getY();
			long actualTime = System.currentTimeMillis();
			switch (event.getAction()) {
				// A press only records the start point. The slot's type stays NONE from its last
				// clear until a move or a lift decides it.
				case MotionEvent.ACTION_DOWN:
					lastDown = actualTime;
					queueEvents[indexQueue].x = eX;
					queueEvents[indexQueue].y = eY;
					queueEvents[indexQueue].dragX1 = eX;
					queueEvents[indexQueue].dragY1 = eY;
					queueEvents[indexQueue].end = false;
					this.x = eX;
					this.y = eY;
					break;

				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					lastUp = actualTime;
					// A finished drag is closed with its final point and flagged end. A DROP at
					// the lift point is then written into the next slot, and the shared code below
					// closes it, so one lift fills two slots.
					if (queueEvents[indexQueue].type == TouchType.DRAG) {
						// Es un move
						queueEvents[indexQueue].type = TouchType.DRAG;
						queueEvents[indexQueue].dragX2 = eX;
						queueEvents[indexQueue].dragY2 = eY;
						queueEvents[indexQueue].dX = queueEvents[indexQueue].dragX2 - queueEvents[indexQueue].dragX1;
						queueEvents[indexQueue].dY = queueEvents[indexQueue].dragY2 - queueEvents[indexQueue].dragY1;
						queueEvents[indexQueue].time = actualTime;
						queueEvents[indexQueue].consumed = false;
						queueEvents[indexQueue].end = true;
						lastIndexQueue = indexQueue;

						// Incorporo el evento DROP
						indexQueue = (indexQueue + 1) % sizeQueue;
						// Rellenamos caracteristicas del nuevo evento
						queueEvents[indexQueue].clear();
						queueEvents[indexQueue].type = TouchType.DROP;
						queueEvents[indexQueue].x = eX;
						queueEvents[indexQueue].y = eY;
					} else {
						queueEvents[indexQueue].x = eX;
						queueEvents[indexQueue].y = eY;
						// A lift is a double tap when the previous closed event was a TOUCH lifted
						// less than 500 ms earlier. For example, lifts at 1000 ms and 1400 ms give
						// 400 < 500. A tap after a DOUBLE_TOUCH is a plain TOUCH again.
						if (queueEvents[lastIndexQueue].type == TouchType.TOUCH
								&& ((actualTime - queueEvents[lastIndexQueue].time) < timeDoubleTouch)) {
							queueEvents[indexQueue].type = TouchType.DOUBLE_TOUCH;
						} else {
							queueEvents[indexQueue].type = TouchType.TOUCH;
						}
					}
					// Cierro el evento actual y avanzo en la cola
					queueEvents[indexQueue].time = actualTime;
					queueEvents[indexQueue].consumed = false;
					queueEvents[indexQueue].end = true;
					lastIndexQueue = indexQueue;

					// Advancing and clearing the next slot drops whatever it held, so if getEvents
					// is not called often enough the oldest unconsumed events are lost.
					indexQueue = (indexQueue + 1) % sizeQueue;
					queueEvents[indexQueue].clear();
					break;

				case MotionEvent.ACTION_MOVE:
					// Threshold example: a press at (100,100) and a move to (112,110) give 12 + 10
					// = 22 > 20, so the slot becomes a DRAG even within 200 ms.
					if (queueEvents[indexQueue].type != TouchType.DRAG) {
						// Se mueve y lleva mas tiempo que de drag o se desplaza mas de 20 pixeles (|dx| + |dy|)
						if (((actualTime - lastDown) > timeDrag) || (Math.abs(eX - x) + Math.abs(eY - y) > 20)) { 
							queueEvents[indexQueue].dragX2 = eX;
							queueEvents[indexQueue].dragY2 = eY;
							queueEvents[indexQueue].consumed = false;
							queueEvents[indexQueue].time = actualTime;
							queueEvents[indexQueue].type = TouchType.DRAG;
						}
					} else {
						if (queueEvents[indexQueue].type == TouchType.DRAG) {
							queueEvents[indexQueue].time = actualTime;
							queueEvents[indexQueue].dragX2 = eX;
							queueEvents[indexQueue].dragY2 = eY;
						}
					}
					break;
			}
			// Returning false leaves the event unconsumed, so the view's own touch handling still
			// runs.
			return false;
		}
	}
}
