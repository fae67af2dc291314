package com.obdavex.games.constructo.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.MainGameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;

import java.util.ArrayList;
import java.util.List;

/**
 * SQLite storage for games, players, tiles and parameters; every public method opens and closes
 * the database itself.
 */
public class GameStorage extends SQLiteOpenHelper {


	
	/**
	 * Raising this runs onUpgrade on existing installs; onCreate only builds the version 1 schema.
	 */
	private static final int DB_VERSION = 3;

	private static GameStorage instance = null;

	/**
	 * Retorna la instancia unica, creandola si no existe.
	 * 
	 * @param context
	 */
	public static GameStorage instance(Context context){
		if(instance == null){
			instance = new GameStorage(context);
		}
		return instance;
	}
	/**
	 * Retorna la instancia unica.
	 */
	public static GameStorage instance(){
		return instance;
	}

	/**
	 * Constructor de la clase
	 * 
	 * @param context
	 */
	public GameStorage(Context context){
		this(context, "DBConstructo", null, DB_VERSION);
	}  

	/**
	 * Constructor de la clase
	 * 
	 * @param context
	 * @param name
	 * @param factory
	 * @param version
	 */
	public GameStorage(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version); 
	}  

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh install gets only the version 1 tables, with no AIStats table.
		updateV1(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {

		// Each step checks an exact old version, so a version 1 database upgraded to 3 runs only
		// updateV2 and keeps AIStats.
		if (oldVersion == 1 && currentVersion >= 2) {
			updateV2(db);
		}
		if (oldVersion == 2 && currentVersion >= 3) {
			updateV3(db);
		}
	}

	/**
	 * Retorna la lista de juegos.
	 * 
	 * @return
	 */
	public List<MainGameData> getGameDataList(){

		List<MainGameData> list = new ArrayList<MainGameData>();
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getReadableDatabase();
		// execute the SQL database query
		Cursor c = db.rawQuery("select p1.name, p1.type, p1.pointsRound1, p1.pointsRound2 ,p2.name, p2.type, p2.pointsRound1, p2.pointsRound2,g.id, g.status, g.turn from Game g, Player p1, Player p2 where p1.gameId = g.id and p2.gameId = g.id and p1.orderPlayer = 0 and p2.orderPlayer = 1", null);
		// Nos aseguramos de que existe al menos un registro
		try{
			if(c.moveToFirst()){
				do{
					MainGameData mgd = new MainGameData();
					list.add(mgd);
					mgd.setPlayer1(c.getString(0));
					mgd.setPlayerType1(c.getInt(1));
					mgd.setPoints1_1(c.getInt(2));
					mgd.setPoints1_2(c.getInt(3));
					// The stored player name is replaced by a localized label, so the name column
					// is not shown here.
					if(mgd.getPlayerType1() == Constants.PlayerType.ANDROID){
						mgd.setPlayer1(Core.activity.getString(R.string.crt_game_player_cpu));
					}
					else {
						mgd.setPlayer1(Core.activity.getString(R.string.crt_game_player_1));
					}
					mgd.setPlayer2(c.getString(4));
					mgd.setPlayerType2(c.getInt(5));
					mgd.setPoints2_1(c.getInt(6));
					mgd.setPoints2_2(c.getInt(7));
					if(mgd.getPlayerType2() == Constants.PlayerType.ANDROID){
						mgd.setPlayer2(Core.activity.getString(R.string.crt_game_player_cpu));
					}
					else {
						mgd.setPlayer2(Core.activity.getString(R.string.crt_game_player_2));
					}
					mgd.setGameId(c.getLong(8));
					int status    = c.getInt(9);
					int turn      = c.getInt(10);
					// Listing status: 3 means finished; 1 means a local opponent or turn 0; 2
					// means a net game on the other player's turn.
					if(status == Constants.GameStatusType.END_ROUND2){
						mgd.setStatus(Constants.GameListStatusType.HISTORICO);
					}
					else {
						if(mgd.getPlayerType2() == Constants.PlayerType.ANDROID || mgd.getPlayerType2() == Constants.PlayerType.HUMAN || turn == 0){
							mgd.setStatus(Constants.GameListStatusType.PENDIENTE);
						}
						else {
							mgd.setStatus(Constants.GameListStatusType.ESPERA);
						}
					}
				}
				while(c.moveToNext());
			}
		}
		finally{
			c.close();
			db.close();
		}
		
		return list;
	}
	
	/**
	 * Crea el juego y lo almacena en la base de datos.
	 * 
	 * @param gameData
	 */
	public void createGame(GameData gameData) {
		if(gameData != null) {
			// The id is the negated current time in milliseconds, so created games have negative
			// ids and two creations in the same millisecond collide.
			long gameId = -System.currentTimeMillis();
			gameData.setId(gameId);
			// Obtenemos la base de datos
			SQLiteDatabase db = this.getWritableDatabase();
			db.beginTransaction();

			try{
				// The id is set explicitly, so AUTOINCREMENT is bypassed for games.
				Object[] args = new Object[]{gameId, gameData.getLastDate(), gameData.getStatus(), gameData.getRound(), gameData.getTurn()};

				db.execSQL("INSERT INTO Game (id,lastDate,status,round,turn) VALUES (?,?,?,?,?)", args);

				// orderPlayer follows the array order; the listing and reload queries rely on 0
				// and 1.
				int order = 0;
				for(PlayerData player : gameData.getListPlayer()) {
					args = new Object[]{gameId, player.getName(), player.getPiecesRaw(), order, player.getType(), player.getPointsRound1(), player.getPointsRound2()};

					db.execSQL("INSERT INTO Player (gameId,name,piecesRaw,orderPlayer,type,pointsRound1,pointsRound2) VALUES (?,?,?,?,?,?,?)", args);
					order++;
				}

				db.setTransactionSuccessful();
			} catch (Exception e) {
				Core.logger.error("Ocurrio un error al guardar un juego", e);
			} finally {
				// Cerramos la base de datos
				db.endTransaction();
				db.close();
			}
		}
	}
	/**
	 * Actualiza algun parametro.
	 * 
	 * @param key
	 * @param value
	 */
	public void updateParameter(String key, String value) {
		// Insert or update depending on whether a value is already stored; a stored SQL NULL
		// counts as missing and leads to a second row.
		boolean update = getParameter(key, null) != null;

		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try{
			if(update) {
				Object[] args = new Object[]{value, key};
				db.execSQL("UPDATE Parameter set value = ? where key = ?", args);
			}
			else {
				Object[] args = new Object[]{key, value};
				db.execSQL("INSERT INTO Parameter(key, value) values (?,?)", args);
			}		

			db.setTransactionSuccessful();
		} catch (Exception e) {
			Core.logger.error("Ocurrio un error al guardar el parametro", e);
		} finally{
			// Liberamos la base.
			db.endTransaction();
			db.close();
		}
	}

	/**
	 * Guarda tablero del juego.
	 * 
	 * @param gameData
	 */
	public boolean saveBoard(GameData gameData) {
		long gameId = gameData.getId();
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try {
			// piecesRaw is always written as an empty string here; pieces are filled in later by
			// savePlay.
			Object[] args = new Object[]{gameId, 0, 0, 0, ""};
			// Existing tiles are removed first so the board is replaced rather than appended to.
			db.execSQL("DELETE FROM Tile where gameId="+gameId);
			for(TileData tile : gameData.getListTiles()) {
				if(tile != null) {
					args[1] = tile.getColumn();
					args[2] = tile.getRow();
					args[3] = tile.isCenter() ? 1 : 0;
					db.execSQL("INSERT INTO Tile (gameId,column,row,isCenter,piecesRaw) VALUES (?,?,?,?,?)", args);
				}
			}

			args = new Object[]{gameData.getLastDate(), gameData.getStatus(), gameId};
			db.execSQL("UPDATE Game set lastDate=?,status=? where id=?", args);

			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			Core.logger.error("Ocurrio un error al guardar el tablero", e);
		} finally {
			// Cerramos la base de datos
			db.endTransaction();
			db.close();
		}
		return false;
	}

	/**
	 * Recupera un juego.
	 * 
	 * @param gameId
	 * @return
	 */
	public GameData getGameData(long gameId) {

		GameData gd       = null;
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getReadableDatabase();
		// The same id argument serves all three queries in this method.
		String[] args     = new String[]{String.valueOf(gameId)};
		Cursor cPlayer    = null;
		Cursor cTiles     = null;
		Cursor cGame = db.rawQuery("select id, lastDate, status, round, turn from Game where id = ?", args);
		// Nos aseguramos de que existe al menos un registro
		try{
			if(cGame.moveToFirst()){
				gd = populateGameData(cGame);
				if(gd != null) {
					cPlayer = db.rawQuery("select id, name, piecesRaw, type, pointsRound1, pointsRound2 from Player where gameId = ? order by orderPlayer ASC", args);
					if(cPlayer.moveToFirst()){
						int order = 0;
						do{
							PlayerData pd = populatePlayerData(cPlayer);
							if(pd.getType() == Constants.PlayerType.ANDROID){
								pd.setName(Core.activity.getString(R.string.crt_game_player_cpu));
							}
							else {
								if(order == 0){
									pd.setName(Core.activity.getString(R.string.crt_game_player_1));
								}
								else{
									pd.setName(Core.activity.getString(R.string.crt_game_player_2));
								}
							}
							// Players and tiles are written into arrays sized by GameData; more
							// rows than slots would throw.
							gd.getListPlayer()[order] = pd;
							order++;
						}
						while(cPlayer.moveToNext());
					}
					// Ordering by id keeps tiles in their insertion order from saveBoard.
					cTiles = db.rawQuery("select id, column, row, isCenter, piecesRaw from Tile where gameId = ? order by id ASC", args);
					if(cTiles.moveToFirst()){
						int order = 0;
						do{
							TileData td = populateTileData(cTiles);
							gd.getListTiles()[order] = td;
							order++;
						}
						while(cTiles.moveToNext());
					}
				}
			}
		}
		finally{
			cGame.close();
			if(cPlayer != null){
				cPlayer.close();
			}
			if(cTiles != null){
				cTiles.close();
			}
			db.close();
		}
		return gd;
	}

	/**
	 * Crea el objeto desde el cursor.
	 * 
	 * @param c
	 * @return
	 */
	private TileData populateTileData(Cursor c){
		TileData td = new TileData();
		td.setId(c.getLong(0));
		td.setColumn(c.getInt(1));
		td.setRow(c.getInt(2));
		// Only a stored 1 counts as center.
		td.setCenter(c.getInt(3) == 1);
		td.setPiecesRaw(c.getString(4));
		return td;
	}

	/**
	 * Crea el objeto desde el cursor.
	 * 
	 * @param c
	 * @return
	 */
	private GameData populateGameData(Cursor c){
		GameData gd = new GameData();
		gd.setId(c.getLong(0));
		gd.setLastDate(c.getLong(1));
		gd.setStatus(c.getInt(2));
		gd.setRound(c.getInt(3));
		gd.setTurn(c.getInt(4));
		return gd;
	}

	/**
	 * Crea el objeto desde el cursor.
	 * 
	 * @param c
	 * @return
	 */
	private PlayerData populatePlayerData(Cursor c){
		PlayerData pd = new PlayerData();
		pd.setId(c.getLong(0));
		pd.setName(c.getString(1));
		pd.setPiecesRaw(c.getString(2));
		pd.setType(c.getInt(3));
		pd.setPointsRound1(c.getInt(4));
		pd.setPointsRound2(c.getInt(5));
		return pd;
	}

	/**
	 * Recupera un parametro, si este es null entonces retorna el defaultValue.
	 * 
	 * @param key
	 * @param defaultValue
	 * @return
	 */
	public String getParameter(String key, String defaultValue){
		String value = defaultValue;
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getReadableDatabase();
		// execute the SQL database query
		Cursor c = db.rawQuery("select value from Parameter where key = ?", new String[]{key});
		// Nos aseguramos de que existe al menos un registro
		try{
			if(c.moveToFirst()){
				value = c.getString(0);
			}
		}
		finally{
			c.close();
			db.close();
		}
		return value;
	}

	/**
	 * Borra la partida.
	 * 
	 * @param id
	 */
	public void deleteGame(long id) {
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try{			
			Object[] args = new Object[]{id};
			// Children go first, then the game; without a catch, any error propagates after
			// rollback.
			db.execSQL("DELETE FROM Tile where gameId = ?", args);
			db.execSQL("DELETE FROM Player where gameId = ?", args);
			db.execSQL("DELETE FROM Game where id = ?", args);
			db.setTransactionSuccessful();
		} finally {
			// Liberamos la base.
			db.endTransaction();
			db.close();
		}

	}

	/**
	 * Verifica si se tiene algun juego activo.
	 * 
	 * @return
	 */
	public boolean checkExistsActiveGameByTypeOpponent(int playerType) {
		// Checks for any unfinished game whose second player has the given type.
		boolean res = false;
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getReadableDatabase();
		// execute the SQL database query
		String[] params = new String[]{String.valueOf(playerType), String.valueOf(Constants.GameStatusType.END_ROUND2)};
		Cursor c = db.rawQuery("select count(1) from Player p, Game g where g.id = p.gameId and p.orderPlayer = 1 and p.type = ? and g.status <> ?", params);
		// Nos aseguramos de que existe al menos un registro
		try{
			if(c.moveToFirst()){
				int sum = c.getInt(0);
				res = sum > 0;
			}
		}
		finally{
			c.close();
			db.close();
		}
		return res;
	}

	/**
	 * Guarda una jugada.
	 * 
	 * @return
	 */
	public boolean savePlay(long gameId, int nextTurn, PlayerData player, TileData tile1, TileData tile2) {
		boolean result = false;
		
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try{
			if(tile1 != null){
				// Actualizamos las fichas de la bolsa
				Object[] args = new Object[]{tile1.getPiecesRaw(), tile1.getId()};
				db.execSQL("UPDATE Tile set piecesRaw=? where id=?", args);
			}

			if(tile2 != null){
				// Actualizamos las fichas de la bolsa
				Object[] args = new Object[]{tile2.getPiecesRaw(), tile2.getId()};
				db.execSQL("UPDATE Tile set piecesRaw=? where id=?", args);
			}

			// Actualizamos las fichas del jugador
			Object[] args = new Object[]{player.getPiecesRaw(), player.getId()};
			db.execSQL("UPDATE Player set piecesRaw=? where id=?", args);
			// Se cambia el turno del juego
			args = new Object[]{nextTurn, gameId};
			db.execSQL("UPDATE Game set turn=? where id=?", args);
			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Core.logger.error("Ocurrio un error al guardar la jugada", e);
		} finally {
			// Cerramos la base de datos
			db.endTransaction();
			db.close();
		}
		return result;
	}

	/**
	 * Actualiza los datos del juego
	 * 
	 * @param gameData
	 * @return
	 */
	public boolean saveEndGame(GameData gameData) {
		boolean result = false;
		// Obtenemos la base de datos
		SQLiteDatabase db = this.getWritableDatabase();
		db.beginTransaction();

		try{
			// Actualizamos los puntos del jugador 1
			PlayerData pd = gameData.getPlayer(0);
			Object[] args = new Object[]{pd.getPiecesRaw(), pd.getPointsRound1(), pd.getPointsRound2(), pd.getId()};
			db.execSQL("UPDATE Player set piecesRaw=?, pointsRound1=?, pointsRound2=? where id=?", args);
			// Actualizamos los puntos del jugador 2
			pd = gameData.getPlayer(1);
			args = new Object[]{pd.getPiecesRaw(), pd.getPointsRound1(), pd.getPointsRound2(), pd.getId()};
			db.execSQL("UPDATE Player set piecesRaw=?, pointsRound1=?, pointsRound2=? where id=?", args);
			// Pasa la primer ronda, eliminar todo los tiles.
			if(gameData.getStatus() != Constants.GameStatusType.END_ROUND2){
				args = new Object[]{gameData.getId()};
				db.execSQL("DELETE FROM Tile where gameId = ?", args);
			}
			// Se cambia el status del juego, el total de ronda y turno.
			args = new Object[]{gameData.getStatus(), gameData.getRound(), gameData.getTurn(),gameData.getId()};
			db.execSQL("UPDATE Game set status=?, round=?, turn=? where id=?", args);

			db.setTransactionSuccessful();
			result = true;
		} catch (Exception e) {
			Core.logger.error("Ocurrio un error al guardar la jugada", e);
		} finally {
			// Cerramos la base de datos
			db.endTransaction();
			db.close();
		}
		return result;
	}
	

	
	/**
	 * "DANGER", solo para desarrollo, marca todas las partidas como terminadas.
	 * 
	 */
	public void createDummyGame(){
		// Touches every game row, without a transaction.
		SQLiteDatabase db = this.getWritableDatabase();
		Object[] args = new Object[]{Constants.GameStatusType.END_ROUND2, 0, 1};
		db.execSQL("UPDATE Game set status=?, round=?, turn=?", args);
		db.close();

	}
	
	/**
	 * Crea el SQL version 1
	 * 
	 * @param db
	 */
	private void updateV1(SQLiteDatabase db){
		db.execSQL("CREATE TABLE Parameter(" +
				"key TEXT, " +
				"value TEXT" +
				")");
		db.execSQL("CREATE TABLE Game(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"lastDate INTEGER," +
				"status INTEGER," +
				"round INTEGER," +
				"turn INTEGER" +
				")");
		db.execSQL("CREATE TABLE Tile(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"gameId INTEGER," +
				"column INTEGER," +
				"row INTEGER," +
				"isCenter INTEGER," +
				"piecesRaw TEXT" +
				")");
		db.execSQL("CREATE TABLE Player(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"gameId INTEGER," +
				"name TEXT," +
				"piecesRaw TEXT," +
				"orderPlayer INTEGER," +
				"type INTEGER," +
				"pointsRound1 INTEGER," +
				"pointsRound2 INTEGER" +
				")");
		// Seeds one parameter row on creation.
		db.execSQL("INSERT INTO Parameter (key, value) VALUES (?,?)", new String[]{Constants.Key.DUMMY, "1"});

	}
	
	/**
	 * Metodo que actualiza el SQL version 2
	 * 
	 * @param db
	 */
	private void updateV2(SQLiteDatabase db){
		db.execSQL("CREATE TABLE AIStats(" +
				"id INTEGER PRIMARY KEY AUTOINCREMENT," +
				"nMovements INTEGER," +
				"nDepth INTEGER," +
				"nSamples INTEGER," +
				"totalTime INTEGER," +
				"avgTime INTEGER" +
				")");
	}
	
	/**
	 * Metodo que actualiza el SQL version 3
	 * 
	 * @param db
	 */
	private void updateV3(SQLiteDatabase db){
		// Assumes AIStats exists; on a version 1 database it does not, and the drop fails.
		db.execSQL("DROP TABLE AIStats");
	}
}
