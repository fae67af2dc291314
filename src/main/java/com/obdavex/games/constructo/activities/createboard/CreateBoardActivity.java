/*
 * Shows the board editor where a player places nine hexagonal tiles or picks a preconfigured
 * board, then starts the round. The SurfaceView InnerView draws the model's selection grid on a
 * GameThread, and touches go to CreateBoardController, which edits the model and calls back into
 * loadData and changeTilesInBoard. The controller is told the activity is ready only after
 * onResume has run and the surface exists; it then loads the game and hands the model to loadData.
 * Starting a round marks a centre tile, advances the game status, saves the game and opens it by
 * id.
 */
package com.obdavex.games.constructo.activities.createboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.Sprite;
import com.obdavex.games.constructo.interfaces.Drawable;
import com.obdavex.games.constructo.thread.GameThread;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;
import com.obdavex.games.constructo.utils.Utils;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateBoardActivity extends SherlockActivity {
	
	private InnerView innerView;
	private LinearLayout layoutTiles;
	
	private TextView textCountTiles;
	private MenuItem menuBegin;
	
	/**
	 * Stays null until the controller calls loadData, so onCreateOptionsMenu and draw check it
	 * before use.
	 */
	private CreateBoardModel gameModel = null;
	private CreateBoardController gameController = null;
	/**
	 * Rebuilt in surfaceCreated when absent or terminated, because a Thread can be started only
	 * once.
	 */
	private GameThread gameThread = null;
	private GameData gameData = null;
	private int backgroundColor = Color.rgb(230, 227, 220);
	
	/**
	 * The pager and its adapter are created on the first menuSelectBoard and reused afterwards.
	 */
	ViewPager mPager;
    FullScreenImageAdapter mPagerAdapter;
	
	@Override
	protected void attachBaseContext(Context newBase) {
		// The Calligraphy wrapper lets that library apply its fonts to the views this activity
		// inflates.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_game);
		Core.init(this);

		// InnerView is built after Core.init, and its constructor reads its bitmaps through
		// Core.activity.
		innerView = new InnerView(this);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		innerView.setLayoutParams(lp);

		// anadir la vista a la pantalla...
		RelativeLayout layoutScreen = (RelativeLayout) findViewById(R.id.game_screen);
		// Index 0 puts the surface behind the other children of game_screen, so they draw over it.
		layoutScreen.addView(innerView, 0);

		this.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

		layoutTiles = (LinearLayout) findViewById(R.id.gm_layout_tiles);
		layoutTiles.setVisibility(View.GONE);
		
		// The controller builds its own CreateBoardModel and does nothing until InnerView reports
		// that both the activity and the surface are ready.
		gameController = new CreateBoardController(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getSupportMenuInflater().inflate(R.menu.menu_create_board, menu);
		
		// menuBegin and buttonMenuBeginRound are the same item. Both buttons stay hidden until the
		// model is initialized and the board picker is closed; invalidateOptionsMenu reruns this
		// check.
		menuBegin = menu.findItem(R.id.gm_menu_begin);
		MenuItem buttonMenuBeginRound = menu.findItem(R.id.gm_menu_begin);
		MenuItem buttonMenuSelectBoard = menu.findItem(R.id.gm_menu_select_board);
		buttonMenuBeginRound.setVisible(false);
		buttonMenuSelectBoard.setVisible(false);
		
		if(this.gameModel != null && this.gameModel.isInitialized() &&
				!this.gameModel.isShowSelectBoard()){
			buttonMenuBeginRound.setVisible(true);
			buttonMenuSelectBoard.setVisible(true);
		}
		return true;
	}
	
	/**
	 * nTilesInBoard is the number of placed tiles, 0 to 9, and the label shows how many remain, so
	 * 4 placed gives " x5 ". Begin is enabled only at 9. The work is posted to the UI thread
	 * because views may only be changed there, and nothing happens before setLayoutCreateBoard has
	 * found the label.
	 */
	public void changeTilesInBoard(final int nTilesInBoard){
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (textCountTiles != null) {
					textCountTiles.setText(" x"
							+ (9 - (nTilesInBoard)) + " ");
					if(menuBegin != null){
						if (nTilesInBoard == 9){
							menuBegin.setEnabled(true);
						}else{
							menuBegin.setEnabled(false);
						}
					}
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == android.R.id.home) {
			onBackPressed();
		} else if (itemId == R.id.gm_menu_select_board) {
			menuSelectBoard();	
		} else if (itemId == R.id.gm_menu_begin) {
			menuStartRound();
		}

		// Returns true for every item, including ids that match no branch.
		return true;
	}
	
	@SuppressLint("NewApi")
	private void menuStartRound(){
		// Continues only when getFirstIndexNullArray finds no null slot, meaning all nine tiles
		// are placed. CREATE_BOARD_ROUND1 becomes PLAY_ROUND1 and any other status becomes
		// PLAY_ROUND2. The game is saved before it is opened by id.
		GameData gameData = gameModel.getGameData();
		TileData[] arrayTiles = gameData.getListTiles();
		int nZero = Utils.getFirstIndexNullArray(arrayTiles);
		if(nZero == -1){
			this.selectCenterBoard(arrayTiles);
			gameData.setLastDate(System.currentTimeMillis());
			if(gameData.getStatus() == Constants.GameStatusType.CREATE_BOARD_ROUND1){
				gameData.setStatus(Constants.GameStatusType.PLAY_ROUND1);
			}else{
				gameData.setStatus(Constants.GameStatusType.PLAY_ROUND2);
			}
			Core.gameStorage.saveBoard(gameData);
			Core.launchOpenGame(gameData.getId());
		}
	}

	/**
	 * Returns at once if a tile is already the centre. Otherwise it takes the midpoint of the
	 * bounding box of the placed tiles, using integer division: rows 2 to 5 and columns 3 to 6
	 * give row 3, column 4. The bounds start inverted at 9 and 0, so any tile narrows them.
	 */
	private void selectCenterBoard(TileData[] arrayTiles){
		int minRow = 9;
		int maxRow = 0;
		int minColumn = 9;
		int maxColumn = 0;
		for(TileData tile : arrayTiles){
			if(tile != null){
				if(tile.isCenter()){
					return;
				}
				int row = tile.getRow();
				int column = tile.getColumn();
				minRow = Math.min(minRow, row);
				minColumn = Math.min(minColumn, column);
				maxRow = Math.max(maxRow, row);
				maxColumn = Math.max(maxColumn, column);
			}
		}
		//Find the center
		int centerRow = (maxRow + minRow) / 2;
		int centerColumn = (maxColumn + minColumn) / 2;
		// Pass 0 tries the midpoint itself, and passes 1 to 6 try its neighbours in directions 0
		// to 5. The first cell that holds a tile becomes the centre.
		for(int i = 0; i<= 6; i++){
			int row = centerRow;
			int column = centerColumn;
			if(i != 0){
				Point neighbor = gameModel.getNeigthBors(centerColumn, centerRow,
						i - 1);
				column = neighbor.x;
				row = neighbor.y;
			}
			for(TileData tile : arrayTiles){
				if(tile != null){
					int rowTile = tile.getRow();
					int columnTile = tile.getColumn();
					if(columnTile == column && rowTile == row){
						tile.setCenter(true);
						return;
					}
				}
			}
		}
		//Si se llega hasta aqui es que no existe el centro, y por tanto el
		//tablero no es coherente, para lo cual se pone el primer elemento
		//del tablero como centro evitando asi un mal comportamiento
		arrayTiles[0].setCenter(true);
	}
	
	@SuppressLint("NewApi")
	private void menuSelectBoard(){
		// Runs on the UI thread. Setting showSelectBoard also stops the controller's update from
		// handling edit touches.
		this.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
            	gameModel.setShowSelectBoard(true);
    			invalidateOptionsMenu();
    			
    			if(mPager == null){
    	    		mPager = (ViewPager) findViewById(R.id.gm_pager);
    	    	}
    			if(mPagerAdapter == null){
    				// Page p of this adapter maps to preconfigured board p + 1 in selectBoard, and
    				// the last page, position 5, returns to the editor.
    				mPagerAdapter = new FullScreenImageAdapter(((CreateBoardActivity)Core.activity),
    						new int[] { R.drawable.board2,
    							R.drawable.board3,
    							R.drawable.board4,
    							R.drawable.board5,
    							R.drawable.board6,
    							R.drawable.board1});
            		
    				mPager.setAdapter(mPagerAdapter);
    			}
    			// The picker always reopens on its first page.
    			mPager.setCurrentItem(0);
    			
    			// Swaps the views: the board picker becomes visible and the game screen with the
    			// surface is hidden.
    			LinearLayout layouViewBoard = (LinearLayout)Core.activity.findViewById(R.id.gm_layout_view_board);
    			layouViewBoard.setVisibility(View.VISIBLE);
    			RelativeLayout layouGameScreen = (RelativeLayout)Core.activity.findViewById(R.id.game_screen);
    			layouGameScreen.setVisibility(View.GONE);
            }
		});
	}

	@Override
	public void onBackPressed() {
		// super finishes this activity, and MainActivity is then started explicitly.
		super.onBackPressed();

		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
		finish();
	}

	@Override
	protected void onResume() {
		// Each resume reports the activity as ready, but the controller's initialized flag makes
		// it load only once.
		super.onResume();

		// Iniciar carga de recursos
		Core.init(this);

		// Es necesario avisar al controlador de cuando la actividad ha sido
		// iniciada del todo para que no desperdicie recursos en la carga de los
		// mismos
		innerView.initializedActivity();
	}

	/**
	 * The controller calls this once, just before initializeCreateBoard. That method sizes and
	 * centres the board from the dimensions stored at the end of this method, so they are set even
	 * when a round is launched immediately.
	 */
	public void loadData(CreateBoardModel gameModel) {
		this.gameModel = gameModel;
		gameData = gameModel.getGameData();
		if (gameData != null) {
			layoutTiles.setVisibility(View.GONE);
			// Setting this flag first makes setLayoutCreateBoard open the board picker.
			gameModel.setShowSelectBoard(true);
			setLayoutCreateBoard(gameData);
			// In round two against an ANDROID player the editor is skipped. A preconfigured board
			// numbered by Utils.randInt(1, 5) fills a new nine-slot array, and the game is saved
			// and opened directly.
			if (gameData.getStatus() == Constants.GameStatusType.CREATE_BOARD_ROUND2
					&& gameData.getPlayer(1).getType() == Constants.PlayerType.ANDROID){
				//Se rellena el tablero con registros que se puede escojer...
				gameData.setStatus(Constants.GameStatusType.PLAY_ROUND2);
				TileData[] tiles = new TileData[9];
				PreconfiguredBoard.generateBoard(tiles, Utils.randInt(1, 5));
				gameData.setListTiles(tiles);
				Core.gameStorage.saveBoard(gameData);
				Core.launchOpenGame(gameData.getId());
			}
		}
		//Se calculan las dimensiones del tablero una vez cargado en controlable
		gameModel.setDimmensions(innerView.tileBoard.getWidth(), 
				innerView.tileBoard.getHeight(), innerView.getWidth(), innerView.getHeight());
	}

	private void setLayoutCreateBoard(GameData gameData){
		layoutTiles.setVisibility(View.VISIBLE);
		textCountTiles = (TextView) findViewById(R.id.gm_count_tiles);
		// "x9": none of the nine tiles placed yet.
		textCountTiles.setText("x9");
		if(this.gameModel.isShowSelectBoard()){
			menuSelectBoard();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	/**
	 * La ultima posicion vuelve al editor de tablero; el resto genera el
	 * tablero predefinido correspondiente y empieza la ronda.
	 */
	@SuppressLint("NewApi")
	public void selectBoard(int position) {
		// Clearing showSelectBoard lets the controller handle editor touches again and makes the
		// menu show Begin and Select board.
		if (position == 5) {
			gameModel.setShowSelectBoard(false);
			Core.activity.findViewById(R.id.gm_layout_view_board).setVisibility(View.GONE);
			RelativeLayout layouGameScreen = (RelativeLayout) Core.activity.findViewById(R.id.game_screen);
			layouGameScreen.setVisibility(View.VISIBLE);
			invalidateOptionsMenu();
		} else {
			GameData gameData = gameModel.getGameData();
			TileData[] arrayTiles = gameData.getListTiles();
			// generateBoard receives the game's own tile array, and menuStartRound checks that
			// same array for null slots before it starts the round.
			PreconfiguredBoard.generateBoard(arrayTiles, position + 1);
			menuStartRound();
		}
	}

	/**
	 * Vista interna donde se visualiza el juego.
	 */
	@SuppressLint("ClickableViewAccessibility")
	private class InnerView extends SurfaceView implements SurfaceHolder.Callback,
			Drawable {

		/**
		 * The controller is notified only when both flags are true, in whichever order they are
		 * set. initializedView is cleared when the surface is destroyed, while initializedActivity
		 * stays set.
		 */
		private boolean initializedActivity = false;
		private boolean initializedView = false;
		/**
		 * tileBoard draws placed tiles, and its size is passed to the model. The two selector
		 * frames alternate every 0.3 s through the controller's typeOfSelect, 0 or 1.
		 */
		Sprite tileBoard;
		Sprite[] createBoardSelector;
		
		public InnerView(Context context) {
			super(context);

			// Touches before the controller exists are dropped. Returning true consumes every
			// event, so the view receives the full gesture.
			this.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (gameController != null) {
						gameController.onTouch(v, event);
					}
					return true;
				}
			});
			
			this.tileBoard = new Sprite(BitmapFactory.decodeResource(
					Core.activity.getResources(), R.drawable.tile));
			
			this.createBoardSelector = new Sprite[2];
			this.createBoardSelector[0] = new Sprite(BitmapFactory.decodeResource(
					Core.activity.getResources(), R.drawable.tile_select_1));
			this.createBoardSelector[1] = new Sprite(BitmapFactory.decodeResource(
					Core.activity.getResources(), R.drawable.tile_select_2));
			
			this.getHolder().addCallback(this);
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

		public void surfaceCreated(SurfaceHolder holder) {
			if (gameThread == null
					|| gameThread.getState() == Thread.State.TERMINATED) {
				// Abrir un hilo con un tic regular diferente de la
				// visualizacion...
				// no utilizar aqui nada de carga de recursos!!!!
				gameThread = new GameThread(getHolder(), gameController, this);
			}
			gameThread.start();
			initializedView = true;
			initController();
		}

		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
		}

		/**
		 * finish asks the thread to stop, and join is retried after each interrupt so the thread
		 * has ended before the surface is released.
		 */
		public void surfaceDestroyed(SurfaceHolder holder) {
			initializedView = false;
			if (gameThread != null) {
				boolean retry = true;
				gameThread.finish();
				while (retry) {
					try {
						gameThread.join();
						retry = false;
					} catch (InterruptedException e) {
					}
				}
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// Cells in selectedTiles hold 0 for empty, 1 for a free neighbour of a placed tile,
			// and 2 for a placed tile. Only 1 and 2 are drawn, at their hexagon screen position
			// plus deltaBoard, which the controller sets to the screen centre minus the animated
			// position, scaled by the animation's scale.
			canvas.drawColor(backgroundColor);
			if(gameModel != null && gameModel.isInitialized()){
				//Zona Actualizar el board del juego...
				Point deltaBoard = gameModel.getDeltaBoard();
				
				int[][] selectedTiles = gameModel.getSelectedTiles();
				int typeOfSelect = gameModel.getTypeOfSelect();
				Sprite tileSelect = createBoardSelector[typeOfSelect];
				
				Point p;
				AnimationPosition animation = gameModel.getAnimateBoard();
				for (int x = 0; x < selectedTiles.length; x++) {
					for (int y = 0; y < selectedTiles[0].length; y++) {
						int nType = selectedTiles[x][y];
						if (nType > 0) {
							p = gameModel.convertHexagonalToScreen(x, y);
							if (nType == 2) {
								tileBoard.draw(canvas,
										p.x + deltaBoard.x, 
										p.y + deltaBoard.y, animation.getScale());
							} else {
								tileSelect.draw(canvas,
										p.x + deltaBoard.x, p.y + deltaBoard.y, animation.getScale());
							}
						}
					}
				}
				//Fin Actualizar el board del juego...
			}
		}

	}
}
