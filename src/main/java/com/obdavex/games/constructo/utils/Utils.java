package com.obdavex.games.constructo.utils;

import com.obdavex.games.constructo.data.TileData;

import java.util.Random;

/**
 * Utilidades comunes del tablero: conversión de piezas y manejo de los arrays de casillas.
 */
public class Utils {

	/**
	 * One generator serves every call, so calls draw from a single sequence.
	 */
	private static final Random random = new Random();

	/**
	 * A piece is 1..3; player 0 keeps it positive and player 1 negative, one character each. Any
	 * other value gives ' ', which putPiece takes as not placed.
	 */
	public static char pieceToRaw(int piece, int turn) {
		int value = Math.abs(piece);
		if (value < 1 || value > 3) {
			return ' ';
		}
		// The sign of the piece is dropped. Piece 2 gives '2' for turn 0 and '5' for turn 1, since
		// '3' + 2 is '5'.
		return (char) ((turn == 0 ? '0' : '3') + value);
	}

	/**
	 * Inverse of pieceToRaw: '1'..'3' give 1..3, '4'..'6' give -1..-3, anything else 0.
	 */
	public static int rawToPiece(char raw) {
		int value = raw - '0';
		if (value >= 1 && value <= 3) {
			return value;
		} else if (value >= 4 && value <= 6) {
			// '4'..'6' map to -1..-3, so '5' gives 3 - 5 = -2.
			return 3 - value;
		}
		return 0;
	}

	/**
	 * Index of the tile at (col, row), or -1 when there is none.
	 */
	public static int getIndexInTileArray(TileData[] tiles, int col, int row) {
		for (int i = 0; i < tiles.length; i++) {
			if (tiles[i] != null && tiles[i].getColumn() == col && tiles[i].getRow() == row) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Index of the first empty slot, or -1 when the array is full.
	 */
	public static int getFirstIndexNullArray(Object[] array) {
		for (int i = 0; i < array.length; i++) {
			if (array[i] == null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Removes the tile at (col, row) and moves the later ones down, so the placed tiles stay at
	 * the front and the first empty slot is their count.
	 */
	public static void removeInTileArray(TileData[] tiles, int col, int row) {
		int index = getIndexInTileArray(tiles, col, row);
		if (index != -1) {
			// The later tiles shift down one slot, and the last slot is then cleared so the final
			// tile is not left in twice.
			System.arraycopy(tiles, index + 1, tiles, index, tiles.length - index - 1);
			tiles[tiles.length - 1] = null;
		}
	}

	/**
	 * Random integer between min and max, both included.
	 */
	public static int randInt(int min, int max) {
		// max must be at least min. Otherwise the bound is zero or less and nextInt throws
		// IllegalArgumentException.
		return random.nextInt((max - min) + 1) + min;
	}
}
