/*
 * Fills the first nine slots of a tile array with one of five fixed board layouts, chosen by a
 * number from 1 to 5, and marks slot 0 as the center tile. Any other number leaves the array as it
 * was, and an array with fewer than nine slots throws ArrayIndexOutOfBoundsException.
 */
package com.obdavex.games.constructo.utils;

import com.obdavex.games.constructo.data.TileData;

public class PreconfiguredBoard {

	/**
	 * Overwrites slots 0 to 8 in place and returns nothing. saveBoard then stores the non-null
	 * slots in array order, so the center tile is written first.
	 */
	public static void generateBoard(TileData[] listTiles, int board) {
		
		// tablero = la diagonal aumenta hacia abajo  1 o 2 en lo profundo-
		// tablero = la diagonal aumenta hacia la derecha 3 en horizontal y 4 y 5 en diagonal -

		if(board == 1) {
			listTiles[0] = new TileData(4, 4); //central
			listTiles[1] = new TileData(4, 3); //left
			listTiles[2] = new TileData(4, 5); //right
			listTiles[3] = new TileData(3, 4); //up_left
			listTiles[4] = new TileData(3, 5); //up_right
			listTiles[5] = new TileData(5, 4); //down_left
			listTiles[6] = new TileData(5, 5); //down_right
			listTiles[7] = new TileData(6, 4);
			listTiles[8] = new TileData(2, 4);
			// Each layout sets this flag only on slot 0, after building all nine tiles, so each
			// layout has exactly one flagged center.
			listTiles[0].setCenter(true);
		}
		else if(board == 2) {
			listTiles[0] = new TileData(4, 4); //central
			listTiles[1] = new TileData(4, 3); //left
			listTiles[2] = new TileData(4, 5); //right
			listTiles[3] = new TileData(3, 4); //up_left
			listTiles[4] = new TileData(3, 5); //up_right
			listTiles[5] = new TileData(5, 4); //down_left
			listTiles[6] = new TileData(5, 5); //down_right
			listTiles[7] = new TileData(3, 6);
			listTiles[8] = new TileData(5, 6);
			listTiles[0].setCenter(true);
		}
		else if(board == 3) {
			listTiles[0] = new TileData(4, 4); //central
			listTiles[1] = new TileData(3, 4);
			listTiles[2] = new TileData(3, 5);
			listTiles[3] = new TileData(5, 4);
			listTiles[4] = new TileData(5, 5);
			listTiles[5] = new TileData(2, 4);
			listTiles[6] = new TileData(6, 4);
			listTiles[7] = new TileData(6, 5);
			listTiles[8] = new TileData(2, 5);
			listTiles[0].setCenter(true);
		}
		else if(board == 4) {
			listTiles[0] = new TileData(4, 4); //central
			listTiles[1] = new TileData(3, 4);
			listTiles[2] = new TileData(3, 5);
			listTiles[3] = new TileData(4, 3);
			listTiles[4] = new TileData(3, 3);
			listTiles[5] = new TileData(4, 2);
			listTiles[6] = new TileData(3, 2);
			listTiles[7] = new TileData(4, 1);
			listTiles[8] = new TileData(3, 1);
			listTiles[0].setCenter(true);

		}else if (board == 5){
			// Unlike boards 1 to 4, this layout centers on (3, 4). Its six pairs whose second
			// value runs from 1 to 3 repeat the last six pairs of board 4.
			listTiles[0] = new TileData(3, 4); //central
			listTiles[1] = new TileData(4, 3);
			listTiles[2] = new TileData(3, 3);
			listTiles[3] = new TileData(4, 2);
			listTiles[4] = new TileData(3, 2);
			listTiles[5] = new TileData(4, 1);
			listTiles[6] = new TileData(3, 1);
			listTiles[7] = new TileData(5, 2);
			listTiles[8] = new TileData(5, 3);
			listTiles[0].setCenter(true);

		}
	}
}
