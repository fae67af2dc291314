package com.obdavex.games.constructo.activities.createboard;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.ScalePoint;
import com.obdavex.games.constructo.interfaces.Callbackable;
import com.obdavex.games.constructo.interfaces.Updateable;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.TouchHandler;
import com.obdavex.games.constructo.utils.UI;
import com.obdavex.games.constructo.utils.Utils;

/**
 * Runs on the game thread: loads the game, handles taps to add or remove tiles up to nine, and
 * animates the zoom to fit the board.
 */
public class CreateBoardController implements Updateable {
	
	// Modelo del juego
	private CreateBoardModel gameModel = null;
	private GameData gameData = null;
	private TouchHandler touchHandler;

	//Actividad asociada al controlador...
	private CreateBoardActivity gameActivity;
	
	//Indica si se ha inicializado la actividad..
	private boolean activityInitialized = false;
	// Indica si se ha iniciado el controlador
	private boolean initialized = false;
	
	//Tic para cambiar el tipo de seleccion de las celdas
	private float tickTypeOfSelect = 0;
	//Dato para marcar el tipo de seleccion de celda
	private int typeOfSelect = 0;
	
	// Constructor
	public CreateBoardController(CreateBoardActivity gameActivity) {
		this.gameActivity = gameActivity;
		this.touchHandler = new TouchHandler(5);
		
		activityInitialized = false;
		initialized = false;
		this.gameModel = new CreateBoardModel();
	}
	
	/**
	 * Informa al modelo que la actividad esta iniciada
	 */
	public void initializedActivity() {
		activityInitialized = true;
		initializated();
	}
	
	private boolean loadData(){
		// == Cargar la informacion necesaria para el juego...
		if(this.gameActivity != null && this.gameActivity.getIntent() != null && 
				this.gameActivity.getIntent().getExtras() != null){
			// 0 is the missing-value default, so it is treated as "no game"; the alert then sends
			// the user back to the main menu.
			long gameId = this.gameActivity.getIntent().getExtras().getLong(Constants.Key.GAME_ID, 0);
			if(gameId != 0){
				this.gameData = Core.gameStorage.getGameData(gameId);
				this.gameModel.setGameData(this.gameData);
			}
		}
		// Si no existe la información de la partida a crear ->
		// Redireccionar al menú principal.
		if (gameData == null) {
			UI.showAlert(Core.activity, Core.activity.getString(R.string.error),
					Core.activity.getString(R.string.gm_not_loaded),
					new Callbackable() {
						@Override
						public void callback(Object o) {
							Core.launchOpenActivity(MainActivity.class);
						}
					});
			return false;
		}
		return true;
	}
	
	private void initializated(){
		if (!initialized && activityInitialized) {
			if(!loadData()){
				// Marked initialized even when loading fails so the alert is not shown again.
				initialized = true;
				return;
			}
			
			this.gameActivity.loadData(gameModel);
			this.initializeCreateBoard();
			
			initialized = true;
			this.gameModel.setInitialized();
		}
	}
	
	public void onTouch(View v, MotionEvent event) {
		if (this.touchHandler != null) {
			this.touchHandler.onTouch(v, event);
		}
	}

	@Override
	public boolean update(float deltaTime) {
		if (gameModel != null && gameModel.isInitialized() && !gameModel.isShowSelectBoard()) {
			return this.updateCreateBoard(deltaTime);
		}

		return true;
	}
	
	private boolean updateCreateBoard(float deltaTime){
		//Obligamos a las animaciones a actualizarse segun su respectivo algoritmo
		AnimationPosition animation = gameModel.getAnimateBoard();
		if(animation.isActive()){
			animation.update(deltaTime);
			
			//Actualizamos el offset para que muestre el board
			int widthScreen = gameModel.getScreenWidth();
			int heightScreen = gameModel.getScreenHeight();
			ScalePoint p = animation.getPosicion();
			// The offset puts the animated focus point at the centre of the screen.
			gameModel.setDeltaBoard((int)(widthScreen / 2 - p.x), (int)(heightScreen / 2 - p.y));
			gameModel.setTileScale(p.scale);
		}
		
		//Procesamos las acciones tactiles pendientes
		for (TouchHandler.TouchEvent event : touchHandler.getEvents()) {
			if (!event.consumed) {
				if( (event.type == TouchHandler.TouchType.TOUCH || 
						event.type == TouchHandler.TouchType.DROP ||
						event.type == TouchHandler.TouchType.DOUBLE_TOUCH)){
					
					Point ptH = gameModel.pixelToHex(event.x, event.y);
					this.selectTileCreateBoard(ptH.x, ptH.y);
				}
			}
		}
		
		//Tic para que cambie el tipo de seleccion...
		tickTypeOfSelect += deltaTime;
		// Subtracting rather than resetting keeps the 0.3 s blink steady when frames run long.
		if(tickTypeOfSelect >= 0.3f){
			tickTypeOfSelect -= 0.3f;
			this.typeOfSelect++;
			if(this.typeOfSelect == 2){
				this.typeOfSelect = 0;
			}
			gameModel.setTypeOfSelect(this.typeOfSelect);
		}
		return true;
	}

	private void initializeCreateBoard(){
		//Posicionar el zoom correctamente en la pantalla...
		AnimationPosition animation = gameModel.getAnimateBoard();
		animation.setScale(this.gameModel.calculateMaxScaleCreateBoard(9, 9));
		animation.setPosition(gameModel.getScreenWidth() / 2, gameModel.getScreenHeight() / 2);
		//Seleccionar el centro enel tablero...
		int[][] selectedTiles = gameModel.getSelectedTiles();
		// The centre of the 9x9 grid is marked as a free cell so the first selection places a tile
		// there.
		selectedTiles[4][4] = 1;
		this.selectTileCreateBoard(4, 4);
	}
	
	private void selectTileCreateBoard(int column, int row){
		int[][] selectedTiles = gameModel.getSelectedTiles();
		
		boolean isMarked = false; //Opcion de poner ficha
		boolean isCancel = false; //Opcion de quitar ficha
		boolean isSelectable = true; //Opcion por defecto
		
		TileData[] tiles = this.gameData.getListTiles();
		int nZero = Utils.getFirstIndexNullArray(tiles);
		
		if(gameModel.positionBounds(column, row)){
			//Si podemos dibujar una ficha...
			if(selectedTiles[column][row] == 1){
				isMarked = true;
			//Si podemos remover una ficha...
			}else if(selectedTiles[column][row] == 2){
				isCancel = true;
			}else{
				//Si no podemos dibujar ni quitar...
				isSelectable = false;
			}
			
			if(isSelectable){
				//Comprobar que no rebasa los limites...
				if((!isMarked || nZero != -1) && (!isCancel || nZero != 1)){
					if(isMarked){
						selectedTiles[column][row] = 2;
						
						TileData tile = new TileData();
						tile.setColumn(column);
						tile.setRow(row);
						tiles[nZero] = tile;
					}else if(isCancel){
						// The model may refuse a removal; the free-cell marks and zoom are still
						// recomputed afterwards.
						if(gameModel.isAllowRemoveTile(column, row)){
							selectedTiles[column][row] = 0;
							Utils.removeInTileArray(tiles, column, row);
						}
					}

					//== Actualizar la información del tablero..
					//= Marcar las celdas posibles...
					this.selectNeightborsCreateBoard();
					//= Actualizar la animacion del board a la nueva escala
					this.initAnimationCreateBoard();
					//= Obtener el numero de celdas seleccionadas...
					nZero = Utils.getFirstIndexNullArray(tiles);
					if(nZero == -1){
						// A full array reports -1, which is mapped to 9 tiles for the counter.
						nZero = 9;
					}
					if(this.gameActivity != null){
						this.gameActivity.changeTilesInBoard(nZero);
					}
				}
			}
		}
	}
	
	/**
	 * Inicialida una animacion para pasar entre un zoom y otro, teniendo como
	 * valor inicial el zoom actual.
	 */
	private void initAnimationCreateBoard() {
		
		AnimationPosition animation = gameModel.getAnimateBoard();
		
		//Calculamos la escala en la que deberiamos de ponernos
		int[] maxSize = calculateMaxSizeCreateBoard();
		float actualScale = animation.getScale();
		float endScale = this.gameModel.calculateMaxScaleCreateBoard(maxSize[0], maxSize[1]);
		this.gameModel.setTileScale(endScale);
		
		//Calculamos el centro para obtener el nuevo punto...
		int[] size = this.getMinMaxSizeCreateBoard();
		int maxTileX = size[0] + size[1];
		int maxTileY = size[2] + size[3];
		int tileX = maxTileX / 2;
		int tileY = maxTileY / 2;
		//Debemos bajar la pantalla la mitad de la altura...
		//El ancho ya lo calcula correctamente...
		Point p = gameModel.convertHexagonalToScreen(
				tileX, tileY);
		
		//Dimensiones...
		int tileW = gameModel.getTileWidth();
		int tileH = gameModel.getTileHeight();
		
		//Sumamos el valor de la mitad...
		if((maxTileX % 2) == 1){
			p.x += (tileW * 0.5f * endScale);
		}
		
		if((maxTileY % 2) == 1){
			p.y += (tileH * 0.5f * endScale);
		}
		
		p.x += (tileW * 0.5f * endScale);
		p.y += (tileH * 0.25f * endScale);
		
		this.gameModel.setTileScale(actualScale);
		
		animation.initializeAnimation(p.x, p.y, endScale, 0.3f);
	}
	
	private void selectNeightborsCreateBoard(){
		int[][] selectedTiles = gameModel.getSelectedTiles();
		//Primero quitamos todos las marcas de posible
		for(int x = 0; x < selectedTiles.length; x ++){
			for(int y = 0; y < selectedTiles[0].length; y ++){
				if(selectedTiles[x][y] == 1){
					selectedTiles[x][y] = 0;
				}
			}
		}
		
		for(int x = 0; x < selectedTiles.length; x ++){
			for(int y = 0; y < selectedTiles[0].length; y ++){
				if(selectedTiles[x][y] == 2){
					for(int i = 0; i < 6; i++){
						Point p = gameModel.getNeigthBors(x, y, i);
						if(gameModel.positionBounds(p.x, p.y) && 
								selectedTiles[p.x][p.y] == 0){
							selectedTiles[p.x][p.y] = 1;
						}
					}
				}
			}
		}
	}
	
	/**
	 * Calcula los limites del tablero
	 * @return min y max
	 */
	private int[] getMinMaxSizeCreateBoard(){
		//Calculamos las maximas opciones...
		int minX = 9;
		int maxX = 0;
		int minY = 9;
		int maxY = 0;
		
		int[][] selectedTiles = gameModel.getSelectedTiles();
		//Vemos cuantas columnas mostrar
		for(int x = 0; x < selectedTiles.length; x ++){
			for(int y = 0; y < selectedTiles[0].length; y ++){
				int nType = selectedTiles[x][y];
				if(nType > 0){
					//Es posible o estan marcadas...
					if(minX > x){
						minX = x;
					}
					if(maxX < x){
						maxX = x;
					}
					if(minY > y){
						minY = y;
					}
					if(maxY < y){
						maxY = y;
					}
				}
			}
		}
		return new int[]{minX, maxX, minY, maxY};
	}
	
	private int[] calculateMaxSizeCreateBoard(){
		int[] size = getMinMaxSizeCreateBoard();
		// Inclusive spans, e.g. columns 3..5 give 3 columns.
		int numColumns = size[1] - size[0] + 1;
		int numRows = size[3] - size[2] + 1;
		return new int[]{numColumns, numRows};
	}
}
