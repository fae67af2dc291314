/*
 * Checks the game rules under Robolectric, with Host reset and the main screen started before each
 * test. It covers piece encoding and packed tile arrays in Utils, hexagon neighbours and pixel
 * mapping, which tiles the board editor may remove, stacking, scoring and hand rules, whether a
 * player has a move, and the moves the CPU chooses. model fills a board from generateBoard with
 * argument 1, writes the given stacks into its first tiles in array order, then sets the players
 * and the turn. think gives the tiles and players to the AIConstructo instance and polls until
 * getBestMove returns a move or 60 seconds pass.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.obdavex.games.constructo.activities.createboard.CreateBoardModel;
import com.obdavex.games.constructo.activities.game.GameModel;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.HexagonMathUtils;
import com.obdavex.games.constructo.thread.AIConstructo;
import com.obdavex.games.constructo.utils.PreconfiguredBoard;
import com.obdavex.games.constructo.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/** The rules the board and game screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Before
	public void setUp() {
		Host.reset();
		Host.main();
	}

	private static TileData tile(int col, int row, String stack) {
		TileData t = new TileData(col, row);
		t.setPiecesRaw(stack);
		return t;
	}

	private static PlayerData hand(String raw) {
		PlayerData p = new PlayerData();
		p.setPiecesRaw(raw);
		return p;
	}

	@Test
	public void utilsEncodePiecesAndKeepTileArraysPacked() {
		// Each piece 1 to 3 round-trips: player 0 gets it back positive and player 1 negative.
		// Pieces 0 and 4 encode as a space, which decodes to 0.
		for (int piece = 1; piece <= 3; piece++) {
			assertEquals(piece, Utils.rawToPiece(Utils.pieceToRaw(piece, 0)));
			assertEquals(-piece, Utils.rawToPiece(Utils.pieceToRaw(piece, 1)));
		}
		assertEquals(' ', Utils.pieceToRaw(0, 0));
		assertEquals(' ', Utils.pieceToRaw(4, 1));
		assertEquals(0, Utils.rawToPiece(' '));

		// Tiles sit first in the array and nulls after. Removing (4,5) shifts (4,6) down to index
		// 1, so the first null moves from 3 to 2. Removing an absent tile changes nothing. An
		// array with no null gives -1.
		TileData[] tiles = { tile(4, 4, ""), tile(4, 5, ""), tile(4, 6, ""), null };
		assertEquals(1, Utils.getIndexInTileArray(tiles, 4, 5));
		assertEquals(-1, Utils.getIndexInTileArray(tiles, 5, 5));
		assertEquals(3, Utils.getFirstIndexNullArray(tiles));
		Utils.removeInTileArray(tiles, 4, 5);
		assertEquals(new TileData(4, 6), tiles[1]);
		assertEquals(2, Utils.getFirstIndexNullArray(tiles));
		Utils.removeInTileArray(tiles, 9, 9);
		assertEquals(2, Utils.getFirstIndexNullArray(tiles));
		assertEquals(-1, Utils.getFirstIndexNullArray(new TileData[] { tiles[0] }));

		Set<Integer> seen = new HashSet<Integer>();
		// All five values are expected within 500 draws, so both bounds of randInt are inclusive.
		for (int i = 0; i < 500; i++) {
			seen.add(Utils.randInt(1, 5));
		}
		assertEquals(5, seen.size());
		assertTrue(seen.contains(1) && seen.contains(5));
	}

	@Test
	public void hexNeighboursAndPixelsFollowShiftedColumns() {
		HexagonMathUtils math = HexagonMathUtils.instance();
		// Direction 0 from (4,4) is expected at (5,5), and direction 1 from (5,4) at (6,3).
		// Direction 6 is out of range and gives null.
		Point p = math.getNeigthBors(4, 4, 0);
		assertEquals(new Point(5, 5), p);
		assertEquals(new Point(6, 3), new Point(math.getNeigthBors(5, 4, 1)));
		assertNull(math.getNeigthBors(4, 4, 6));
		math.setWithHexagon(100);
		// h is the hexagon height cut to int, so offsets such as h - 2 and h - 3 fall just inside
		// the bottom edge.
		int h = (int) math.getHeightHexagon();
		for (int col = 0; col < 9; col++) {
			// Columns 0 to 8 and rows 1 to 8 are tried. Each point is hexToPixel's point for the
			// tile plus an offset, and must map back to that tile. The top-left and bottom-left
			// offsets instead give the neighbours in directions 3 and 4.
			for (int row = 1; row < 9; row++) {
				Point corner = new Point(math.hexToPixel(col, row));
				assertEquals(new Point(col, row), new Point(math.pixelToHex(corner.x + 50, corner.y + 43)));
				// Beside the left tip a tap goes to the upper or the lower left neighbour.
				assertEquals(new Point(col, row), new Point(math.pixelToHex(corner.x + 2, corner.y + h / 2)));
				assertEquals(new Point(col, row), new Point(math.pixelToHex(corner.x + 40, corner.y + h - 3)));
				assertEquals(new Point(math.getNeigthBors(col, row, 3)), new Point(math.pixelToHex(corner.x + 2, corner.y + 2)));
				assertEquals(new Point(math.getNeigthBors(col, row, 4)), new Point(math.pixelToHex(corner.x + 2, corner.y + h - 2)));
			}
		}
	}

	@Test
	public void tileMayBeRemovedOnlyIfTheRestStaysConnected() {
		// isAllowRemoveTile is expected to refuse any removal that leaves the remaining tiles in
		// separate groups. The null slot leaves room for the tile added later.
		CreateBoardModel model = new CreateBoardModel();
		GameData game = new GameData();
		game.setListTiles(new TileData[] { tile(4, 4, ""), tile(4, 5, ""), tile(4, 6, ""), tile(5, 5, ""), null });
		model.setGameData(game);
		assertFalse(model.isAllowRemoveTile(4, 5)); // (4,6) would be cut off from (4,4)
		assertTrue(model.isAllowRemoveTile(4, 6));
		assertTrue(model.isAllowRemoveTile(5, 5));
		game.getListTiles()[4] = tile(5, 6, ""); // (4,6) now also reaches (5,5) through (5,6)
		assertTrue(model.isAllowRemoveTile(4, 5));
	}

	@Test
	public void stackingAndMovingRules() {
		TileData t = tile(0, 0, "");
		// getPiece(0) reads the bottom of the stack and getLastPiece the top, which is player 1's
		// 1, shown as -1. getPieceForPlay gives 0 for this stack.
		t.putPiece(1, 1);
		t.putPiece(3, 0); // a 3 goes under a lone 1
		assertEquals(3, t.getPiece(0));
		assertEquals(-1, t.getLastPiece());
		assertEquals(0, t.getPieceForPlay());

		TileData enemyOne = tile(0, 0, "4");
		// isForPlay takes the incoming piece and its player. An empty tile and a two-piece stack
		// refuse a 1.
		assertTrue(enemyOne.isForPlay(2, 0));
		assertFalse(enemyOne.isForPlay(3, 0));
		assertFalse(enemyOne.isForPlay(2, 1)); // one's own piece
		assertTrue(tile(0, 0, "2").isForPlay(-3, 1));
		assertTrue(tile(0, 0, "6").isForPlay(1, 0)); // 1 onto a lone 3
		assertFalse(tile(0, 0, "56").isForPlay(1, 0));
		assertFalse(tile(0, 0, "").isForPlay(1, 0));

		assertTrue(tile(0, 0, "26").isClose());
		assertTrue(tile(0, 0, "453").isClose());
		assertFalse(tile(0, 0, "45").isClose());
	}

	@Test
	public void tilePointsGoToTheHighestPieceThatCounts() {
		// The results in these cases are 1, -1 or 0. An empty tile and a single-piece stack both
		// give 0.
		assertEquals(0, tile(0, 0, "").getPoints());
		assertEquals(0, tile(0, 0, "2").getPoints());
		assertEquals(1, tile(0, 0, "42").getPoints());
		assertEquals(-1, tile(0, 0, "15").getPoints());
		assertEquals(0, tile(0, 0, "64").getPoints()); // a 1 on a 3 does not count alone
		assertEquals(-1, tile(0, 0, "1256").getPoints());
		assertEquals(1, tile(0, 0, "453").getPoints());
	}

	@Test
	public void handCountsAndRemovalTakeTheLastCopy() {
		PlayerData p = hand("111222333");
		// The expected string after four removals of piece 1 has only two more zeros than after
		// the first. So a later removal that finds no copy leaves the hand unchanged.
		p.removePiece(1);
		assertEquals("111220333", p.getPiecesRaw());
		assertTrue(p.isAvaible(1, 0));
		assertFalse(p.isAvaible(1, 2));
		p.removePiece(1);
		p.removePiece(1);
		p.removePiece(1);
		assertEquals("111000333", p.getPiecesRaw());
		assertFalse(p.isAvaible(3, 0));
		// One point each in the two rounds shows as "1 - 1".
		p.addPoint(0);
		p.addPoint(1);
		assertEquals("1 - 1", p.getPointsString());
	}

	private static GameModel model(int turn, PlayerData p0, PlayerData p1, String... stacks) {
		GameData game = new GameData();
		PreconfiguredBoard.generateBoard(game.getListTiles(), 1);
		for (int i = 0; i < stacks.length; i++) {
			game.getListTiles()[i].setPiecesRaw(stacks[i]);
		}
		game.setListPlayer(new PlayerData[] { p0, p1 });
		game.setTurn(turn);
		GameModel model = new GameModel();
		model.setGameData(game);
		return model;
	}

	@Test
	public void playerHasAMoveWithAPieceAndAnEmptyTileOrALoneMovablePiece() {
		String none = "000000000";
		// With a piece in hand and an empty tile left, player 0 has a move. With empty hands and
		// no lone piece of its own to move, it has none.
		assertTrue(model(0, hand("000000100"), hand(none), "42").hasMovements(0));
		assertFalse(model(0, hand(none), hand(none), "42", "15").hasMovements(0));
		// (4,4) holds player 0's lone 2, beside player 1's lone 1 at (4,3).
		assertTrue(model(0, hand(none), hand(none), "2", "4").hasMovements(0));
		assertFalse(model(1, hand(none), hand(none), "2", "4").hasMovements(1));
		// The first nine tiles all hold the same two-piece stack, so even a full hand gives player
		// 0 no move.
		GameModel all = model(0, hand("111222333"), hand(none), "42", "42", "42", "42", "42", "42", "42", "42", "42");
		assertFalse(all.hasMovements(0));
	}

	private static AIConstructo.Move think(GameModel position, int turn) {
		// setDataAI starts the search, and getBestMove stays null until a move is ready. The loop
		// yields for up to 60 seconds and may still return null.
		GameData g = position.getGameData();
		AIConstructo ai = AIConstructo.getInstance();
		ai.setDataAI(g.getListTiles(), g.getListPlayer(), turn);
		long end = System.currentTimeMillis() + 60000;
		while (ai.getBestMove() == null && System.currentTimeMillis() < end) {
			Thread.yield();
		}
		return ai.getBestMove();
	}

	@Test
	public void cpuPlacesALegalPieceOnAnOpenBoard() {
		// Player 1's pieces are negative, so the move's type must be -1 to -3. With no source tile
		// it must go onto an empty tile, otherwise onto a tile that isForPlay accepts for player
		// 1.
		GameModel position = model(1, hand("111222333"), hand("111222333"), "2");
		AIConstructo.Move move = think(position, 1);
		int type = move.getTileType();
		assertTrue(type < 0 && type >= -3);
		TileData target = position.findTile(move.getAddTile()[0], move.getAddTile()[1]);
		if (move.getRemoveTile() == null) {
			assertTrue(target.isEmpty());
		} else {
			assertTrue(target.isForPlay(type, 1));
		}
	}

	@Test
	public void cpuValuesEachStackForItselfAndOutlivesAPositionWithoutMoves() {
		String none = "000000000";
		AIConstructo ai = AIConstructo.getInstance();
		GameData stuck = model(1, hand(none), hand(none), "2").getGameData();
		// A position where the CPU has no move is started first. The test then waits until the
		// private statusGameIn field, read through Host.field, is null again, so the later
		// searches begin on an idle instance.
		ai.setDataAI(stuck.getListTiles(), stuck.getListPlayer(), 1);
		Host.idleUntil(() -> Host.field(ai, "statusGameIn") == null, 5000);
		// The CPU's lone 2 at (4,5) takes player 0's lone 1 at (4,4) rather than placing its 1.
		AIConstructo.Move move = think(model(1, hand(none), hand("100000000"), "1", "", "5"), 1);
		assertArrayEquals(new int[] { 4, 5 }, move.getRemoveTile());
		assertArrayEquals(new int[] { 4, 4 }, move.getAddTile());
		// Player 0's lone 2 at (4,4) would take a 1 put beside it.
		move = think(model(1, hand(none), hand("100000000"), "2"), 1);
		for (int direction = 0; direction < 6; direction++) {
			Point beside = HexagonMathUtils.instance().getNeigthBors(4, 4, direction);
			assertFalse(Arrays.equals(new int[] { beside.x, beside.y }, move.getAddTile()));
		}
	}

	@Test
	public void cpuTakesTheOnlyMoveThatWinsATile() {
		// (4,4): 3, the CPU's 1 and a 2 on top; (4,5) the CPU's lone 3 beside it. Its other
		// moves place its hand's 1 on an empty tile.
		GameModel position = model(1, hand("000000000"), hand("100000000"), "342", "", "6");
		AIConstructo.Move move = think(position, 1);
		// -3 is the CPU's 3 as a player 1 piece, moved from (4,5) onto (4,4).
		assertEquals(-3, move.getTileType());
		assertArrayEquals(new int[] { 4, 5 }, move.getRemoveTile());
		assertArrayEquals(new int[] { 4, 4 }, move.getAddTile());
	}
}
