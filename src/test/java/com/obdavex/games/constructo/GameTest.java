/*
 * Plays stored positions on the game screen and checks moves, CPU replies, round ends, menus,
 * sounds and failures against what GameStorage holds afterwards. position stores a game through
 * MainScreenTest.storeGame and overwrites the hands and tile stacks with savePlay. open then
 * starts GameActivity with a surface and waits for its model to be initialized. Taps land on the
 * SurfaceView at pixels computed from the model, each after a pause so that two taps never pair
 * up. State is read through the activity's private gameModel field.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.SoundPool;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdavex.games.constructo.activities.ConfigureActivity;
import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.activities.createboard.CreateBoardActivity;
import com.obdavex.games.constructo.activities.game.GameActivity;
import com.obdavex.games.constructo.activities.game.GameModel;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.MainGameData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.CharAnimator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Host.BitmapSurface.class)
public class GameTest {

	/**
	 * Set to null by tests that destroy the surface themselves, so tearDown does not destroy it
	 * twice.
	 */
	private GameActivity game;
	private long gameId;

	@Before
	public void setUp() {
		Host.reset();
		Host.main();
	}

	@After
	public void tearDown() {
		if (game != null) {
			Host.destroySurface(game);
		}
	}

	private GameModel model() {
		// Read by reflection and null until the activity creates it, which open waits out.
		return Host.field(game, "gameModel");
	}

	private GameData data() {
		return model().getGameData();
	}

	private void open(long id) {
		gameId = id;
		game = Host.open(GameActivity.class, id);
		// The model can become initialized only after some looper passes, hence the wait of up to
		// 5 s.
		Host.idleUntil(() -> model() != null && model().isInitialized(), 5000);
	}

	/**
	 * Stores a position on preset board 1 (tiles in its order, each a stack of raw pieces) with the
	 * players' hands and the player to move.
	 */
	private static long position(int opponentType, int status, int turn, String hand0, String hand1, String... stacks) {
		// Both round-one scores default to zero.
		return position(opponentType, status, 0, 0, turn, hand0, hand1, stacks);
	}

	private static long position(int opponentType, int status, int points1, int points2, int turn, String hand0,
			String hand1, String... stacks) {
		// Stacks overwrite the stored tiles in order, so stacks[0] goes to the first tile; more
		// stacks than tiles would run past the array.
		long id = MainScreenTest.storeGame(opponentType, status, points1, points2).getId();
		GameData g = Core.gameStorage.getGameData(id);
		g.getPlayer(0).setPiecesRaw(hand0);
		g.getPlayer(1).setPiecesRaw(hand1);
		for (int i = 0; i < stacks.length; i++) {
			// Each tile is saved with player 0 as the player argument.
			g.getListTiles()[i].setPiecesRaw(stacks[i]);
			Core.gameStorage.savePlay(id, turn, g.getPlayer(0), g.getListTiles()[i], null);
		}
		// Both hands are saved once more with no tile, each call carrying the same turn.
		Core.gameStorage.savePlay(id, turn, g.getPlayer(0), null, null);
		Core.gameStorage.savePlay(id, turn, g.getPlayer(1), null, null);
		return id;
	}

	/** Taps closer than half a second make a double tap, which the game ignores. */
	private static void pause() {
		// Just over the half second under which two taps count as a double tap.
		long until = System.currentTimeMillis() + 550;
		Host.idleUntil(() -> System.currentTimeMillis() > until, 2000);
	}

	private void tapHand(int player, int type) {
		// The hand zone's rectangle stays empty until the model lays the hands out, and a tap
		// before then would hit nothing.
		Host.idleUntil(() -> !model().getPiecePlayerZone(player, type).isEmpty(), 3000);
		Rect r = model().getPiecePlayerZone(player, type);
		pause();
		Host.tap(Host.board(game), r.centerX(), r.centerY());
	}

	private void tapCell(int col, int row) {
		pause();
		Host.tapCell(game, col, row);
	}

	private void awaitTurn(int turn) {
		// Up to 60 s, enough for a CPU reply and its animations.
		Host.idleUntil(() -> data().getTurn() == turn, 60000);
	}

	/**
	 * Counts tiles marked selected, which are the cells a picked piece may go to.
	 */
	private int lit() {
		int n = 0;
		for (TileData tile : data().getListTiles()) {
			n += tile.isSelected() ? 1 : 0;
		}
		return n;
	}

	private ShadowSoundPool sounds() {
		// SoundManager's private soundPool, whose shadow records every resource played.
		return shadowOf((SoundPool) Host.field(Core.soundManager, "soundPool"));
	}

	@Test
	public void twoPlayersPlaceAndMovePiecesAndEachMoveIsSaved() {
		// A game between friends on turn 0, with both hands full.
		open(position(0, 2, 0, "111222333", "111222333"));
		// Picking player 0's type-1 hand piece lights all nine cells of the empty board.
		tapHand(0, 1);
		Host.idleUntil(() -> lit() == 9, 3000);
		tapCell(4, 4);
		awaitTurn(1);
		// The piece lands as 2, so hand type 1 is piece 2.
		assertEquals(2, model().findTile(4, 4).getPiece(0));

		tapCell(4, 4); // the other player's piece: nothing is picked
		tapHand(1, 0);
		// Player 1's type-0 piece lights eight cells, every one except the occupied (4,4).
		Host.idleUntil(() -> lit() == 8, 3000);
		tapCell(4, 4); // not lit
		pause();
		// A tap on an unlit cell leaves the turn with player 1.
		assertEquals(1, data().getTurn());
		tapCell(4, 5);
		awaitTurn(0);
		// Player 1's pieces are stored negative, so its piece 1 reads -1.
		assertEquals(-1, model().findTile(4, 5).getPiece(0));

		// Player 1's lone 2 goes onto the other player's lone 1 beside it.
		tapCell(4, 4);
		// Picking the board piece lights only the one cell it can move onto.
		Host.idleUntil(() -> model().getPieceInBoardSelected() != null && lit() == 1, 3000);
		assertTrue(model().findTile(4, 5).isSelected());
		tapCell(4, 5);
		awaitTurn(1);
		Host.png(game, "game");

		GameData saved = Core.gameStorage.getGameData(gameId);
		assertEquals(1, saved.getTurn());
		// The first tile's stack is left empty.
		assertEquals("", saved.getListTiles()[0].getPiecesRaw());
		assertEquals(new TileData(4, 5), saved.getListTiles()[2]);
		assertEquals(-1, saved.getListTiles()[2].getPiece(0));
		// Stack order is bottom first: -1 under 2.
		assertEquals(2, saved.getListTiles()[2].getPiece(1));
		// Each hand zeroes the last slot of the group it played from: index 5, among player 0's
		// 2s, and index 2, among player 1's 1s.
		assertEquals("111220333", saved.getPlayer(0).getPiecesRaw());
		assertEquals("110222333", saved.getPlayer(1).getPiecesRaw());

		// Reopened from the main list, the board, hands and turn are as left.
		Host.destroySurface(game);
		MainActivity main = Host.main();
		ListView list = (ListView) main.findViewById(R.id.listView);
		// Clicking the list at position 1 starts the game screen for the stored game.
		list.getAdapter().getView(1, null, list).performClick();
		game = Host.next(GameActivity.class);
		Host.createSurface(game);
		Host.idleUntil(() -> model() != null && model().isInitialized(), 5000);
		assertEquals(1, data().getTurn());
		// Raw "42" is the same stack as pieceToRaw writes it: '4' for player 1's 1 and '2' for
		// player 0's 2.
		assertEquals("42", model().findTile(4, 5).getPiecesRaw());
		assertEquals("110222333", data().getPlayer(1).getPiecesRaw());
	}

	@Test
	public void cpuAnswersWithALegalMoveWhileTheWaitPanelShows() {
		// Opponent type 1 makes player 1 the CPU.
		open(position(1, 2, 0, "111222333", "111222333"));
		View wait = game.findViewById(R.id.gm_layout_progress);
		tapHand(0, 2);
		tapCell(4, 4);
		// The wait panel shows while the CPU moves and hides once the turn is back to 0.
		Host.idleUntil(() -> wait.getVisibility() == View.VISIBLE, 5000);
		awaitTurn(0);
		Host.idleUntil(() -> wait.getVisibility() == View.GONE, 5000);

		int cpuPieces = 0;
		for (TileData tile : Core.gameStorage.getGameData(gameId).getListTiles()) {
			for (int piece : tile.getPieces()) {
				cpuPieces += piece < 0 ? 1 : 0;
			}
		}
		// One negative piece on the board and one zeroed hand slot (eight nonzero left) show the
		// CPU placed one piece from its hand.
		assertEquals(1, cpuPieces);
		assertEquals(8, Core.gameStorage.getGameData(gameId).getPlayer(1).getPiecesRaw().replace("0", "").length());
	}

	@Test
	public void noMoveEndsRoundOneAndScoresIt() {
		// Player 0 has no piece left in hand and no lone piece to move.
		open(position(0, 2, 0, "000000000", "000000000", "42", "15", "42"));
		// With no move for player 0, the round ends and the status becomes 3.
		Host.idleUntil(() -> data().getStatus() == 3, 5000);
		Host.png(game, "points");
		// Up to 40 s for the scoring display to finish and the next screen to start.
		Host.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 40000);
		Host.destroySurface(game);
		// The second round starts in board creation.
		Host.next(CreateBoardActivity.class);
		GameData saved = Core.gameStorage.getGameData(gameId);
		assertEquals(4, saved.getStatus());
		// Scores 2 and 1 match the stacks each player tops: both "42" stacks end in player 0's 2,
		// and "15" ends in player 1's -2.
		assertEquals(2, saved.getPlayer(0).getPointsRound1());
		assertEquals(1, saved.getPlayer(1).getPointsRound1());
		// Player 1's hand is full again and the tiles are cleared for a new board.
		assertEquals("111222333", saved.getPlayer(1).getPiecesRaw());
		assertNull(saved.getListTiles()[0]);
		// Both the points sound and the piece_2 sound were played.
		assertTrue(sounds().wasResourcePlayed(R.raw.points));
		assertTrue(sounds().wasResourcePlayed(R.raw.piece_2));
	}

	@Test
	public void cpuGameGoesOnToRoundTwoOnAFreshBoard() {
		// On turn 1 with the CPU's hand empty, round one ends at one point each.
		open(position(1, 2, 1, "111222333", "000000000", "42", "15"));
		// Waits until status 5 and the round text animation runs.
		Host.idleUntil(() -> data().getStatus() == 5 && model().getTextAnimator().isActive(), 40000);
		Host.destroySurface(game);
		GameData saved = Core.gameStorage.getGameData(gameId);
		assertEquals(5, saved.getStatus());
		assertEquals(1, saved.getRound());
		assertEquals(1, saved.getPlayer(0).getPointsRound1());
		assertEquals(1, saved.getPlayer(1).getPointsRound1());
		int pieces = 0;
		for (TileData tile : saved.getListTiles()) {
			pieces += tile.getPiecesRaw().length();
		}
		// The CPU, to move first in round two, may have placed its first piece already.
		assertTrue(pieces <= 1);
		game = null;
	}

	@Test
	public void endOfRoundTwoShowsResultAndPointsAndListsGameAsHistorical() {
		// Status 5 with round-one scores 1 and 3; the CPU to move has an empty hand.
		open(position(1, 5, 1, 3, 1, "111222333", "000000000", "42", "42", "15"));
		View points = game.findViewById(R.id.gm_layout_points);
		Host.idleUntil(() -> points.getVisibility() == View.VISIBLE, 40000);
		CharAnimator result = model().getTextEndGameAnimator();
		Host.idleUntil(result::isActive, 5000);
		Host.png(game, "result");
		assertEquals("3", ((TextView) points.findViewById(R.id.gm_points_1_4)).getText().toString());
		// Totals: player 0 has 1 + 2 = 3 and player 1 has 3 + 1 = 4.
		assertEquals("4", ((TextView) points.findViewById(R.id.gm_points_2_4)).getText().toString());
		String lose = game.getString(R.string.gm_mesagge_lose);
		// The end-of-game animator's private char array, with nul chars read as spaces, must begin
		// with the lose message.
		assertEquals(lose, new String((char[]) Host.field(result, "arrayChar"), 0, lose.length()).replace('\0', ' '));
		assertEquals(6, Core.gameStorage.getGameData(gameId).getStatus());
		assertEquals(2, Core.gameStorage.getGameData(gameId).getPlayer(0).getPointsRound2());

		Host.destroySurface(game);
		game.onBackPressed();
		MainActivity main = Host.next(MainActivity.class);
		Host.idleUntil(() -> ((ViewGroup) main.findViewById(R.id.listView)).getChildCount() > 1, 5000);
		List<MainGameData> listed = Core.gameStorage.getGameDataList();
		// The main list's summary stores status 3 for this game, while the game itself holds 6.
		assertEquals(3, listed.get(0).getStatus());
		assertEquals("1 - 2", listed.get(0).getPointsPlayer1());
		assertTrue(Host.texts(main).contains(main.getString(R.string.main_hist_games)));
		game = null;
	}

	private Intent nextStarted() {
		// Removes the intent it returns, so consecutive menu checks each see their own start.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void gameMenuShowsPointsHelpConfigureAndDeletes() {
		open(position(0, 2, 0, "111222333", "111222333"));
		View points = game.findViewById(R.id.gm_layout_points);
		// The points panel shows the names and hides again on a tap.
		Host.menu(game, R.id.gm_menu_points);
		assertEquals(View.VISIBLE, points.getVisibility());
		assertEquals(game.getString(R.string.crt_game_player_2),
				((TextView) points.findViewById(R.id.gm_points_2_1)).getText().toString());
		points.performClick();
		assertEquals(View.GONE, points.getVisibility());

		Host.menu(game, R.id.menu_ayuda);
		// Help opens the help URL with a #game fragment.
		assertEquals(game.getString(R.string.url_help) + "#game", nextStarted().getDataString());
		Host.menu(game, R.id.menu_config);
		assertEquals(ConfigureActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Opening help or configuration leaves the game screen running.
		assertFalse(game.isFinishing());

		Host.menu(game, R.id.gm_menu_detele);
		// Negative keeps the game; positive then deletes it from storage and returns to the main
		// screen.
		Host.answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		Host.menu(game, R.id.gm_menu_detele);
		Host.answer(AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertNull(Core.gameStorage.getGameData(gameId));
	}

	@Test
	public void backReturnsToMainScreen() {
		open(position(0, 2, 0, "111222333", "111222333"));
		// Back finishes the game screen and starts the main screen.
		game.onBackPressed();
		assertTrue(game.isFinishing());
		Host.next(MainActivity.class);
	}

	@Test
	public void opensInAProcessThatStartsRightInTheGame() {
		// Stored before the reset, so the fresh process opens straight into the game screen
		// without a main screen; a hand tap must still light all nine cells.
		long id = position(0, 2, 0, "111222333", "111222333");
		Host.reset();
		open(id);
		tapHand(0, 1);
		Host.idleUntil(() -> lit() == 9, 3000);
	}

	@Test
	public void soundsPlayOnlyWhileTheSwitchIsOn() {
		open(position(0, 2, 0, "111222333", "111222333"));
		tapHand(0, 0);
		Host.idleUntil(() -> sounds().wasResourcePlayed(R.raw.click), 3000);
		tapCell(4, 4);
		awaitTurn(1);
		Host.idleUntil(() -> sounds().wasResourcePlayed(R.raw.piece_1), 3000);

		Host.menu(game, R.id.menu_config);
		ConfigureActivity config = Host.next(ConfigureActivity.class);
		// Switching sound off in configuration, then going back to the game.
		config.findViewById(R.id.cfg_sonido).performClick();
		config.onBackPressed();
		// Forgets the sounds played so far, so only later ones are checked.
		sounds().clearPlayed();
		tapHand(1, 0);
		tapCell(4, 5);
		awaitTurn(0);
		// A last pause lets any pending sound play before checking that none did.
		pause();
		assertFalse(sounds().wasResourcePlayed(R.raw.click));
		assertFalse(sounds().wasResourcePlayed(R.raw.piece_1));
	}

	@Test
	public void failedSaveAlertsAndReturnsToMainScreen() {
		open(position(0, 2, 0, "111222333", "111222333"));
		// Dropping the Tile table makes the next save fail.
		Core.gameStorage.getWritableDatabase().execSQL("DROP TABLE Tile");
		tapHand(0, 0);
		tapCell(4, 4);
		Host.idleUntil(() -> ShadowAlertDialog.getLatestDialog() != null, 5000);
		assertEquals(game.getString(R.string.gm_not_write), Host.alertMessage());
		Host.answer(AlertDialog.BUTTON_NEUTRAL);
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unknownGameAlertsAndReturnsToMainScreen() {
		// An id under which no game was stored.
		game = Host.open(GameActivity.class, 777L);
		assertEquals(game.getString(R.string.gm_not_loaded), Host.alertMessage());
		Host.answer(AlertDialog.BUTTON_NEUTRAL);
		// The neutral button leads back to the main screen.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}
}
