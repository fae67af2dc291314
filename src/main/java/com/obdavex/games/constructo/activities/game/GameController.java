/*
 * Runs one game session on a hex board: it loads the saved game named by the launching intent,
 * starts the opening text and board-zoom animations, and then, on every frame, advances the board,
 * text, piece and scoring animations according to the game status. Touches are collected by the
 * touch handler and read in the frame loop only while no piece is moving and a human holds the
 * turn. The CPU side is handed board data when it gets the turn and is polled for a move each
 * frame. Every move is saved as it is made. Nothing runs until initializedActivity is called,
 * because update waits for the model's initialized flag.
 */
package com.obdavex.games.constructo.activities.game;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.CharAnimator;
import com.obdavex.games.constructo.graphics.PiecePointAnimation;
import com.obdavex.games.constructo.graphics.ScalePoint;
import com.obdavex.games.constructo.interfaces.Callbackable;
import com.obdavex.games.constructo.interfaces.Updateable;
import com.obdavex.games.constructo.thread.AIConstructo;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;
import com.obdavex.games.constructo.utils.SoundManager;
import com.obdavex.games.constructo.utils.TouchHandler;
import com.obdavex.games.constructo.utils.UI;
import com.obdavex.games.constructo.utils.Utils;

public class GameController implements Updateable {
	/**
	 * Gathers raw touch events from onTouch; updateGame reads and consumes them later, during a
	 * frame.
	 */
	private TouchHandler touchHandler;
	private GameActivity gameActivity;
	private GameData gameData = null;
	private GameModel gameModel = null;
	/**
	 * Both flags must be true for loading to happen; updatePoints clears initialized to force a
	 * full reload for the second round.
	 */
	private boolean activityInitialized = false;
	private boolean initialized = false;

	/**
	 * Direction of the selector pulse: +1 grows the scale and -1 shrinks it; the sign flips when a
	 * bound is hit in updateGame.
	 */
	private int incTypeOfSelect = 1;


	/**
	 * Only builds helpers here; the game is not loaded until the activity reports ready through
	 * initializedActivity.
	 */
	public GameController(GameActivity gameActivity) {
		this.gameActivity = gameActivity;
		touchHandler = new TouchHandler(5);
		activityInitialized = false;
		initialized = false;
		gameModel = new GameModel();
	}

	/**
	 * Called once the activity is ready, and called again after round 1 is saved so that the next
	 * round is reloaded from storage.
	 */
	public void initializedActivity() {
		activityInitialized = true;
		initializated();
	}

	/**
	 * Returns false after showing an alert that leads back to the main activity when no game could
	 * be found; returns true otherwise, after fixing a stale status and waking the CPU if needed.
	 */
	private boolean loadData() {
		boolean res = true;

		if (gameActivity != null && gameActivity.getIntent() != null && gameActivity.getIntent().getExtras() != null) {
			long id = gameActivity.getIntent().getExtras().getLong(Constants.Key.GAME_ID, 0);
			// getLong falls back to 0 when the extra is absent, so 0 is treated as "no game id".
			if (id != 0) {
				gameData = Core.gameStorage.getGameData(id);
				gameModel.setGameData(gameData);
			}
		}
		if (gameData == null) {
			// GENERATE ERROR
			UI.showAlert(Core.activity, Core.activity.getString(R.string.error),
					Core.activity.getString(R.string.gm_not_loaded), new Callbackable() {

						@Override
						public void callback(Object o) {
							Core.launchOpenActivity(MainActivity.class);
						}
					});
			res = false;
		} else {
			int status = 0;
			// If the player to move has no legal moves at load time, the round is marked as ended
			// so that update switches to the scoring animation.
			if (!gameModel.hasMovements(gameData.getTurn())) {
				status = gameData.getStatus();
				if (status == Constants.GameStatusType.PLAY_ROUND1) {
					gameData.setStatus(Constants.GameStatusType.END_ROUND1);
				} else if (status == Constants.GameStatusType.PLAY_ROUND2) {
					gameData.setStatus(Constants.GameStatusType.END_ROUND2);
				}
			}
			// LET THE CPU START THINKING IF IT HAS THE TURN
			status = gameData.getStatus();
			// Player index 1 is the only one that can be the CPU; it gets the tiles, players and
			// turn so that playCpu can later poll for its move.
			if ((status == Constants.GameStatusType.PLAY_ROUND1 || status == Constants.GameStatusType.PLAY_ROUND2)
					&& gameData.getTurn() == 1 && gameData.getPlayer(1).getType() == Constants.PlayerType.ANDROID) {

				gameActivity.showWaitWindow(true);
				Core.aiConstructo.setDataAI(gameData.getListTiles(), gameData.getListPlayer(), gameData.getTurn());
			}

		}
		return res;
	}

	/**
	 * initialized is set even when loading fails, so a failed load is not retried. The model is
	 * marked initialized last, so update ignores frames until the animations have been set up.
	 */
	private void initializated() {
		if (!initialized && activityInitialized) {
			if (!loadData()) {
				initialized = true;
			} else {
				gameActivity.loadData(gameModel);
				initializeGame();
				initialized = true;
				gameModel.setInitialized();
			}
		}
	}

	/**
	 * Only forwards the event; the game reacts to it inside updateGame on the next frame.
	 */
	public void onTouch(View v, MotionEvent event) {
		if (touchHandler != null)
			touchHandler.onTouch(v, event);
	}

	/**
	 * The board zoom is applied first, writing position and scale into the model, and then the end
	 * state takes priority over the round status. Returns what the chosen sub-update returns, and
	 * true when nothing applies.
	 */
	@Override
	public boolean update(float delta) {
		int status = 0;
		if (gameModel != null && gameModel.isInitialized()) {
			status = gameData.getStatus();
			AnimationPosition animationSystem = gameModel.getAnimateBoard();
			if (animationSystem.isActive()) {
				animationSystem.update(delta);
				ScalePoint p = animationSystem.getPosicion();
				gameModel.setDeltaBoard((int) p.x, (int) p.y);
				gameModel.setTileScale(p.scale);
			}
			if (gameModel.isEnd()) {
				return updateTextEnd(delta);
			}
			if (status == Constants.GameStatusType.PLAY_ROUND1 || status == Constants.GameStatusType.PLAY_ROUND2) {
				return updateGame(delta);
			} else if (status == Constants.GameStatusType.END_ROUND1 || status == Constants.GameStatusType.END_ROUND2) {
				return updatePoints(delta);
			}
		}
		return true;
	}

	/**
	 * Each time the animator reports false, the final message is chosen from both players'
	 * two-round totals and the animation is set up again. Example: for a width of 1000, the text
	 * target is 750 px; if the bounds are 250 wide, the scale is 3 and xEnd = 500 - 250*3*0.5 =
	 * 125.
	 */
	private boolean updateTextEnd(float delta) {
		CharAnimator textEnd = gameModel.getTextEndGameAnimator();
		boolean result = textEnd.update(delta);
		if (!result) {
			// INITIALIZE INITIAL TEXT ANIMATION
			int displayWidth = gameModel.getScreenWidth();
			int displayHeigth = gameModel.getScreenHeight();

			int textSize = (int) (displayWidth * 0.75f);
			Rect size = new Rect();
			int points1 = gameData.getPlayer(0).getPointsRound1()
					+ gameData.getPlayer(0).getPointsRound2();
			int points2 = gameData.getPlayer(1).getPointsRound1()
					+ gameData.getPlayer(1).getPointsRound2();
			String messagge = Core.activity.getString(R.string.gm_mesagge_draw);
			int type = gameData.getPlayer(1).getType();
			if (points1 > points2) {
				// Player 1's type value decides the wording: 1 uses the win/lose message, and any
				// other value uses the numbered-player message.
				if (type == 1)
					messagge = Core.activity.getString(R.string.gm_mesagge_win);
				else
					messagge = Core.activity.getString(R.string.gm_mesagge_win_1);
			} else if (points1 < points2) {
				if (type == 1)
					messagge = Core.activity.getString(R.string.gm_mesagge_lose);
				else
					messagge = Core.activity.getString(R.string.gm_mesagge_win_2);
			}
			textEnd.getTextBounds(1, messagge, size);

			float scale = textSize / (float) size.right;
			int xBegin = (-size.bottom * 5);
			int yBegin = (-size.bottom * 5);
			int xEnd = (int) (displayWidth * 0.5f - (size.right * scale * 0.5f));
			// The text is placed at 20% of the screen height, raised by its scaled height.
			int yEnd = (int) (displayHeigth * 0.2f - (size.bottom * scale));

			float time = 1;
			textEnd.initialize(messagge, xBegin, yBegin, xEnd, yEnd, time, scale, displayWidth,
					(int) (size.height() * 0.5));

		}
		return true;
	}

	/**
	 * On the first call the point animation is inactive, so it is only initialized with the
	 * current board scale. Later calls advance it, and when update returns false the counting is
	 * over and the round's scores are saved.
	 */
	@SuppressLint("NewApi")
	private boolean updatePoints(float delta) {
		boolean result = false;
		PiecePointAnimation pointAnimation = gameModel.getAnimationPoint();
		if (pointAnimation.isActive()) {
			result = pointAnimation.update(delta);
			if (!result) {
				if (gameData.getStatus() == Constants.GameStatusType.END_ROUND1) {
					boolean saveOk;
					PlayerData pn = gameData.getPlayer(0);
					PlayerData pn2 = gameData.getPlayer(1);

					pn.setPointsRound1(pointAnimation.getPointsPlayer1());
					pn2.setPointsRound1(pointAnimation.getPointsPlayer2());

					// Both hands are refilled with the same starting set for the second round.
					pn.setPiecesRaw("111222333");
					pn2.setPiecesRaw("111222333");

					gameData.setTurn(1);
					// The round is zero-based here: initializeGame shows round + 1, so this
					// displays as round 2.
					gameData.setRound(1);
					gameData.setStatus(Constants.GameStatusType.CREATE_BOARD_ROUND2);
					saveOk = Core.gameStorage.saveEndGame(gameData);
					if (saveOk) {
						// NEW BOARD
						if (Constants.PlayerType.ANDROID == pn2.getType()) {
							gameData.setStatus(Constants.GameStatusType.PLAY_ROUND2);
							TileData[] board = new TileData[9];
							PreconfiguredBoard.generateBoard(board, Utils.randInt(1, 5));

							gameData.setListTiles(board);
							saveOk = Core.gameStorage.saveBoard(gameData);
						} else if (pn2.getType() == Constants.PlayerType.HUMAN) {
							Core.launchOpenGame(gameData.getId());
						}
					}
					if (!saveOk) {
						// GENERATE ERROR
						UI.showAlert(Core.activity, Core.activity.getString(R.string.error),
								Core.activity.getString(R.string.gm_not_write), new Callbackable() {

									@Override
									public void callback(Object o) {
										Core.launchOpenActivity(MainActivity.class);
									}
								});
					} else {
						// ACTUALIZE
						initialized = false;
						// Reloads the game through the normal initialization path; this only works
						// because initialized was cleared just before.
						initializedActivity();
					}

				} else {
					gameData.getPlayer(0).setPointsRound2(pointAnimation.getPointsPlayer1());
					gameData.getPlayer(1).setPointsRound2(pointAnimation.getPointsPlayer2());
					gameActivity.invalidateMenu();
					gameActivity.showMenuPoints(false);

					boolean saveOk = Core.gameStorage.saveEndGame(gameData);
					// The end flag is set whether or not the save succeeded, so the next frame
					// moves to updateTextEnd.
					gameModel.setEnd(true);
					if (!saveOk) {
						// GENERATE ERROR
						UI.showAlert(Core.activity, Core.activity.getString(R.string.error),
								Core.activity.getString(R.string.gm_not_write), new Callbackable() {

									@Override
									public void callback(Object o) {
										Core.launchOpenActivity(MainActivity.class);
									}
								});
					}
				}

			}
		} else {
			float scale = gameModel.getAnimateBoard().getScale();
			pointAnimation.initialize(gameData.getListTiles(), gameModel.getScreenWidth(), gameModel.getScreenHeight(),
					scale);
		}
		return result;
	}

	/**
	 * When a piece animation finishes, the piece is put on its tile, the turn flips, and the new
	 * mover is checked. If it has no moves the round ends; otherwise, if it is the CPU, it is
	 * handed the board.
	 */
	private boolean updateGame(float delta) {
		CharAnimator textAnimator = gameModel.getTextAnimator();
		GameModel.AnimationPiece pieceAnimator = gameModel.getAnimationPiece();
		AnimationPosition animationSystem = pieceAnimator.getAnimation();
		int status = 0;

		if (textAnimator.isActive()) {
			textAnimator.update(delta);
		}
		if (animationSystem.isActive()) {
			animationSystem.update(delta);
			if (pieceAnimator.isFinish()) {
				pieceAnimator.putPiece();
				changePlayer();
				Core.soundManager.playSound(SoundManager.PIECE);

				if (!gameModel.hasMovements(gameData.getTurn())) {
					status = gameData.getStatus();
					if (status == Constants.GameStatusType.PLAY_ROUND1) {
						gameData.setStatus(Constants.GameStatusType.END_ROUND1);
					} else if (status == Constants.GameStatusType.PLAY_ROUND2) {
						gameData.setStatus(Constants.GameStatusType.END_ROUND2);
					}
				} else if (gameData.getTurn() == 1
						&& gameData.getPlayer(1).getType() == Constants.PlayerType.ANDROID) {
					gameActivity.showWaitWindow(true);
					Core.aiConstructo.setDataAI(gameData.getListTiles(), gameData.getListPlayer(), gameData.getTurn());
				}

			}
		} else {
			// Touches are read only while no piece is moving and the turn belongs to player 0 or
			// to a human player 1.
			if (gameData.getTurn() == 0 || gameData.getPlayer(1).getType() == Constants.PlayerType.HUMAN) {
				for (TouchHandler.TouchEvent event : touchHandler.getEvents()) {
					if (!event.consumed && event.type == TouchHandler.TouchType.TOUCH) {
						consumeTouchEventsGame(event);
					}
				}
			}
		}

		status = gameData.getStatus();
		// Polled on every frame while the CPU holds the turn; playCpu does nothing until a move is
		// available.
		if ((status == Constants.GameStatusType.PLAY_ROUND1 || status == Constants.GameStatusType.PLAY_ROUND2)
				&& gameData.getTurn() == 1 && !animationSystem.isActive()
				&& gameData.getPlayer(1).getType() == Constants.PlayerType.ANDROID) {
			playCpu();
		}

		// UPDATE GAME SCALE SELECTOR
		float scaleSelector = gameModel.getScaleGameSelector();
		// The scale swings between 0.9 and 1.0 at 0.5 per unit of delta. Example: 0.98 with a
		// delta of 0.1 gives 1.03, which is clamped to 1.0, and the direction flips to -1.
		scaleSelector += (0.5f * incTypeOfSelect * delta);
		if (scaleSelector > 1.0f) {
			incTypeOfSelect = -1;
			scaleSelector = 1.0f;
		} else if (scaleSelector < 0.9f) {
			incTypeOfSelect = 1;
			scaleSelector = 0.9f;
		}
		gameModel.setScaleGameSelector(scaleSelector);

		return true;
	}

	/**
	 * Returns true when the touch picked a piece to move. A hand piece is checked before a board
	 * tile. A touch on a hand piece is consumed even when that piece is not available, but then
	 * the selection does not change.
	 */
	private boolean checkTouchPieceSource(int oldPieceSelected, TileData oldTileInBoardSelected, int pieceSelected,
			TileData tileInBoardSelected, int turn) {
		boolean consumed = false;
		if (pieceSelected != -1) {
			if (gameData.getPlayer(turn).isAvaible(pieceSelected, 0))
				gameModel.setPieceSelected(pieceSelected);
			consumed = true;
		} else if (tileInBoardSelected != null) {
			int p = tileInBoardSelected.getPieceForPlay();
			// The sign of the tile's piece value tells its owner: positive values belong to player
			// 0 and negative values to player 1. Touching an opponent's piece is not consumed, so
			// it falls through to the target check.
			if ((turn == 0 && p > 0) || (turn == 1 && p < 0)) {
				gameModel.setPieceInBoardSelected(tileInBoardSelected);
				consumed = true;
			}
		}
		return consumed;
	}

	/**
	 * Acts only on a tile marked as selected. A chosen hand piece may go only to an empty tile. A
	 * chosen board piece goes wherever isForPlay allows.
	 */
	private void checkTouchPieceTarget(int oldPieceSelected, TileData oldTileInBoardSelected, int pieceSelected,
			TileData tileInBoardSelected, int turn) {
		if (tileInBoardSelected != null && tileInBoardSelected.isSelected()) {
			int pToPlay;
			if (oldPieceSelected != -1 && tileInBoardSelected.isEmpty()) {
				gameModel.setPieceSelected(-1);
				playPiece(turn, oldPieceSelected, null, tileInBoardSelected);
			} else if (oldTileInBoardSelected != null) {
				pToPlay = oldTileInBoardSelected.getPieceForPlay();
				if (tileInBoardSelected.isForPlay(pToPlay, turn)) {
					// Board values are signed and one-based while hand indices are zero-based, so
					// -3 becomes index 2.
					playPiece(turn, Math.abs(pToPlay) - 1, oldTileInBoardSelected, tileInBoardSelected);
				}
			}
		}

	}

	private void consumeTouchEventsGame(TouchHandler.TouchEvent e) {

		int turn = gameData.getTurn();
		int oldPieceSelected = gameModel.getPieceSelected();
		TileData oldTileInBoardSelected = gameModel.getPieceInBoardSelected();
		int pieceSelected = -1;
		TileData tileInBoardSelected = null;
		boolean consumed = false;

		pieceSelected = this.isTouchInPieces(e.x, e.y);
		tileInBoardSelected = this.isTouchInBoard(e.x, e.y);

		// Choosing a source has priority; a touch is tried as a destination only when it selected
		// nothing.
		consumed = checkTouchPieceSource(oldPieceSelected, oldTileInBoardSelected, pieceSelected, tileInBoardSelected,
				turn);

		if (!consumed) {
			checkTouchPieceTarget(oldPieceSelected, oldTileInBoardSelected, pieceSelected, tileInBoardSelected, turn);
		}

		if (consumed) {
			Core.soundManager.playSound(SoundManager.CLICK);
		}

	}

	/**
	 * Clears any selection, finds the start point (from the board tile plus the board offset, or
	 * from the player's hand zone), takes the piece from its source, and starts the move
	 * animation.
	 */
	private void playPiece(int player, int type, TileData tileSource, TileData tileDst) {
		Point p, deltaBoard;
		int xBegin, yBegin, xEnd, yEnd;

		gameModel.setPieceSelected(-1);

		gameModel.setPieceInBoardSelected(null);

		type = Math.abs(type);

		deltaBoard = gameModel.getDeltaBoard();

		if (tileSource != null) {
			p = gameModel.convertHexagonalToScreen(tileSource.getColumn(), tileSource.getRow());
			xBegin = p.x + deltaBoard.x;
			yBegin = p.y + deltaBoard.y;
			tileSource.removePiece();
		} else {
			Rect r = gameModel.getPiecePlayerZone(player, type);
			xBegin = r.left;
			yBegin = r.top;
			gameData.getPlayer(player).removePiece(type);
		}
		p = gameModel.convertHexagonalToScreen(tileDst.getColumn(), tileDst.getRow());
		xEnd = p.x + deltaBoard.x;
		yEnd = p.y + deltaBoard.y;

		gameModel.createAnimationPiece(xBegin, yBegin, xEnd, yEnd, player, type, tileDst);
		// The real destination tile gets its piece only when the animation ends (putPiece in
		// updateGame), so a clone holding the piece as type + 1 is what gets saved.
		TileData tileCopyDst = tileDst.clone();
		tileCopyDst.putPiece(type + 1, player);

		// Only the next turn is saved here; the live turn is flipped later by changePlayer, once
		// the animation finishes.
		int nextTurn = 1;
		if (player != 0) {
			nextTurn = 0;
		}

		boolean saveOk = Core.gameStorage.savePlay(gameData.getId(), nextTurn, gameData.getPlayer(player), tileSource,
				tileCopyDst);
		if (!saveOk) {
			// GENERATE ERROR
			UI.showAlert(Core.activity, Core.activity.getString(R.string.error),
					Core.activity.getString(R.string.gm_not_write), new Callbackable() {

						@Override
						public void callback(Object o) {
							Core.launchOpenActivity(MainActivity.class);
						}
					});
		}
	}

	/**
	 * getBestMove returning null means no move is ready yet, so the wait window stays up and the
	 * call is repeated on the next frame.
	 */
	private void playCpu() {

		int turn = 1;
		AIConstructo.Move move = Core.aiConstructo.getBestMove();
		if (move != null) {
			gameActivity.showWaitWindow(false);
			int type = Math.abs(move.getTileType());
			int[] addT = move.getAddTile();
			int[] removeT = move.getRemoveTile();
			TileData tAdd, tRemove = null;
			tAdd = gameModel.findTile(addT[0], addT[1]);
			// A null removal tile means the piece comes from the hand instead of being moved on
			// the board.
			if (removeT != null) {
				tRemove = gameModel.findTile(removeT[0], removeT[1]);
			}
			playPiece(turn, type - 1, tRemove, tAdd);
		}
	}

	/**
	 * Turn 0 becomes 1, and any other value becomes 0.
	 */
	private void changePlayer() {
		int turn = gameData.getTurn();
		if (turn == 0)
			gameData.setTurn(1);
		else
			gameData.setTurn(0);
	}

	/**
	 * Converts screen pixels to hex coordinates; callers treat a null result as a touch outside
	 * the board.
	 */
	private TileData isTouchInBoard(int x, int y) {
		Point p = gameModel.pixelToHex(x, y);
		return gameModel.findTile(p.x, p.y);
	}

	/**
	 * Callers treat -1 as "no hand piece under the touch".
	 */
	private int isTouchInPieces(int x, int y) {
		return gameModel.getSelectedPiece(x, y, gameData.getTurn());
	}

	/**
	 * Sets up the round title and the board zoom. The board starts at the scale that fits a 9x9
	 * grid, centered, and animates over 0.5 to the scale that fits only the occupied tiles.
	 */
	private void initializeGame() {
		int displayWidth = gameModel.getScreenWidth();
		int displayHeigth = gameModel.getScreenHeight();
		int textSize = (int) (displayWidth * 0.75f);

		// INITIALIZE INITIAL TEXT ANIMATION
		CharAnimator textAnimator = gameModel.getTextAnimator();
		Rect sizeText = new Rect();
		String messageRound = Core.activity.getString(R.string.gm_messagge_round) + " " + (gameData.getRound() + 1);
		textAnimator.getTextBounds(1, messageRound, sizeText);
		float tAnimScale = textSize / (float) sizeText.right;
		int xBegin = (-sizeText.bottom * 5);
		int yBegin = (-sizeText.bottom * 5);
		int xEnd = (int) (displayWidth * 0.5f - (sizeText.right * tAnimScale * 0.5f));
		int yEnd = (int) (displayHeigth * 0.5f - (sizeText.bottom * tAnimScale));

		float time = 1;
		textAnimator.initialize(messageRound, xBegin, yBegin, xEnd, yEnd, time, tAnimScale, displayWidth,
				sizeText.bottom);

		// INITIALIZE INITIAL ANIMATION ANIMATOR
		AnimationPosition animation = gameModel.getAnimateBoard();
		// SET CURRENT ANIMATION DATA
		animation.setScale(gameModel.calculateMaxScaleGame(9, 9));
		animation.setPosition(displayWidth / 2, displayHeigth / 2);

		// CALCULATE FINAL POINTS
		int[] maxSize = calculateMaxSizeGame();
		Rect rAux;
		float actualScale = animation.getScale();

		float endScale = gameModel.calculateMaxScaleGame(maxSize[0], maxSize[1]);
		// The end scale is set for a moment only to measure the board rectangle, then the previous
		// scale is restored so that the first frame draws at the start scale.
		gameModel.setTileScale(endScale);
		rAux = gameModel.getBoardSize(endScale);
		int fX = -rAux.left;
		int fY = -rAux.top;
		fX += (displayWidth / 2);
		fY += (displayHeigth / 2);
		// This centers the board rectangle. Example: width 1000, left 40 and rect width 600 give
		// fX = -40 + 500 - 300 = 160.
		fX -= rAux.width() / 2;
		fY -= rAux.height() / 2;
		gameModel.setTileScale(actualScale);

		animation.initializeAnimation(fX, fY, endScale, 0.5f);

	}

	/**
	 * Returns {minX, maxX, minY, maxY} over the non-null tiles, starting from 9 and 0. With no
	 * tiles the result stays {9, 0, 9, 0}.
	 */
	private int[] getMinMaxSizeGame() {
		int minX = 9, maxX = 0;
		int minY = 9, maxY = 0;
		for (TileData tile : gameData.getListTiles()) {
			if (tile != null) {
				if (minX > tile.getColumn()) {
					minX = tile.getColumn();
				}
				if (maxX < tile.getColumn()) {
					maxX = tile.getColumn();
				}
				if (minY > tile.getRow()) {
					minY = tile.getRow();
				}
				if (maxY < tile.getRow()) {
					maxY = tile.getRow();
				}
			}
		}
		return new int[] { minX, maxX, minY, maxY };
	}

	private int[] calculateMaxSizeGame() {
		int[] maxValues = getMinMaxSizeGame();
		// Spans count both ends, so columns 3 to 6 give a width of 4.
		int mX = maxValues[1] - maxValues[0] + 1;
		int mY = maxValues[3] - maxValues[2] + 1;
		return new int[] { mX, mY };
	}

}
