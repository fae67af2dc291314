package com.obdavex.games.constructo.utils;

/**
 * Groups of int and String constants; the int values are stored in the database, so changing one
 * breaks rows already saved.
 */
public final class Constants {

	public static final class Key {
		/**
		 * Parameter table keys; renaming a key orphans values stored under the old name.
		 */
		public static final String LOCATION   = "keyLocation";
		public static final String DUMMY      = "dummy";
		public static final String SOUND      = "keySound";
		public static final String DIFFICULTY = "keyDifficulty";
		public static final String GAME_ID    = "gameId";
	}
	
	/**
	 * Estados del juego
	 */
	public static final class GameStatusType {
		/** Partida generada, pendiente que el otro jugador acepte el hecho de que se comienze el juego.*/
		public static final int PENDING_ACCEPT        = 0;
		/** La partida comienza y se debe de crear el tablero. */
		public static final int CREATE_BOARD_ROUND1   = 1;
		/** La partida esta jugando. */
		public static final int PLAY_ROUND1           = 2;
		/** La partida termina */
		public static final int END_ROUND1            = 3;
		/** La partida comienza y se debe de crear el tablero. */
		public static final int CREATE_BOARD_ROUND2   = 4;
		/** La partida esta jugando. */
		public static final int PLAY_ROUND2           = 5;
		/** La partida termina */
		public static final int END_ROUND2            = 6;
	}
	/**
	 * Tipo de dificultad
	 */
	public static final class DifficultyType {
		/**
		 * Difficulty levels start at 1, not 0.
		 */
		public static final int EASY   = 1;
		public static final int NORMAL = 2;
		public static final int HARD   = 3;
	}
	/**
	 * Tipo de lista de juegos
	 */
	public static final class GameListStatusType {
		/**
		 * Values 1 to 3 match the status numbers that getGameDataList assigns to each listed game.
		 */
		public static final int NONE          = 0;
		public static final int PENDIENTE     = 1;
		public static final int ESPERA        = 2;
		public static final int HISTORICO     = 3;
	}
	/**
	 * Tipo de jugador
	 */
	public static final class PlayerType {
		/** Jugador humano.*/
		public static final int HUMAN   = 0;
		/** Jugador computadora, motor de androide. */
		public static final int ANDROID = 1;
		/** Jugador de la nube.*/
		public static final int NET     = 2;
	}


}
