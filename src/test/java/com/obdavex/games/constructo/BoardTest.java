/*
 * Drives the board creation screen under Robolectric and checks which screen it starts next and
 * what game it stored. The screen is reached either through the main menu's New game and a friend
 * opponent, or opened straight for a stored game. Each test starts from singletons cleared by
 * Host.reset and a fresh main screen. The fields board and gameId are filled by whichever path
 * opens the screen, and tearDown destroys the board's surface so the game thread it started ends
 * before the next test. Cell taps go through Host, which computes pixels from the model's hexagon
 * maths while holding the game thread's lock.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.obdavex.games.constructo.activities.CreateGameActivity;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.activities.createboard.CreateBoardActivity;
import com.obdavex.games.constructo.activities.game.GameActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics and the BitmapSurface shadow make the board's SurfaceView hand out a real Bitmap
 * canvas, so frames are drawn and png screenshots show them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.BitmapSurface.class)
public class BoardTest {

	/**
	 * Stays null when a test fails before any screen is opened, which tearDown checks.
	 */
	private CreateBoardActivity board;
	/**
	 * The id the screen was opened with; openedGame requires the game screen's intent to carry the
	 * same id.
	 */
	private long gameId;

	@Before
	public void setUp() {
		// Clears the GameStorage, SoundManager and EventChannelManager instances and Core's
		// activity and logger, so nothing keeps an earlier test's context.
		Host.reset();
		// Builds the main screen and runs the looper until its list has a child; openNewGame then
		// uses its menu through Core.activity.
		Host.main();
	}

	@After
	public void tearDown() {
		// Only a screen that was opened has a surface to destroy.
		if (board != null) {
			Host.destroySurface(board);
		}
	}

	/** A new game against a friend, through Create game, on its board creation screen. */
	private void openNewGame() {
		Host.menu(Core.activity, R.id.menu_new_game);
		// Host.next asserts the class of the last started activity and builds it from the app's
		// own intent, so its extras arrive intact.
		CreateGameActivity create = Host.next(CreateGameActivity.class);
		create.findViewById(R.id.crt_game_vs_human).performClick();
		board = Host.next(CreateBoardActivity.class);
		// Defaults to 0 when the extra is absent, which would make openedGame's id check fail.
		gameId = board.getIntent().getLongExtra("gameId", 0);
		// Runs the surface callbacks as a device would once the view has a width, which tapCell
		// and png both need.
		Host.createSurface(board);
	}

	private ViewPager pager() {
		return (ViewPager) board.findViewById(R.id.gm_pager);
	}

	/** The pager's page at the given position, brought on screen. */
	private View page(int position) {
		ViewPager pager = pager();
		// Jumping without smooth scroll, then one looper pass, lays the page out at once.
		pager.setCurrentItem(position, false);
		Host.idleUntil(() -> true, 0);
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			// Pages sit side by side, each one pager width wide. With a 1080-pixel pager, position
			// 2 is the child whose left edge is at 2160.
			if (child.getLeft() == position * pager.getWidth()) {
				return child;
			}
		}
		// Only pages the pager currently holds as children can be found.
		throw new AssertionError("no page " + position);
	}

	private String counter() {
		return ((TextView) board.findViewById(R.id.gm_count_tiles)).getText().toString();
	}

	/** Taps a cell and waits for the game thread to take it (or for its moment to pass). */
	private void tapCell(int col, int row, String counterAfter) {
		Host.tapCell(board, col, row);
		// The wait lasts at least 300 ms even when the counter already shows the expected text. A
		// tap that changes nothing leaves the counter as it was, so only the clock ends that wait.
		long until = System.currentTimeMillis() + 300;
		// Fails after 3 s if the counter never reaches counterAfter.
		Host.idleUntil(() -> counter().equals(counterAfter) && System.currentTimeMillis() > until, 3000);
	}

	private GameData openedGame() {
		// Peek leaves the intent queued, so a later Host.next could still open it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		assertEquals(GameActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(gameId, intent.getLongExtra("gameId", 0));
		// Reads the game back from storage rather than from any screen's memory.
		return Core.gameStorage.getGameData(gameId);
	}

	@Test
	public void presetBoardFillsTilesStartsRoundAndOpensGame() {
		openNewGame();
		assertEquals(View.VISIBLE, board.findViewById(R.id.gm_layout_view_board).getVisibility());
		// Six pages: the first shows no previous arrow and the last no next arrow.
		assertEquals(6, pager().getAdapter().getCount());
		assertEquals(View.GONE, page(0).findViewById(R.id.gm_pager_prev).getVisibility());
		assertEquals(View.VISIBLE, page(0).findViewById(R.id.gm_pager_next).getVisibility());
		assertEquals(View.GONE, page(5).findViewById(R.id.gm_pager_next).getVisibility());
		Host.png(board, "picker");

		// Tapping the picture on page 2 picks a ready-made board and goes straight to the game
		// screen.
		page(2).findViewById(R.id.gm_pager_imgDisplay).performClick();
		GameData game = openedGame();
		assertEquals(2, game.getStatus());
		TileData[] preset = new TileData[9];
		// The expected tiles come from PreconfiguredBoard with argument 3, generated into a fresh
		// nine-slot array.
		PreconfiguredBoard.generateBoard(preset, 3);
		for (int i = 0; i < 9; i++) {
			assertEquals(preset[i], game.getListTiles()[i]);
			// Only the first tile is the centre, and no tile holds a piece yet.
			assertEquals(i == 0, game.getListTiles()[i].isCenter());
			assertTrue(game.getListTiles()[i].isEmpty());
		}
	}

	@Test
	public void editorAddsAndRemovesConnectedTilesThenBegins() {
		openNewGame();
		// The last page opens the editor instead of a ready-made board.
		page(5).findViewById(R.id.gm_pager_imgDisplay).performClick();
		Host.idleUntil(() -> true, 0);
		assertEquals(View.GONE, board.findViewById(R.id.gm_layout_view_board).getVisibility());
		assertEquals(View.VISIBLE, board.findViewById(R.id.game_screen).getVisibility());
		// Begin sits in the action bar, so it is looked up from the decor view rather than the
		// content view.
		View begin = board.getWindow().getDecorView().findViewById(R.id.gm_menu_begin);
		assertNotNull(begin);
		assertFalse(begin.isEnabled());
		// Eight tiles are left to place, so Begin stays disabled.
		assertEquals(" x8 ", counter());

		// Each tap waits for the counter it should lead to; placing (4,5) and then (4,6) counts
		// down from 8 to 6.
		tapCell(4, 5, " x7 ");
		tapCell(4, 6, " x6 ");
		tapCell(4, 5, " x6 "); // the middle one would cut (4,6) off
		tapCell(4, 6, " x7 "); // an end one goes
		tapCell(4, 1, " x7 "); // not beside the board
		// Seven taps, each beside tiles already placed, take the counter from 7 down to 0.
		String[] left = { " x6 ", " x5 ", " x4 ", " x3 ", " x2 ", " x1 ", " x0 " };
		int[][] cells = { { 4, 6 }, { 4, 7 }, { 4, 8 }, { 5, 5 }, { 5, 6 }, { 5, 7 }, { 5, 8 } };
		for (int i = 0; i < cells.length; i++) {
			tapCell(cells[i][0], cells[i][1], left[i]);
		}
		Host.png(board, "editor");
		// Begin is enabled only once every tile is placed.
		assertTrue(board.getWindow().getDecorView().findViewById(R.id.gm_menu_begin).isEnabled());

		Host.menu(board, R.id.gm_menu_begin);
		GameData game = openedGame();
		assertEquals(2, game.getStatus());
		// Exactly one tile of the begun board may be the centre.
		int centers = 0;
		for (TileData tile : game.getListTiles()) {
			if (tile.isCenter()) {
				centers++;
				assertEquals(new TileData(4, 6), tile);
			}
		}
		assertEquals(1, centers);
	}

	@Test
	public void selectBoardReopensThePicker() {
		openNewGame();
		page(5).findViewById(R.id.gm_pager_imgDisplay).performClick();
		Host.idleUntil(() -> true, 0);
		// Select board shows the picker again, hides the game screen and rewinds the pager to page
		// 0.
		Host.menu(board, R.id.gm_menu_select_board);
		assertEquals(View.VISIBLE, board.findViewById(R.id.gm_layout_view_board).getVisibility());
		assertEquals(View.GONE, board.findViewById(R.id.game_screen).getVisibility());
		assertEquals(0, pager().getCurrentItem());
	}

	@Test
	public void secondRoundAgainstCpuGetsAPresetBoard() {
		// Opponent type 1 is the type CreateGameTest gets from the android option.
		GameData game = MainScreenTest.storeGame(1, 4, 3, 2);
		gameId = game.getId();
		Host.reset(); // the process starts right in board creation
		// Host.open builds the screen with the gameId extra and creates its surface. No tap
		// follows, so the screen moves on to the game by itself.
		board = Host.open(CreateBoardActivity.class, gameId);
		game = openedGame();
		// The status differs from the 2 that the picker and editor tests expect.
		assertEquals(5, game.getStatus());
		int placed = 0;
		for (TileData tile : game.getListTiles()) {
			placed += tile != null ? 1 : 0;
		}
		// Every one of the nine tiles is filled without any pick.
		assertEquals(9, placed);
	}

	@Test
	public void secondRoundBetweenFriendsStartsFromThePicker() {
		gameId = MainScreenTest.storeGame(0, 4, 3, 2).getId();
		board = Host.open(CreateBoardActivity.class, gameId);
		assertEquals(View.VISIBLE, board.findViewById(R.id.gm_layout_view_board).getVisibility());
		// Between friends the picker is shown instead, and page 4 has to be chosen.
		page(4).findViewById(R.id.gm_pager_imgDisplay).performClick();
		GameData game = openedGame();
		assertEquals(5, game.getStatus());
		// The first tile of the chosen board must be (3,4).
		assertEquals(new TileData(3, 4), game.getListTiles()[0]);
	}

	@Test
	public void unknownGameAlertsAndReturnsToMainScreen() {
		// An id under which no game was stored.
		board = Host.open(CreateBoardActivity.class, 12345L);
		assertEquals(board.getString(R.string.gm_not_loaded), Host.alertMessage());
		// The neutral button leads back to the main screen.
		Host.answer(AlertDialog.BUTTON_NEUTRAL);
		Host.next(MainActivity.class);
	}
}
