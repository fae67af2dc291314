/*
 * Checks the Create game screen. Each local opponent option stores one new game and starts board
 * creation, and repeating it while that game is unfinished only alerts. Network options only
 * alert, and back or home returns to the main screen. setUp clears the singletons, opens the main
 * screen and follows its New game item.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.obdavex.games.constructo.activities.CreateGameActivity;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.activities.createboard.CreateBoardActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.MainGameData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CreateGameTest {

	private CreateGameActivity create;

	@Before
	public void setUp() {
		Host.reset();
		Host.main();
		Host.menu(Core.activity, R.id.menu_new_game);
		create = Host.next(CreateGameActivity.class);
	}


	/**
	 * getNextStartedActivity removes the intent it returns, so each call sees only what this click
	 * started; null means nothing started.
	 */
	private Intent created(int option) {
		create.findViewById(option).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void eachLocalOpponentCreatesOneGameAndOpensBoardCreation() {
		// Each row holds the option's view id, the expected type of player 1, the string id of
		// player 1's name and the string id of the alert shown on a repeat.
		int[][] cases = { { R.id.crt_game_vs_android, 1, R.string.crt_game_player_cpu, R.string.msg_game_vs_android_exists },
				{ R.id.crt_game_vs_human, 0, R.string.crt_game_player_2, R.string.msg_game_vs_human_exists } };
		for (int[] c : cases) {
			Intent opened = created(c[0]);
			assertEquals(CreateBoardActivity.class.getName(), opened.getComponent().getClassName());
			GameData game = Core.gameStorage.getGameData(opened.getLongExtra("gameId", 0));
			// A fresh game has status 1, a player 0 of type 0, and a player 1 holding three each
			// of pieces 1, 2 and 3.
			assertEquals(1, game.getStatus());
			assertEquals(0, game.getPlayer(0).getType());
			assertEquals(c[1], game.getPlayer(1).getType());
			assertEquals(create.getString(c[2]), game.getPlayer(1).getName());
			assertEquals("111222333", game.getPlayer(1).getPiecesRaw());

			// The same option again, while that game is unfinished, only alerts.
			ShadowAlertDialog.reset();
			// No activity starts and the alert names that opponent's existing game.
			assertEquals(null, created(c[0]));
			assertEquals(create.getString(c[3]), Host.alertMessage());
		}
		List<MainGameData> games = Core.gameStorage.getGameDataList();
		// Only the first click of each option stored a game, so repeats added nothing.
		assertEquals(2, games.size());
	}

	@Test
	public void finishedGameDoesNotBlockANewOne() {
		// A stored game with status 6 does not count as active for opponent type 1, as the next
		// assertion requires.
		GameData old = MainScreenTest.storeGame(1, 6, 3, 1);
		assertFalse(Core.gameStorage.checkExistsActiveGameByTypeOpponent(1));
		assertTrue(created(R.id.crt_game_vs_android) != null);
		assertTrue(Core.gameStorage.checkExistsActiveGameByTypeOpponent(1));
		assertFalse(Core.gameStorage.checkExistsActiveGameByTypeOpponent(0));
		assertEquals(2, Core.gameStorage.getGameDataList().size());
		// Creating the new game leaves the old one's status as it was.
		assertEquals(6, Core.gameStorage.getGameData(old.getId()).getStatus());
	}

	@Test
	public void networkOptionsAreNotAvailable() {
		for (int option : new int[] { R.id.crt_game_vs_net_random, R.id.crt_game_vs_net_search, R.id.crt_game_vs_net_similar }) {
			// Resetting first ensures alertMessage reads this option's dialog.
			ShadowAlertDialog.reset();
			assertEquals(null, created(option));
			assertEquals(create.getString(R.string.not_avaible), Host.alertMessage());
			Host.answer(AlertDialog.BUTTON_NEUTRAL);
			assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
		}
		// No network option stored a game.
		assertEquals(0, Core.gameStorage.getGameDataList().size());
	}

	@Test
	public void backAndHomeReturnToMainScreen() {
		// Back finishes the screen and starts the main screen, which Host.next asserts.
		create.onBackPressed();
		assertTrue(create.isFinishing());
		Host.next(MainActivity.class);
		Host.menu(Core.activity, R.id.menu_new_game);
		create = Host.next(CreateGameActivity.class);
		// The action bar's home item behaves like back.
		Host.menu(create, android.R.id.home);
		assertTrue(create.isFinishing());
		Host.next(MainActivity.class);
	}
}
