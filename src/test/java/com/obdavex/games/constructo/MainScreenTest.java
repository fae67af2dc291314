/*
 * Robolectric checks of the main screen. They cover the game list with its section titles, opening
 * and deleting games, the about panel, menu links, and the question asked before closing. Each
 * test gets a fresh MainActivity from Host.reset and Host.main. storeGame writes games directly
 * through Core.gameStorage. refresh picks the refresh menu item, then runs the Looper until the
 * ListView has children. rows builds each row through the adapter's getView, so assertions read
 * rows as the adapter makes them, including the title rows.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.games.constructo.activities.CreateGameActivity;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.activities.createboard.CreateBoardActivity;
import com.obdavex.games.constructo.activities.game.GameActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.main();
	}

	/** Stores a game against the given opponent type at the given status, as the app saves one. */
	static GameData storeGame(int opponentType, int status, int points1, int points2) {
		GameData game = new GameData();
		// Every game is first created at status 1. A board is generated and the real status saved
		// only afterwards, and only when that status is not 1.
		game.setStatus(1);
		PlayerData[] players = new PlayerData[] { new PlayerData(), new PlayerData() };
		for (PlayerData p : players) {
			p.setPiecesRaw("111222333");
		}
		// Player 1's type sets the opponent. The list test expects type 1 to show the CPU name.
		players[1].setType(opponentType);
		// Only round-1 points are set. Round 2 stays 0, which is why the finished row shows "4 -
		// 0" and "2 - 0".
		players[0].setPointsRound1(points1);
		players[1].setPointsRound1(points2);
		game.setListPlayer(players);
		Core.gameStorage.createGame(game);
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		if (status != 1) {
			// The status is saved through saveBoard only after the tiles are filled by
			// generateBoard with second argument 1.
			PreconfiguredBoard.generateBoard(game.getListTiles(), 1);
			game.setStatus(status);
			Core.gameStorage.saveBoard(game);
		}
		return game;
	}

	private List<View> rows() {
		ListView list = (ListView) main.findViewById(R.id.listView);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// A null convertView makes getView build a new row for every position, so the list
			// holds one view per adapter item.
			rows.add(list.getAdapter().getView(i, null, list));
		}
		return rows;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private void refresh() {
		Host.menu(main, R.id.menu_refresh);
		// idleUntil runs the Looper, with a limit of 5000, until the ListView has laid out at
		// least one child, because the reload does not finish inside the menu call.
		Host.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.listView)).getChildCount() > 0, 5000);
	}



	private static Intent nextStarted() {
		// Each call consumes one recorded start, so tests call it once for each start they expect.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void listGroupsGamesUnderTitlesAndOpensThem() {
		// Three games are stored: finished against the CPU, pending at status 2, and pending at
		// status 1. That gives five rows: the pending title, the two pending games, the historical
		// title and the finished game.
		storeGame(1, 6, 4, 2);
		GameData playing = storeGame(1, 2, 0, 0);
		GameData creating = storeGame(0, 1, 0, 0);
		refresh();

		List<View> rows = rows();
		assertEquals(5, rows.size());
		assertEquals(main.getString(R.string.main_pendent_games), text(rows.get(0), R.id.title));
		assertEquals(main.getString(R.string.main_hist_games), text(rows.get(3), R.id.title));
		View finished = rows.get(4);
		assertEquals(main.getString(R.string.crt_game_player_1), text(finished, R.id.namePlayer1));
		assertEquals(main.getString(R.string.crt_game_player_cpu), text(finished, R.id.namePlayer2));
		assertEquals("4 - 0", text(finished, R.id.pointsPlayer1));
		assertEquals("2 - 0", text(finished, R.id.pointsPlayer2));
		// Only finished games show the delete control. Both pending rows hide it with GONE.
		assertEquals(View.VISIBLE, finished.findViewById(R.id.layoutDelete).getVisibility());
		for (View pending : rows.subList(1, 3)) {
			assertEquals(View.GONE, pending.findViewById(R.id.layoutDelete).getVisibility());
		}

		// Pending games: the one at status 1 opens board creation, the one at status 2 the game.
		for (View row : rows.subList(1, 3)) {
			// The order of the two pending rows is not asserted, so the expected activity is
			// picked from the gameId each Intent carries.
			row.performClick();
			Intent intent = nextStarted();
			long id = intent.getLongExtra("gameId", 0);
			String expected = (id == creating.getId() ? CreateBoardActivity.class : GameActivity.class).getName();
			assertEquals(expected, intent.getComponent().getClassName());
			assertTrue(id == creating.getId() || id == playing.getId());
		}
	}

	@Test
	public void createRowAndNewGameOpenCreateGame() {
		// With no stored games, row 0 is the row that opens CreateGameActivity.
		rows().get(0).performClick();
		assertEquals(CreateGameActivity.class.getName(), nextStarted().getComponent().getClassName());
		Host.menu(main, R.id.menu_new_game);
		assertEquals(CreateGameActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void deletingFinishedGameAsksThenReloadsWithoutIt() {
		GameData finished = storeGame(0, 6, 1, 1);
		refresh();
		// Row 0 is the historical title, so the finished game is at row 1.
		rows().get(1).findViewById(R.id.layoutDelete).performClick();
		assertEquals(main.getString(R.string.delete_game_question), Host.alertMessage());
		// Answering no must leave the game stored.
		Host.answer(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(Core.gameStorage.getGameData(finished.getId()) != null);

		rows().get(1).findViewById(R.id.layoutDelete).performClick();
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		// After yes the list reloads down to its single title row, and the game is gone from
		// storage and from the stored list.
		Host.idleUntil(() -> rows().size() == 1, 5000);
		assertNull(Core.gameStorage.getGameData(finished.getId()));
		assertEquals(0, Core.gameStorage.getGameDataList().size());
	}

	@Test
	public void aboutPanelShowsVersionOpensLinksAndHides() {
		View about = main.findViewById(R.id.main_about_layout);
		View list = main.findViewById(R.id.main_screen);
		assertFalse(about.isShown());
		Host.menu(main, R.id.menu_about);
		assertTrue(about.isShown());
		assertFalse(list.isShown());
		assertEquals("v1.0", ((TextView) main.findViewById(R.id.main_version)).getText().toString());

		main.findViewById(R.id.main_inventure).performClick();
		Intent web = nextStarted();
		// The outside links are started as ACTION_VIEW intents whose data is the URL.
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals(main.getString(R.string.url_inventure), web.getDataString());
		main.findViewById(R.id.main_buy_game).performClick();
		assertEquals("http://shop.publisher.example/products/constructo", nextStarted().getDataString());

		about.performClick();
		assertFalse(about.isShown());
		assertTrue(list.isShown());
		Host.menu(main, R.id.menu_about);
		main.onBackPressed();
		assertFalse(about.isShown());
		assertNull(ShadowAlertDialog.getLatestDialog());

		Host.menu(main, R.id.menu_ayuda);
		// The help menu opens the help URL with "#main" appended.
		assertEquals(main.getString(R.string.url_help) + "#main", nextStarted().getDataString());
	}

	@Test
	public void backAsksBeforeClosing() {
		main.onBackPressed();
		assertEquals(main.getString(R.string.close_game), Host.alertMessage());
		Host.answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		main.onBackPressed();
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
	}
}
