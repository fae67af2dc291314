/*
 * Holds the state of the board-editing screen: screen and tile sizes, the loaded GameData, a 9×9
 * selection grid, a board pan offset, an animation and UI flags. Screen-to-hex conversions go
 * through the HexagonMathUtils instance after the board offset is subtracted. setDimmensions must
 * run before setTileScale or calculateMaxScaleCreateBoard, since both read the stored tile and
 * screen sizes. isAllowRemoveTile uses a recursive neighbour search to decide whether removing a
 * tile keeps the board connected.
 */
package com.obdavex.games.constructo.activities.createboard;

import android.annotation.SuppressLint;
import android.graphics.Point;

import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.HexagonMathUtils;
import com.obdavex.games.constructo.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class CreateBoardModel {
	private int screenW;
	private int screenH;
	private int tileW;
	private int tileH;

	private GameData gameData = null;
	/**
	 * Fixed 9×9 grid; its dimensions also set the range that positionBounds accepts.
	 */
	private int[][] selectedTiles = new int[9][9];
	/**
	 * Obtained from HexagonMathUtils.instance(); setTileScale changes its hexagon width, and every
	 * later conversion in this class uses that width.
	 */
	private HexagonMathUtils math = HexagonMathUtils.instance();
	private AnimationPosition animateBoard = new AnimationPosition();
	private Point deltaBoard = new Point();
	private boolean isInitialized = false;
	private boolean showSelectBoard;
	private int typeOfSelect;


	public void setDimmensions(int tileW, int tileH, int screenW, int screenH) {
		this.tileW = tileW;
		this.tileH = tileH;
		this.screenW = screenW;
		this.screenH = screenH;

		// Resets the hexagon width to the full, unscaled tile width whenever new sizes arrive.
		setTileScale(1.0f);
	}

	public CreateBoardModel() {
		setShowSelectBoard(false);
	}

	public int[][] getSelectedTiles() {
		return selectedTiles;
	}

	public GameData getGameData() {
		return gameData;
	}

	public void setGameData(GameData gameData) {
		this.gameData = gameData;
	}

	public AnimationPosition getAnimateBoard() {
		return animateBoard;
	}

	public Point convertHexagonalToScreen(int column, int row) {
		return math.hexToPixel(column, row);
	}

	public Point getNeigthBors(int column, int row, int orientation) {
		return math.getNeigthBors(column, row, orientation);
	}

	public Point pixelToHex(int x, int y) {
		// Removes the board's pan offset first, so the hex math works on board-relative
		// coordinates.
		return math.pixelToHex(x - deltaBoard.x, y - deltaBoard.y);
	}

	public void setDeltaBoard(int x, int y) {
		deltaBoard.x = x;
		deltaBoard.y = y;
	}

	public Point getDeltaBoard() {
		return deltaBoard;
	}

	/**
	 * Synchronized together with isInitialized so a flag set on one thread is seen by a reader on
	 * another.
	 */
	public synchronized void setInitialized() {
		isInitialized = true;

	}

	public synchronized boolean isInitialized() {
		return isInitialized;
	}

	/**
	 * Checks that every pair of remaining tiles stays connected when the tile
	 * at the given position is removed.
	 */
	@SuppressLint("UseSparseArrays")
	public boolean isAllowRemoveTile(int column, int positionY) {
		TileData[] array = gameData.getListTiles();
		Map<Integer, Boolean> tilesVisitados = new HashMap<Integer, Boolean>();
		boolean isReachable = true;

		// Tests each unordered pair (i, j>i) of non-null tiles that are not at the removed
		// position; with fewer than two such tiles no pair is tested and true is returned.
		for (int i = 0; (i < array.length) && isReachable; i++) {
			if (array[i] != null
					&& !(array[i].getColumn() == column && array[i].getRow() == positionY)) {
				for (int j = i + 1; (j < array.length) && isReachable; j++) {
					if (array[j] != null
							&& !(array[j].getColumn() == column && array[j]
									.getRow() == positionY)) {
						// The visited set is reset for each pair so marks from the previous search
						// cannot block this one.
						tilesVisitados.clear();
						isReachable = isReachable(tilesVisitados, array,
								array[i], array[j], column, positionY);
						if (!isReachable) {
							return false;
						}
					}

				}
			}
		}
		return isReachable;
	}

	/**
	 * Depth-first search from tileInit over the six hex neighbours, never stepping onto the
	 * removed position or onto positions without a tile; each tile found is compared with tileEnd
	 * by reference.
	 */
	private boolean isReachable(Map<Integer, Boolean> tilesVisitados,
			TileData[] array, TileData tileInit, TileData tileEnd, int column,
			int positionY) {
		TileData tAux;

		for (int orientation = 0; orientation < 6; orientation++) {
			Point p = this.getNeigthBors(tileInit.getColumn(),
					tileInit.getRow(), orientation);

			if (!(p.x == column && p.y == positionY)
					&& (Utils.getIndexInTileArray(array, p.x, p.y) >= 0)
					&& !tilesVisitados.containsKey(Utils.getIndexInTileArray(
							array, p.x, p.y))) {
				tAux = array[Utils.getIndexInTileArray(array, p.x, p.y)];
				if (tAux == tileEnd) {
					return true;
				}
				tilesVisitados.put(
						Utils.getIndexInTileArray(array, p.x, p.y), true);

				boolean resultado = isReachable(tilesVisitados, array, tAux,
						tileEnd, column, positionY);
				// Unmarks the tile after exploring it, so other branches may pass through it
				// again; the search therefore tries alternative paths rather than visiting each
				// tile only once.
				tilesVisitados.remove(Utils.getIndexInTileArray(array, p.x, p.y));
				if (resultado) {
					return true;
				}
			}
		}

		return false;
	}

	public boolean positionBounds(int column, int row) {
		return column >= 0 && column < selectedTiles.length && row >= 0
				&& row < selectedTiles[0].length;
	}

	public boolean isShowSelectBoard() {
		return showSelectBoard;
	}

	public void setShowSelectBoard(boolean showSelectBoard) {
		this.showSelectBoard = showSelectBoard;
	}

	public int getTypeOfSelect() {
		return typeOfSelect;
	}

	public void setTypeOfSelect(int typeOfSelect) {
		this.typeOfSelect = typeOfSelect;
	}

	public void setTileScale(float scale) {
		// The scaled width is truncated to an int, e.g. tileW 90 at scale 1.5 gives 135.
		math.setWithHexagon((int)(tileW * scale));
	}

	public float calculateMaxScaleCreateBoard(int maxCol, int maxRow) {
		float scale = getAnimateBoard().getScale();	
		int width = screenW;
		// Reserves two scaled tile heights of vertical space that the board may not use.
		int height = (int) (screenH - (tileH * scale * 2));
		float maxWidthTileX = width
				/ (((maxCol + 0.5f) * 3f / 4f));
		// height / (maxRow + 1) is integer division, done before the float divide by sqrt(3)/2.
		float maxWidthTileY = (float) (height / (maxRow + 1) / (Math.sqrt(3) / 2));
		float maxWidth = Math.min(maxWidthTileX, maxWidthTileY);
		// E.g. screen 800×1200, tileW = tileH = 100, scale 1, maxCol = maxRow = 9: X gives
		// 800/7.125 ≈ 112.3, Y gives 1000/10 = 100 then /0.866 ≈ 115.5, so the result is 112.3/100
		// ≈ 1.12.
		float percent = (maxWidth / tileW);
		
		return percent;
	}

	public int getScreenWidth() {
		return screenW;
	}

	public int getScreenHeight() {
		return screenH;
	}

	public int getTileWidth() {
		return tileW;
	}

	public int getTileHeight() {
		return tileH;
	}
	
}
