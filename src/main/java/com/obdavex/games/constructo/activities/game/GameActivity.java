/*
 * Runs the screen for one two-player board game. A SurfaceView, redrawn by a GameThread, shows the
 * hexagonal board tiles, each player's remaining pieces, move and scoring animations, and a turn
 * message; touches on it go to the GameController. onCreate builds the view and the controller,
 * and loadData later takes the GameModel, sizes the turn text and passes the view dimensions to
 * the model. The controller's initializedActivity runs only after both onResume and surfaceCreated
 * have happened, in either order. Overlay panels (scores, progress) are changed through
 * runOnUiThread, so callers off the UI thread can use them.
 */
package com.obdavex.games.constructo.activities.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.activities.ConfigureActivity;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.CharAnimator;
import com.obdavex.games.constructo.graphics.PiecePointAnimation;
import com.obdavex.games.constructo.graphics.ScalePoint;
import com.obdavex.games.constructo.graphics.Sprite;
import com.obdavex.games.constructo.interfaces.Callbackable;
import com.obdavex.games.constructo.interfaces.Drawable;
import com.obdavex.games.constructo.thread.GameThread;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.UI;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class GameActivity extends SherlockActivity {

	private GameModel gameModel = null;
	private GameController gameController = null;
	private GameData gameData;
	private GameThread gameThread = null;
	private InnerView innerView = null;
	/**
	 * Fill colour drawn over the whole canvas at the start of every frame, including frames drawn
	 * before the model is ready.
	 */
	private int backgroundColor = Color.rgb(230, 227, 220);
	private String textP1;
	private String textP2;
	/**
	 * Left x of textP1 (index 0) and textP2 (index 1), set in loadData so that each message is
	 * centred horizontally on the view.
	 */
	private int[] xTextPosition = new int[2];
	/**
	 * Height of textP2's bounds. drawText places text by its baseline, so this offset pushes
	 * player 2's message below their piece row.
	 */
	private int textHeight;
	private Paint paintTexto;

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wraps the base context with Calligraphy so custom fonts apply to views inflated by this
		// activity.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		// Core is initialised before InnerView is built, because its constructor loads bitmaps
		// through Core.activity.
		Core.init(this);
		innerView = new InnerView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		innerView.setLayoutParams(lp);
		RelativeLayout layoutScreen = (RelativeLayout) findViewById(R.id.game_screen);
		// Index 0 puts the drawing surface behind the layout's other children, so panels such as
		// the scores and progress overlays appear above the board.
		layoutScreen.addView(innerView, 0);
		getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
		LinearLayout vTiles = (LinearLayout) findViewById(R.id.gm_layout_tiles);
		vTiles.setVisibility(View.GONE);
		// The controller is created after the view. The view's touch listener checks for null, so
		// touches arriving before this point are ignored.
		gameController = new GameController(this);

		Typeface font = Typeface.createFromAsset(getAssets(),
				"fonts/Orbitron-Bold.ttf");
		paintTexto = new Paint();
		paintTexto.setTypeface(font);
		paintTexto.setColor(Color.rgb(127, 127, 127));
		// Provisional size only; loadData replaces it with a size fitted to the view.
		paintTexto.setTextSize(12);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.menu_game, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.gm_menu_detele) {
			UI.showQuestion(Core.activity, Core.activity
					.getString(R.string.delete_game_title), Core.activity
					.getString(R.string.delete_game_question), new Callbackable() {

				@Override
				public void callback(Object response) {

					Boolean res = (Boolean) response;

					// Only a positive answer deletes the stored game, by its id, and then leaves
					// through onBackPressed to the main screen.
					if (res) {
						Core.gameStorage.deleteGame(gameData.getId());
						GameActivity.this.onBackPressed();
					}
				}
			}, false);

		} else if (itemId == R.id.gm_menu_points) {
			showMenuPoints(true);
		} else if (itemId == R.id.menu_ayuda) {
			UI.showHelp(Core.activity, "game");
		} else if (itemId == R.id.menu_config) {
			Core.launchOpenActivity(ConfigureActivity.class, false);
		}

		return true;
	}

	/**
	 * Fills the score table with each player's name, round 1 points, round 2 points and their sum
	 * (for example 7 and 5 give 12). Player 2's icon switches to the Android image when that
	 * player's type is ANDROID. When isClosable is false, this call attaches no tap-to-hide
	 * listener.
	 */
	public void showMenuPoints(final boolean isClosable) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				final LinearLayout layouViewPoints = (LinearLayout) Core.activity
						.findViewById(R.id.gm_layout_points);

				// If the panel is not found in the current activity's layout, nothing is shown.
				if (layouViewPoints != null) {
					layouViewPoints.setVisibility(View.VISIBLE);
					PlayerData p = gameData.getPlayer(0);
					((TextView) layouViewPoints.findViewById(R.id.gm_points_1_1))
							.setText(p.getName());
					((TextView) layouViewPoints.findViewById(R.id.gm_points_1_2))
							.setText(String.valueOf(p.getPointsRound1()));
					((TextView) layouViewPoints.findViewById(R.id.gm_points_1_3))
							.setText(String.valueOf(p.getPointsRound2()));
					((TextView) layouViewPoints.findViewById(R.id.gm_points_1_4))
							.setText(String.valueOf(p.getPointsRound1()
									+ p.getPointsRound2()));

					p = gameData.getPlayer(1);
					((TextView) layouViewPoints.findViewById(R.id.gm_points_2_1))
							.setText(p.getName());
					((TextView) layouViewPoints.findViewById(R.id.gm_points_2_2))
							.setText(String.valueOf(p.getPointsRound1()));
					((TextView) layouViewPoints.findViewById(R.id.gm_points_2_3))
							.setText(String.valueOf(p.getPointsRound2()));
					((TextView) layouViewPoints.findViewById(R.id.gm_points_2_4))
							.setText(String.valueOf(p.getPointsRound1()
									+ p.getPointsRound2()));

					int resourceId = R.drawable.game_one;

					if (p.getType() == Constants.PlayerType.ANDROID) {
						resourceId = R.drawable.game_android;
					}

					((ImageView) layouViewPoints
							.findViewById(R.id.gm_points_2_0))
							.setImageResource(resourceId);

					if (isClosable) {
						layouViewPoints
								.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										layouViewPoints.setVisibility(View.GONE);
									}
								});
					}
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, MainActivity is started explicitly and this activity is
		// finished, so leaving the game always goes to the main screen.
		super.onBackPressed();
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Core is re-initialised with this activity on every resume. The view is then told the
		// activity is ready, which may start the controller if the surface already exists.
		Core.init(this);
		innerView.initializedActivity();
	}

	@SuppressLint("NewApi")
	public void loadData(final GameModel gameModel) {
		this.gameModel = gameModel;
		gameData = gameModel.getGameData();

		if (gameData != null) {
			LinearLayout layouView = (LinearLayout) Core.activity
					.findViewById(R.id.gm_layout_view_board);
			layouView.setVisibility(View.GONE);
			RelativeLayout layouGameScreen = (RelativeLayout) Core.activity
					.findViewById(R.id.game_screen);
			layouGameScreen.setVisibility(View.VISIBLE);
			invalidateMenu();

			String textoLargo;

			textP1 = textP2 = "";

			// The messages depend on whether player 2 is ANDROID; the longer of the two is the one
			// used to fit the font.
			if (gameData.getPlayer(1).getType() == Constants.PlayerType.ANDROID) {
				textP1 = Core.activity.getString(R.string.gm_messagge_turn_you);
				textP2 = Core.activity
						.getString(R.string.gm_messagge_turn_mobile);
			} else {
				textP1 = Core.activity.getString(R.string.gm_messagge_turn_p1);
				textP2 = Core.activity.getString(R.string.gm_messagge_turn_p2);
			}

			if (textP1.length() > textP2.length())
				textoLargo = textP1;
			else
				textoLargo = textP2;

			boolean find = false;
			int fontSize = 12;
			Rect bounds = new Rect();
			// The text may take at most 3% of the view's height and 65% of its width. For example,
			// an 800 by 480 view allows 24 pixels of height and 312 of width.
			int maxHeight = (int) (0.03 * innerView.getHeight());
			int maxWidth = (int) (0.65 * innerView.getWidth());

			// Sizes grow by 2 starting at 12. At the first size whose bounds exceed either limit,
			// the paint is set 2 smaller. So if 30 is the first size that overflows, 28 is kept,
			// and if 12 already overflows, 10 is used.
			while (!find) {
				paintTexto.setTextSize(fontSize);
				paintTexto.getTextBounds(textoLargo, 0, textoLargo.length(),
						bounds);

				if (bounds.height() > maxHeight || bounds.width() > maxWidth) {
					paintTexto.setTextSize(fontSize - 2);
					find = true;
				}

				fontSize += 2;
			}

			paintTexto.getTextBounds(textP1, 0, textP1.length(), bounds);
			// Centring: on a 480-wide view, text 200 wide starts at 240 - 100 = 140.
			xTextPosition[0] = (innerView.getWidth() / 2) - (bounds.width() / 2);
			paintTexto.getTextBounds(textP2, 0, textP2.length(), bounds);
			xTextPosition[1] = (innerView.getWidth() / 2) - (bounds.width() / 2);
			// bounds last holds textP2's measurement, so textHeight is based on player 2's
			// message.
			textHeight = bounds.height();
		}

		this.gameModel.setDimmensions(innerView.tileBoard.getWidth(),
				innerView.tileBoard.getHeight(), innerView.getWidth(),
				innerView.getHeight());
	}

	@SuppressLint("NewApi")
	public void invalidateMenu() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Core.activity.invalidateOptionsMenu();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@SuppressLint("ClickableViewAccessibility")
	private class InnerView extends SurfaceView implements
			SurfaceHolder.Callback, Drawable {
		/**
		 * The two flags record readiness of the activity (set on resume) and of the surface (set
		 * in surfaceCreated). initController checks both, so the controller starts only once both
		 * are true.
		 */
		private boolean initializedActivity = false;
		private boolean initializedView = false;
		private Sprite tileBoard;
		private Sprite tileBoardCenter;
		private Sprite gameSelectorSource;
		private Sprite gameSelectorTarget;
		private Sprite[][] piecePlayer;
		private Paint paintSelectedZone;

		public InnerView(Context context) {

			super(context);
			setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {

					// Every event is consumed by returning true, even while no controller exists.
					if (gameController != null)
						gameController.onTouch(v, event);

					return true;
				}
			});

			tileBoard = new Sprite(BitmapFactory.decodeResource(Core.activity
					.getResources(), R.drawable.tile));
			tileBoardCenter = new Sprite(
					BitmapFactory.decodeResource(Core.activity.getResources(),
							R.drawable.tile_center));
			gameSelectorSource = new Sprite(BitmapFactory.decodeResource(
					Core.activity.getResources(), R.drawable.select));
			gameSelectorTarget = new Sprite(BitmapFactory.decodeResource(
					Core.activity.getResources(), R.drawable.tile_selected));

			// Piece sprites are indexed [player][type], with player 0 or 1 and type 0 to 2. The
			// bitmaps come from getResourceTile.
			piecePlayer = new Sprite[2][3];
			int player, tipo, resource;
			Bitmap bitmap;

			for (player = 0; player < 2; player++) {

				for (tipo = 0; tipo < 3; tipo++) {

					resource = getResourceTile(player, tipo);
					bitmap = BitmapFactory.decodeResource(
							Core.activity.getResources(), resource);
					piecePlayer[player][tipo] = new Sprite(bitmap);
				}
			}

			paintSelectedZone = new Paint();
			paintSelectedZone.setColor(Color.GRAY);
			paintSelectedZone.setStrokeWidth(3);
			paintSelectedZone.setStyle(Paint.Style.STROKE);

			// Registers this view for surfaceCreated and surfaceDestroyed, which start and stop
			// the drawing thread.
			getHolder().addCallback(this);
		}

		public void initializedActivity() {
			initializedActivity = true;
			initController();
		}

		private void initController() {

			if (initializedActivity && initializedView) {
				gameController.initializedActivity();
			}
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// A Java Thread cannot be restarted once it has terminated. A new GameThread is
			// therefore built when none exists or the previous one has finished, for example after
			// the surface was destroyed and recreated.
			if (gameThread == null
					|| gameThread.getState() == Thread.State.TERMINATED)
				gameThread = new GameThread(getHolder(), gameController, this);

			gameThread.start();
			initializedView = true;
			initController();
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			// Cleared so that readiness must be signalled again by the next surfaceCreated.
			initializedView = false;

			if (gameThread != null) {
				boolean retry = true;
				// After asking the thread to finish, join is retried through interrupts until it
				// returns, so the thread has ended before the surface is released.
				gameThread.finish();
				while (retry) {
					try {
						gameThread.join();
						retry = false;
					} catch (InterruptedException e) {
						// we will try it again and again...
					}
				}
			}
		}

		/**
		 * Drawing order matters, since later layers cover earlier ones: board tiles and stacks
		 * first, then reserve pieces, then either the scoring animations (at the end of a round)
		 * or the move animations, and finally the turn message during play.
		 */
		@Override
		public void draw(Canvas canvas) {

			canvas.drawColor(backgroundColor);

			if (gameModel == null || !gameModel.isInitialized()) {
				return;
			}
			
			int status = gameData.getStatus();
			AnimationPosition animation = gameModel.getAnimateBoard();
			Point deltaBoard = gameModel.getDeltaBoard();
			float scale = animation.getScale();
			float scaleGameSelector = gameModel.getScaleGameSelector();
			drawAnimateBoard(canvas, scale, scaleGameSelector, deltaBoard);
			drawPieces(canvas, scale);

			if (status == Constants.GameStatusType.END_ROUND1 || status == Constants.GameStatusType.END_ROUND2) {
				drawPoints(canvas, scale);
			} else {
				drawAnimations(canvas, scale);
			}

			if (status == Constants.GameStatusType.PLAY_ROUND1 || status == Constants.GameStatusType.PLAY_ROUND2) {
				// Player 0's message has its baseline at the top of their first piece zone, so it
				// sits just above the bottom row. Player 2's message is placed one text height
				// below the bottom of their zone at the top of the screen.
				if (gameData.getTurn() == 0) {
					canvas.drawText(textP1, xTextPosition[0],
							gameModel.getPiecePlayerZone(0, 0).top,
							paintTexto);
				} else {
					canvas.drawText(textP2, xTextPosition[1],
							gameModel.getPiecePlayerZone(1, 0).bottom + textHeight,
							paintTexto);
				}
			}	
		}

		private void drawPoints(Canvas canvas, float scale) {
			PiecePointAnimation animatePiecePoint = gameModel.getAnimationPoint();

			if (animatePiecePoint.isActive()) {
				animatePiecePoint.draw(canvas, scale);
			}

			CharAnimator animatorText = gameModel.getTextEndGameAnimator();

			if (animatorText .isActive()) {
				animatorText.draw(canvas);
			}
		}

		private void drawAnimateBoard(Canvas canvas, float scale,
				float scaleGameSelector, Point deltaBoard) {

			// Null entries in the tile list are skipped.
			for (TileData tile : gameData.getListTiles()) {

				if (tile == null)
					continue;

				Point p = gameModel.convertHexagonalToScreen(tile.getColumn(),
						tile.getRow());

				if (tile.isCenter()) {
					tileBoardCenter.draw(canvas, p.x + deltaBoard.x, p.y
							+ deltaBoard.y, scale);
				} else {
					tileBoard.draw(canvas, p.x + deltaBoard.x, p.y
							+ deltaBoard.y, scale);
				}

				if (tile.isSelected()) {
					gameSelectorTarget.draw(canvas, p.x + deltaBoard.x, p.y
							+ deltaBoard.y, scale);
				}

				// A tile holds up to four stacked pieces, and drawing stops at the first 0. A
				// value such as -2 belongs to player 1 and has type 2 - 1 = 1, so it uses
				// piecePlayer[1][1].
				for (int n = 0; n < 4; n++) {
					int piece = tile.getPiece(n);

					if (piece == 0) {
						break;
					}

					// positive pieces belong to the first player, negative to the second
					int i = (piece > 0 ? 0 : 1);
					int type = Math.abs(piece) - 1;
					Sprite sprite = piecePlayer[i][type];

					sprite.draw(canvas, p.x + deltaBoard.x, p.y + deltaBoard.y,
							scale);
				}

				// The source selector is drawn after the stack so that it marks the board tile
				// chosen as the source of a move.
				if (tile.equals(gameModel.getPieceInBoardSelected())) {
					gameSelectorSource.draw(canvas, p.x + deltaBoard.x, p.y
							+ deltaBoard.y, scale);
				}
			}
		}

		/**
		 * Player 0's row sits 10 pixels above the bottom edge and player 1's row 10 pixels below
		 * the top. Types start at x = 10, 40% and 70% of the width. Each frame re-registers every
		 * type's zone rectangle with the model, and touch handling and the turn text rely on these
		 * rectangles.
		 */
		private void drawPieces(Canvas canvas, float scale) {
			int player, tipo, x, y;

			for (player = 0; player < 2; player++) {
				PlayerData playerData = gameData.getPlayer(player);

				if (player == 0) {
					y = (int) (getHeight() - 10 - (tileBoard.getHeight() * scale));
				} else {
					y = 10;
				}

				for (tipo = 0; tipo < 3; tipo++) {
					x = tipo == 0 ? 10 : (tipo == 1 ? (int) (getWidth() * 0.40f)
							: (int) (getWidth() * 0.70f));
					Sprite sprite = piecePlayer[player][tipo];
					gameModel.createPiecePlayerZone(player, tipo, x, y, (int) (y + tileBoard
							.getHeight() * scale), (int) (x + tileBoard
									.getWidth() * scale));
					// Copies of a piece are offset by 0.3 times the sprite width, divided by (type
					// + 1). With a 60-pixel sprite at scale 1, type 0 gives offsets 0, 18 and 36,
					// and type 2 gives 0, 6 and 12.
					float inc = 1.0f / (tipo + 1);

					// Copies are drawn from slot 2 down to slot 0, so lower slots end up on top,
					// and slots the player no longer has available are skipped.
					for (int n = 2; n >= 0; n--) {
	
						int newX = (int) (x + sprite.getWidth() * scale * 0.3f * n * inc);

						if (playerData.isAvaible(tipo, n)) {																											
							sprite.draw(canvas, newX, y, scale);
						} 
					}
				}
			}

			// -1 means no reserve piece is selected. Otherwise the selector is drawn at the left
			// and top of the selected zone in the current turn's row.
			if(gameModel.getPieceSelected() != -1) {
				int turn = gameData.getTurn();
				Rect selectedZone = gameModel.getPiecePlayerZone(turn, gameModel.getPieceSelected());
				gameSelectorSource.draw(canvas, selectedZone.left, selectedZone.top, scale);
			}
		}

		private void drawAnimations(Canvas canvas, float scale) {
			// The moving piece is drawn at its current animated position until its animation
			// reports finished, using the sprite for its player and piece type.
			GameModel.AnimationPiece animationPiece = gameModel.getAnimationPiece();

			if (!animationPiece.isFinish()) {
				ScalePoint p = animationPiece.getPosition();
				int player = animationPiece.getPlayer();
				int piece = animationPiece.getPiece();
				Sprite sprite = piecePlayer[player][piece];
				sprite.draw(canvas, (int) p.x, (int) p.y, scale);
			}

			CharAnimator textAnimator = gameModel.getTextAnimator();

			if (textAnimator.isActive()) {
				textAnimator.draw(canvas);
			}
		}

		/**
		 * Maps a player (0 or 1) and piece type (0 to 2) to that piece's drawable. Any other pair
		 * returns -1.
		 */
		private int getResourceTile(int player, int tipo) {

			if (player == 0 && tipo == 0) {
				return R.drawable.pieza1_1;
			} else if (player == 0 && tipo == 1) {
				return R.drawable.pieza1_2;
			} else if (player == 0 && tipo == 2) {
				return R.drawable.pieza1_3;
			} else if (player == 1 && tipo == 0) {
				return R.drawable.pieza2_1;
			} else if (player == 1 && tipo == 1) {
				return R.drawable.pieza2_2;
			} else if (player == 1 && tipo == 2) {
				return R.drawable.pieza2_3;
			}

			return -1;
		}
	}

	/**
	 * Shows or hides the progress overlay. The change is posted to the UI thread, like the other
	 * overlay updates.
	 */
	public void showWaitWindow(final boolean show) {

		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				LinearLayout layouViewProgress = (LinearLayout) Core.activity
						.findViewById(R.id.gm_layout_progress);

				if (show) {
					layouViewProgress.setVisibility(View.VISIBLE);
				} else {
					layouViewProgress.setVisibility(View.GONE);
				}
			}
		});
	}
}
