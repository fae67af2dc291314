/*
 * Exercises the SQLite-backed GameStorage under Robolectric: schema creation, version-by-version
 * upgrades of one named database, parameter insert-then-update, and a full game lifecycle. Two
 * helpers run a single-value count query and check sqlite_master for a table. Schema tests build
 * their own GameStorage from a database name and version. The other tests use Core.gameStorage
 * after setUp has called Host.reset and then Host.main.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.utils.GameStorage;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	private Context context;

	@Before
	public void setUp() {
		Host.reset();
		Host.main();
		context = RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads only column 0 of the first row, so sql must be a one-value query such as count(1); the
	 * cursor is closed even if reading throws.
	 */
	private static int count(SQLiteDatabase db, String sql, String... args) {
		Cursor c = db.rawQuery(sql, args);
		try {
			c.moveToFirst();
			return c.getInt(0);
		} finally {
			c.close();
		}
	}

	/**
	 * True only when sqlite_master lists exactly one table with that name; the handle is closed
	 * after each check, so every call opens the database again.
	 */
	private static boolean hasTable(GameStorage storage, String table) {
		SQLiteDatabase db = storage.getReadableDatabase();
		try {
			return count(db, "select count(1) from sqlite_master where type = 'table' and name = ?", table) == 1;
		} finally {
			db.close();
		}
	}

	@Test
	public void newDatabaseHasVersionOneTablesAndItsSeed() {
		// A fresh database at version 3 must have the four base tables and the dummy seed of "1",
		// but no AIStats.
		GameStorage storage = new GameStorage(context, "fresh", null, 3);
		for (String table : new String[] { "Parameter", "Game", "Tile", "Player" }) {
			assertTrue(table, hasTable(storage, table));
		}
		assertFalse(hasTable(storage, "AIStats"));
		assertEquals("1", storage.getParameter("dummy", null));
	}

	@Test
	public void upgradesRunOneStepEach() {
		// Reopening the same name "old" at 1, then 2, then 3 runs each upgrade in turn: AIStats
		// appears at 2 and is gone at 3, while the version-one seed survives.
		assertFalse(hasTable(new GameStorage(context, "old", null, 1), "AIStats"));
		GameStorage two = new GameStorage(context, "old", null, 2);
		assertTrue(hasTable(two, "AIStats"));
		GameStorage three = new GameStorage(context, "old", null, 3);
		assertFalse(hasTable(three, "AIStats"));
		assertEquals("1", three.getParameter("dummy", null));
	}

	@Test
	public void parameterIsInsertedThenUpdated() {
		GameStorage storage = Core.gameStorage;
		// An absent key returns the given default; after two updates there must be one row holding
		// the latest value.
		assertEquals("none", storage.getParameter("keyDifficulty", "none"));
		storage.updateParameter("keyDifficulty", "2");
		storage.updateParameter("keyDifficulty", "3");
		assertEquals("3", storage.getParameter("keyDifficulty", null));
		SQLiteDatabase db = storage.getReadableDatabase();
		assertEquals(1, count(db, "select count(1) from Parameter where key = ?", "keyDifficulty"));
		db.close();
	}

	@Test
	public void gameRoundTripsThroughCreateBoardPlayEndAndDelete() {
		GameStorage storage = Core.gameStorage;
		GameData game = new GameData();
		game.setStatus(1);
		game.setListPlayer(new PlayerData[] { new PlayerData(), new PlayerData() });
		for (PlayerData p : game.getListPlayer()) {
			p.setPiecesRaw("111222333");
		}
		game.getPlayer(1).setType(1);
		storage.createGame(game);
		assertTrue(game.getId() < 0);

		// saveBoard persists the generated tiles and the new status, which the reload by id then
		// checks.
		PreconfiguredBoard.generateBoard(game.getListTiles(), 5);
		game.setStatus(2);
		assertTrue(storage.saveBoard(game));
		game = storage.getGameData(game.getId());
		assertEquals(2, game.getStatus());
		assertEquals(new TileData(3, 4), game.getListTiles()[0]);
		assertTrue(game.getListTiles()[0].isCenter());
		assertFalse(game.getListTiles()[1].isCenter());

		TileData tile = game.getListTiles()[3];
		tile.putPiece(2, 0);
		game.getPlayer(0).removePiece(1);
		// Turn 1 saves the played tile and player 0's changed piece string; player 1, set to type
		// 1, reloads with the CPU name.
		assertTrue(storage.savePlay(game.getId(), 1, game.getPlayer(0), tile, null));
		GameData saved = storage.getGameData(game.getId());
		assertEquals(1, saved.getTurn());
		assertEquals(2, saved.getListTiles()[3].getPieceForPlay());
		assertEquals("111220333", saved.getPlayer(0).getPiecesRaw());
		assertEquals(context.getString(R.string.crt_game_player_cpu), saved.getPlayer(1).getName());

		// Round one's end drops the board; round two's keeps it.
		saved.getPlayer(0).setPointsRound1(4);
		saved.setStatus(4);
		assertTrue(storage.saveEndGame(saved));
		assertNull(storage.getGameData(saved.getId()).getListTiles()[0]);
		assertEquals(4, storage.getGameData(saved.getId()).getPlayer(0).getPointsRound1());
		// Rewrites the board from the earlier object, whose tiles are still set, so the status 6
		// end has a board to keep.
		storage.saveBoard(game);
		game.setStatus(6);
		assertTrue(storage.saveEndGame(game));
		assertTrue(storage.getGameData(game.getId()).getListTiles()[8] != null);

		// Deletion must remove the game and every Player and Tile row with its gameId.
		storage.deleteGame(game.getId());
		assertNull(storage.getGameData(game.getId()));
		SQLiteDatabase db = storage.getReadableDatabase();
		String id = String.valueOf(game.getId());
		assertEquals(0, count(db, "select count(1) from Player where gameId = ?", id));
		assertEquals(0, count(db, "select count(1) from Tile where gameId = ?", id));
		db.close();
	}
}
