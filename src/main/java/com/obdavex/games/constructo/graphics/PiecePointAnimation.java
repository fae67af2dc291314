/*
 * Plays a scoring sequence over a dark rounded panel. Pieces drop one by one onto a grid of tiles,
 * then each scored tile's point token rises and flies to its player's row. initialize lays out
 * every piece and point animation with staggered start times from one shared clock. update then
 * runs three phases: a pre-delay, the animations until nothing moves, and a post-delay, after
 * which the object goes inactive. draw renders pieces, then points, and plays a sound the first
 * time each point token appears; update plays one as each piece lands.
 */
package com.obdavex.games.constructo.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.interfaces.Animatable;
import com.obdavex.games.constructo.utils.SoundManager;

public class PiecePointAnimation implements Animatable {

	/**
	 * Stays false until initialize runs, so isActive() reports false for an instance that has
	 * never been laid out.
	 */
	private boolean showAnimatePoints = false;

	private boolean isActive = true;

	private boolean isAnimateActive = true;

	/**
	 * Both delays count down by deltaTime, so they use the same time unit as the caller's frame
	 * step.
	 */
	private float preDelay = 1.0f;

	private float postDelay = 5.0f;

	/**
	 * Filled in order by initialize, one slot per non-zero piece; unused tail slots stay null and
	 * are skipped by update and draw.
	 */
	private AnimationPosition[] arrayPieceAnimation = new AnimationPosition[36];

	/**
	 * Not reallocated by init, only cleared, so it keeps its length of 36.
	 */
	private boolean[] soundPiece = new boolean[36];

	/**
	 * Signed piece value: a positive value belongs to player 0 and a negative one to player 1, and
	 * the magnitude 1 to 3 selects the piece sprite.
	 */
	private int[] arrayPiece = new int[36];

	private PointAnimation[] arrayPointAnimation = new PointAnimation[9];

	private boolean[] soundPointPlayer = new boolean[9];

	private int[] arrayPoint = new int[9];

	/**
	 * Resting position of each point token, stored when its animation ends so draw keeps showing
	 * it afterwards.
	 */
	private ScalePoint[] arrayPointFinal = new ScalePoint[9];

	private int pointsPlayer1 = 0;

	private int pointsPlayer2 = 0;

	private Sprite[][] piecePlayer;

	private Sprite[] pointPlayer;

	private RectF maskRect;

	private Paint paint = new Paint();

	/**
	 * Decodes the six piece sprites, indexed by player and type, and the two point sprites from
	 * Core.activity's resources, so that activity must already be set.
	 */
	public PiecePointAnimation() {

		paint.setColor(Color.BLACK);
		paint.setAlpha(200);
		piecePlayer = new Sprite[2][3];
		for (int player = 0; player < 2; player++) {
			for (int tipo = 0; tipo < 3; tipo++) {
				int resource = getResourceTile(player, tipo);
				Bitmap bitmap = BitmapFactory.decodeResource(
						Core.activity.getResources(), resource);
				piecePlayer[player][tipo] = new Sprite(bitmap);
			}
		}

		pointPlayer = new Sprite[2];
		pointPlayer[0] = new Sprite(BitmapFactory.decodeResource(
				Core.activity.getResources(), R.drawable.points_1));
		pointPlayer[1] = new Sprite(BitmapFactory.decodeResource(
				Core.activity.getResources(), R.drawable.points_2));
	}

	/**
	 * The fixed array sizes mean one layout can hold at most 36 pieces and 9 point tokens.
	 */
	private void init() {

		this.showAnimatePoints = false;
		this.isActive = true;
		this.isAnimateActive = true;
		this.preDelay = 1.0f;
		this.postDelay = 5.0f;
		this.arrayPieceAnimation = new AnimationPosition[36];
		this.arrayPiece = new int[36];
		this.arrayPointAnimation = new PointAnimation[9];
		this.arrayPoint = new int[9];
		this.arrayPointFinal = new ScalePoint[9];
		this.soundPointPlayer = new boolean[9];
		for (int i = 0; i < soundPointPlayer.length; i++) {
			soundPointPlayer[i] = false;
		}
		for (int i = 0; i < soundPiece.length; i++) {
			soundPiece[i] = false;
		}
		pointsPlayer1 = 0;
		pointsPlayer2 = 0;
	}

	/**
	 * Places tile i in column i % 3 and row i / 3; with w = 800 and h = 600, dW = 200 and dH =
	 * 100, so tile 4 sits at x = 400, y = 250.
	 */
	public void initialize(TileData[] listTiles, int w, int h, float scale) {
		init();
		// Time values: one piece's fall, the gap added before each tile, and the gap added after
		// each piece.
		float timeDown = 0.45f;
		float timeBetweenTile = 0.7f;
		float timeBetweenPiece = 0.3f;
		int dPointX[] = new int[2];
		int dW = w / 4;
		int dH = h / 6;
		// Half the scaled piece height, used as the distance a point token rises above its stack.
		int tH = (int) (this.piecePlayer[0][0].getHeight() * scale * 0.5);
		int dTileH = (int) (18f * scale);
		// Panel inset 5% on every side; its edges also set the two players' point rows.
		maskRect = new RectF(w * 0.05f, h * 0.05f, w * 0.95f, h * 0.95f);
		float initTime = 0f;
		int index = 0;
		int indexPoint = 0;
		// Each player's point tokens start one column width from the left and move right as more
		// are placed.
		dPointX[0] = dW;
		dPointX[1] = dW;
		for (int i = 0; i < listTiles.length; i++) {
			TileData tile = listTiles[i];
			int x = (i % 3 + 1) * dW;
			int y = (int) ((i / 3 + 1.5f) * dH);
			// Start times accumulate: a tile with two pieces after an empty first tile gives
			// delays 1.4 and 1.7 and leaves initTime at 2.0 for its point.
			initTime += timeBetweenTile;
			int[] listPieces = tile.getPieces();
			for (int j = 0; j < listPieces.length; j++) {
				int piece = listPieces[j];
				if (piece != 0) {

					// Only a piece at slot 1 with size 1 keeps y; every other piece lifts y by one
					// tile step, stacking pieces upward.
					if (j != 1 || Math.abs(piece) != 1) {
						y -= dTileH;
					}
					AnimationPosition animation = new AnimationPosition();
					animation.setDelay(initTime);
					// Each piece starts one row height above the top edge and falls to its slot.
					animation.setPosition(x, -dH);
					animation.setScale(1f);
					animation.initializeAnimation(x, y, 1f, timeDown);
					arrayPiece[index] = piece;
					this.arrayPieceAnimation[index] = animation;
					initTime += timeBetweenPiece;
					index++;
				}
			}
			// The sign of the points picks the player; the counters count scored tiles, not the
			// sum of points.
			int points = tile.getPoints();
			if (points != 0) {
				int player;
				if (points > 0) {
					player = 0;
				} else {
					player = 1;
				}
				if (player == 0) {
					pointsPlayer1++;
				} else {
					pointsPlayer2++;
				}
				PointAnimation animation = new PointAnimation();
				// Stages: wait until the last piece of this tile has started, rise from the stack
				// top over 0.75, hold for 1, then shrink to a quarter size while flying to the
				// score row over 0.5.
				animation.setAnimationTime(0, initTime);
				animation.setAnimationPosition(1, x, y, 1f, x, y - tH, 1f, 0.75f);
				animation.setAnimationTime(2, 1f);

				// Player 0's tokens go along the bottom of the panel and player 1's along the top.
				int y2 = (int) (maskRect.bottom - pointPlayer[0].getHeight()
						* scale);
				if (player == 1) {
					y2 = (int) (maskRect.top);
				}

				int x2 = dPointX[player];
				// The next token of the same player sits 40% of a scaled token width to the right,
				// so tokens overlap.
				dPointX[player] += pointPlayer[0].getWidth() * scale * 0.4f;
				animation.setAnimationPosition(3, x, y - tH, 1f, x2, y2, 0.25f,
						0.5f);
				arrayPoint[indexPoint] = points;
				this.arrayPointAnimation[indexPoint] = animation;
				indexPoint++;
			}
		}
		this.isActive = true;
		this.showAnimatePoints = true;
		// Left false so that update spends the pre-delay first and only then starts the point
		// animations.
		this.isAnimateActive = false;
	}

	@Override
	public boolean update(float deltaTime) {
		boolean result = false;
		if (isActive) {
			if (preDelay > 0f) {
				preDelay -= deltaTime;
				if (preDelay <= 0f) {
					isAnimateActive = true;
					// Point animations start from their first stage only here, at the end of the
					// pre-delay; pieces share the same clock because they are only updated after
					// this point.
					for (PointAnimation animation : this.arrayPointAnimation) {
						if (animation != null) {
							animation.init();
						}
					}
				}
			} else if (isAnimateActive) {
				boolean animating = false;
				int index = 0;
				for (AnimationPosition animation : this.arrayPieceAnimation) {
					if (animation != null) {
						boolean animatePiece = animation.update(deltaTime);
						// animating becomes true if any piece or point is still moving this frame.
						if (animatePiece || animating) {
							animating = true;
						} else {
							animating = false;
						}
						// The landing sound plays once per piece, on the first frame its update
						// returns false.
						if (!animatePiece && !soundPiece[index]) {
							soundPiece[index] = true;
							Core.soundManager.playSound(SoundManager.PIECE_SHORT);
						}
					}
					index++;
				}
				for (int pointIndex = 0; pointIndex < arrayPointAnimation.length; pointIndex++) {
					PointAnimation animation = arrayPointAnimation[pointIndex];
					if (animation != null && animation.isActive()) {
						boolean animatePoint = animation.update(deltaTime);
						if (animatePoint || animating) {
							animating = true;
						} else {
							animating = false;
						}
						// Keeping the last position lets draw show the token after its animation
						// reports inactive.
						if (!animatePoint) {
							arrayPointFinal[pointIndex] = animation.getPosition();
						}
					}
				}
				if (!animating) {
					isAnimateActive = false;
				}
			} else {
				// After everything has stopped, the panel stays on screen for the post-delay
				// before update starts returning false.
				if (postDelay > 0f) {
					postDelay -= deltaTime;
					if (postDelay <= 0f) {
						isActive = false;
					}
				}
			}
			result = isActive;
		}
		return result;
	}

	@Override
	public boolean isActive() {
		return showAnimatePoints && isActive;
	}

	/**
	 * The corner radius is half the panel inset, so it scales with the view width.
	 */
	public void draw(Canvas canvas, float scale) {
		canvas.drawRoundRect(maskRect, maskRect.left * 0.5f,
				maskRect.left * 0.5f, paint);
		// Half the scaled piece width, subtracted from every x so sprites are centred on their
		// column.
		int deltaX = (int) (this.piecePlayer[0][0].getWidth() * scale * 0.5);
		int index = 0;
		for (AnimationPosition animation : this.arrayPieceAnimation) {
			int piece = this.arrayPiece[index];
			index++;
			if (animation != null && piece != 0) {
				int player;
				if (piece > 0) {
					player = 0;
				} else {
					player = 1;
				}

				// Turns the magnitude 1 to 3 into sprite index 0 to 2.
				piece = Math.abs(piece) - 1;

				ScalePoint p = animation.getPosicion();
				this.piecePlayer[player][piece].draw(canvas, (int) p.x
						- deltaX, (int) p.y, scale);
			}
		}
		index = 0;
		for (PointAnimation animation : this.arrayPointAnimation) {
			int player = this.arrayPoint[index];
			// Shows the stored resting position unless the animation is still running, in which
			// case its live position is used; a token with no position yet is not drawn.
			ScalePoint p = this.arrayPointFinal[index];
			index++;
			if (animation != null && player != 0 && animation.isActive()) {
				p = animation.getPosition();
			}
			if (p != null) {
				if (player > 0) {
					player = 0;
				} else {
					player = 1;
				}
				this.pointPlayer[player].draw(canvas, (int) p.x - deltaX,
						(int) p.y, scale);
				// The point sound fires once per token, on the first draw that shows it.
				if (!soundPointPlayer[index - 1]) {
					soundPointPlayer[index - 1] = true;
					Core.soundManager.playSound(SoundManager.POINT);
				}
			}
		}
	}

	public boolean isShowAnimatePoints() {
		return showAnimatePoints;
	}

	/**
	 * Returns -1 for a pair outside 0 to 1 and 0 to 2; the constructor only asks for pairs inside
	 * those ranges.
	 */
	private int getResourceTile(int player, int tipo) {
		int result = -1;
		if (player == 0 && tipo == 0) {
			result = R.drawable.pieza3d_1_1;
		} else if (player == 0 && tipo == 1) {
			result = R.drawable.pieza3d_1_2;
		} else if (player == 0 && tipo == 2) {
			result = R.drawable.pieza3d_1_3;
		} else if (player == 1 && tipo == 0) {
			result = R.drawable.pieza3d_2_1;
		} else if (player == 1 && tipo == 1) {
			result = R.drawable.pieza3d_2_2;
		} else if (player == 1 && tipo == 2) {
			result = R.drawable.pieza3d_2_3;
		}
		return result;
	}

	/**
	 * Number of tiles scored by player 0 in the last initialize, not a sum of points.
	 */
	public int getPointsPlayer1() {
		return pointsPlayer1;
	}

	public void setPointsPlayer1(int pointsPlayer1) {
		this.pointsPlayer1 = pointsPlayer1;
	}

	public int getPointsPlayer2() {
		return pointsPlayer2;
	}

	public void setPointsPlayer2(int pointsPlayer2) {
		this.pointsPlayer2 = pointsPlayer2;
	}
}
