/*
 * Holds the state of one hexagonal board game screen: the loaded game data, which piece is
 * selected, the board offset and scale, touch rectangles for each player's pieces, and the running
 * animations. Both selection setters clear the other selection and then recompute tile highlights
 * through selectTilesForPlay, so the two selections never coexist through them. All hex and pixel
 * conversion goes through the HexagonMathUtils object, whose hexagon width is driven by
 * setTileScale. setGameData must run before any method that reads tiles, and setDimmensions before
 * the scale calculations.
 */
package com.obdavex.games.constructo.activities.game;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;

import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.graphics.CharAnimator;
import com.obdavex.games.constructo.graphics.HexagonMathUtils;
import com.obdavex.games.constructo.graphics.PiecePointAnimation;
import com.obdavex.games.constructo.graphics.ScalePoint;
import com.obdavex.games.constructo.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class GameModel
{

	
	private int typeOfSelect;
	
	private float scaleGameSelector = 1;
	
	/**
	 * -1 means no piece from the player's supply is chosen.
	 */
	private int pieceSelected = -1;
	private TileData pieceInBoardSelected = null;
	private float tileScale = 1;
	private boolean isEnd = false;
    private GameData gameData = null;
	/**
	 * Reused as the result of getBoardSize, so each call overwrites the rectangle returned by the
	 * previous one; callers that keep it must copy it.
	 */
	private Rect auxRect = new Rect();
	private HexagonMathUtils math = HexagonMathUtils.instance();

	private AnimationPosition animateBoard = new AnimationPosition();
    private PiecePointAnimation animatePiecePoint = new PiecePointAnimation();
	private AnimationPiece animatePiece = new AnimationPiece();
	/**
	 * Pixel offset of the board; pixelToHex subtracts it, but convertHexagonalToScreen does not
	 * add it back.
	 */
	private Point deltaBoard = new Point();
	private int tileH;
	private int tileW;
	private int screenW;
	private int screenH;
	private boolean isInitialized = false;
	/**
	 * Indexed [player][piece]: two players with three piece slots each.
	 */
	private Rect[][] piecePlayerZone;
	private CharAnimator textAnimator = new CharAnimator();
	private CharAnimator textEndGameAnimator = new CharAnimator();
	
	public CharAnimator getTextEndGameAnimator()
	{
		return textEndGameAnimator;
	}
	public CharAnimator getTextAnimator()
	{
		return textAnimator;
	}
	public GameData getGameData()
	{
		return gameData;
	}
	public void setGameData(GameData gameData)
	{
		this.gameData = gameData;
	}
	public AnimationPosition getAnimateBoard()
	{
		return animateBoard;
	}
	public GameModel()
	{
		// Every rectangle is allocated up front so getSelectedPiece and createPiecePlayerZone
		// never meet a null entry.
		piecePlayerZone = new Rect[2][3];
		setEnd(false);
		for(int j=0;j<2;j++)
		{
			for(int i=0;i<3;++i)
			{
				piecePlayerZone[j][i] = new Rect();
			}
		}
	}

	public Point convertHexagonalToScreen(int column, int row)
	{
		return math.hexToPixel(column, row);
	}

	public void setDimmensions(int width, int height, int screenWidth, int screenHeight)
	{
		tileW = width;
		tileH = height;
		screenW = screenWidth;
		screenH = screenHeight;
		// Resetting the scale to 1 makes the hexagon width equal to the tile width.
		setTileScale(1);
	}

	public Point getNeigthBors(int column, int row, int position)
	{
		return math.getNeigthBors(column, row, position);
	}

	public Point pixelToHex(int x, int y)
	{
		// For example, with deltaBoard (100, 50) a touch at (130, 80) is converted as (30, 30).
		return math.pixelToHex(x - deltaBoard.x, y - deltaBoard.y);
	}

	public void setDeltaBoard(int x, int y)
	{
		deltaBoard.x = x;
		deltaBoard.y = y;
	}

	public Point getDeltaBoard()
	{
		return deltaBoard;
	}

	/**
	 * Both accessors lock the same object, so a flag set on one thread is seen by a reader on
	 * another.
	 */
	public synchronized void  setInitialized()
	{
		this.isInitialized = true;
	}

	public synchronized boolean isInitialized()
	{
		return this.isInitialized;
	}

	// The tile may be removed only if every pair of the other tiles stays connected without it
	@SuppressLint("UseSparseArrays")
    public boolean isAllowRemoveTile(int column, int row)
	{

		// Checks each unordered pair (i, j > i) of non-null tiles other than the one at (column,
		// row) and fails on the first pair with no path; with fewer than two such tiles it returns
		// true.
		TileData[] aTiles = gameData.getListTiles();

		Map<Integer, Boolean> tilesVisitados = new HashMap<Integer, Boolean>();

		for(int i = 0; i < aTiles.length; ++i)
		{
			TileData t = aTiles[i];
			if (t != null && (t.getColumn() != column || t.getRow() != row))
			{
				for(int j = i+1; j < aTiles.length; ++j)
				{
					TileData t2 = aTiles[j];

					if (t2 != null && (t2.getColumn() != column || t2.getRow() != row))
					{
						// Each pair starts a fresh search, so the marks left by the previous pair
						// are dropped.
						tilesVisitados.clear();

						boolean isReachable = isReachable(tilesVisitados, aTiles, t, t2, column, row);

						if (!isReachable)
						{
							return false;
						}
					}
				}
			}
		}

		return true;
	}

    /**
     * Depth-first search from t1 over neighbouring positions that hold tiles, never stepping onto
     * (column, row); the map only marks tiles on the current path, so the search enumerates simple
     * paths and its cost can grow quickly with board size.
     */
    private boolean isReachable(Map<Integer, Boolean> tilesVisitados, TileData[] aTiles, TileData t1, TileData t2, int column, int row)
	{
		for(int i = 0; i < 6; ++i)
		{
			Point vecinos = getNeigthBors(t1.getColumn(), t1.getRow(), i);

			if (vecinos.x != column || vecinos.y != row)
			{
				// A negative index means no tile occupies that neighbour position.
				int index = Utils.getIndexInTileArray(aTiles, vecinos.x, vecinos.y);

				if (index >= 0 && !tilesVisitados.containsKey(index))
				{
					TileData tAux = aTiles[index];

					// Tiles are matched by reference, not by coordinates.
					if (tAux == t2)
					{
						return true;
					}
					else
					{
						tilesVisitados.put(index, true);

						boolean resultado = isReachable(tilesVisitados, aTiles, tAux, t2, column, row);

						// Unmarking on the way back lets another branch pass through this tile
						// again.
						tilesVisitados.remove(index);

						if (resultado)
							return true;
					}
				}
			}
		}

		return false;
	}

	public int getTypeOfSelect()
	{
		return typeOfSelect;
	}
	public void setTypeOfSelect(int typeOfSelect)
	{
		this.typeOfSelect = typeOfSelect;
	}

	public int getPieceSelected()
	{
		return pieceSelected;
	}

	/**
	 * Choosing a supply piece clears any board selection; selectTilesForPlay then highlights every
	 * empty tile.
	 */
	public void setPieceSelected(int pieceSelected)
	{
		this.pieceInBoardSelected = null;
		this.pieceSelected = pieceSelected;

		selectTilesForPlay();
	}
	
	public TileData findTile(int column, int row)
	{
		TileData[] aTiles = gameData.getListTiles();
		
		for(TileData tile : aTiles)
		{
			if(tile != null)
			{
				if(tile.getColumn() == column && tile.getRow() == row)
				{
					return tile;
				}
			}				
		}
		return null;
	}
	public float getScaleGameSelector()
	{
		return scaleGameSelector;
	}
	public void setScaleGameSelector(float scaleGameSelector)
	{
		this.scaleGameSelector = scaleGameSelector;
	}
	public TileData getPieceInBoardSelected()
	{
		return pieceInBoardSelected;
	}
	/**
	 * Choosing a board piece clears the supply selection; only neighbours that accept the piece
	 * get highlighted.
	 */
	public void setPieceInBoardSelected(TileData pieceInBoardSelected)
	{
		this.pieceSelected = -1;
		this.pieceInBoardSelected = pieceInBoardSelected;

		selectTilesForPlay();
	}

	/**
	 * All highlights are cleared first, so stale selections never survive a selection change,
	 * including when both selections are empty.
	 */
	private void selectTilesForPlay()
	{
		for(TileData tile : gameData.getListTiles())
		{
			if(tile != null)
			{
				tile.setSelected(false);
			}
		}

		if(this.pieceSelected != -1)
		{
			for(TileData tile : gameData.getListTiles())
			{
				if(tile != null)
				{
					if(tile.isEmpty())
					{
						tile.setSelected(true);
					}
				}
			}
		}
		else if(this.pieceInBoardSelected != null)
		{
			int pieceForPlay = this.pieceInBoardSelected.getPieceForPlay();

			// A pieceForPlay of 0 leaves nothing highlighted.
			if(pieceForPlay != 0)
			{
				int turn = gameData.getTurn();

				TileData[] aTiles = gameData.getListTiles();

				for(int i = 0; i < 6; ++i)
				{
					Point p = math.getNeigthBors(this.pieceInBoardSelected.getColumn(), this.pieceInBoardSelected.getRow(), i);

					int index = Utils.getIndexInTileArray(aTiles, p.x, p.y);

					if(index != -1)
					{
						TileData tilePlay = aTiles[index];

						if(tilePlay != null)
						{
							// The neighbour decides whether it accepts the piece for the current
							// turn.
							boolean isForPlay = tilePlay.isForPlay(pieceForPlay, turn);

							if(isForPlay)
							{
								tilePlay.setSelected(true);
							}
						}
					}
				}
			}
		}
	}


	public void createAnimationPiece(int xIni, int yIni, int xEnd, int yEnd, int player, int piece, TileData tileDst)
	{
		this.animatePiece.initialize(xIni, yIni, xEnd, yEnd);
		this.animatePiece.setData(player, piece, tileDst);
	}
	public AnimationPiece getAnimationPiece()
	{
		return animatePiece;
	}

	public PiecePointAnimation getAnimationPoint()
	{
		return animatePiecePoint;
	}

	/**
	 * A move exists if the player still has a supply piece and any tile is empty, or if one of the
	 * player's board pieces has a neighbour that accepts it.
	 */
	public boolean hasMovements(int turn)
	{
		boolean hasPieces;
		PlayerData pd = gameData.getPlayer(turn);

		// Checks slots 0, 1 and 2 with a second argument of 0; any one available is enough.
		if(pd.isAvaible(0, 0) || pd.isAvaible(1, 0) || pd.isAvaible(2, 0))
			hasPieces = true;
		else
			hasPieces = false;

		for(TileData tile : gameData.getListTiles())
		{
			if(tile != null)
			{
				if(tile.isEmpty() && hasPieces)
				{	
					return true;
				}
				else if(!tile.isEmpty())
				{
					int pieceForPlay = tile.getPieceForPlay();

					// The sign of pieceForPlay marks the owner: positive for turn 0, negative for
					// turn 1, so -2 on turn 1 is checked and -2 on turn 0 is skipped.
					if((pieceForPlay > 0 && turn == 0) || (pieceForPlay < 0 && turn == 1))
					{
						for(int i = 0; i < 6; ++i)
						{
							Point p = math.getNeigthBors(tile.getColumn(), tile.getRow(), i);

							// findTile is a linear scan and gives null for positions off the
							// board.
							TileData tileAux = findTile(p.x, p.y);

							if(tileAux != null)
							{
								if(tileAux.isForPlay(pieceForPlay, turn))
								{
									return true;
								}
							}
						}
					}
				}
			}
		}
		return false;
	}


	public void createPiecePlayerZone(int player, int piece, int left, int top, int bot, int right)
	{
		piecePlayerZone[player][piece].left = left;
		piecePlayerZone[player][piece].top = top;
		piecePlayerZone[player][piece].bottom = bot;
		piecePlayerZone[player][piece].right = right;
	}
	public Rect getPiecePlayerZone(int player, int piece)
	{
		return piecePlayerZone[player][piece];
	}
	/**
	 * Returns the first slot whose rectangle contains the point, or -1; player must be 0 or 1.
	 */
	public int getSelectedPiece(int x, int y, int player)
	{
		for(int i=0;i<3;++i)
		{
			if(piecePlayerZone[player][i].contains(x, y))
			{
				return i;
			}
		}
		return -1;
	}

	public void setTileScale(float scale)
	{
		this.tileScale = scale;
		// The width is truncated to an int: tileW 64 at scale 0.75 gives 48.
		this.math.setWithHexagon((int) (tileW * scale));
	}

	/**
	 * Fits a cols by rows hex grid to the screen, keeping two scaled tile heights free; for
	 * example, screenW 800 and 7 columns give 800 / ((7.5 * 3) / 4) ≈ 142.2 pixels per tile width,
	 * and the smaller of the width and height fits is divided by tileW.
	 */
	private float calculateMaxScaleGame2(int cols, int rows)
	{
		float scale = this.getAnimateBoard().getScale();

		int actualWidth = screenW;
		int actualHeight = (int) (screenH - tileH * scale * 2);

		float widthTile = actualWidth / (( (cols +  0.5f) *  3) / 4.0f);
		float heightTile = (float)(actualHeight / (rows + 1) / (Math.sqrt(3) / 2.0));

		float effectiveWidthTile = Math.min(widthTile, heightTile);

		float ratio = effectiveWidthTile / tileW;

		return  ratio;
	}

	/**
	 * A scale of -1 measures at the current scale; any other value is applied temporarily and the
	 * previous scale restored afterwards, since the hex conversion depends on it.
	 */
	public Rect getBoardSize(float scale)
	{
		float oldScale = this.tileScale;

		if(scale != -1)
			setTileScale(scale);

		int left = Integer.MAX_VALUE;
		int top = Integer.MAX_VALUE;
		int right = Integer.MIN_VALUE;
		int bot = Integer.MIN_VALUE;

		// With no tiles the rectangle keeps its MAX_VALUE and MIN_VALUE extremes.
		for(TileData tile : gameData.getListTiles())
		{
			if(tile != null)
			{
				Point p = this.math.hexToPixel(tile.getColumn(), tile.getRow());

				left = Math.min(left, p.x);
				// Right and bottom add the scaled tile size to each tile's pixel origin, which is
				// the top-left of the tile.
				right = Math.max(right, p.x + (int)(tileW * tileScale));
				top = Math.min(top, p.y);
				bot = Math.max(bot, p.y + (int)(tileH * tileScale));
			}
		}

		if(scale != -1)
			setTileScale(oldScale);

		this.auxRect.set(left, top, right, bot);
		return this.auxRect;

	}

	/**
	 * Measures the board at scale 1, adds 2.5 tile heights of vertical room and returns the
	 * smaller screen-to-board ratio: screen 1080x1920, board 900x1000 and tileH 80 give sX 1.2 and
	 * sY 1.6, so 1.2.
	 */
	public float calculateMaxScaleGame(int cols, int rows)
	{
		int tileHeight = tileH;
		
		int actualWidth = screenW;
		int actualHeight = screenH;
		
		this.auxRect =  getBoardSize(1.0f);
		
		int virtualWidth = this.auxRect.right - this.auxRect.left;
		int virtualHeight = this.auxRect.bottom - this.auxRect.top;
		
		// The compound assignment truncates the float sum back to an int.
		virtualHeight +=  tileHeight * 2.5f;
		
		float sX = (float)actualWidth / (float)virtualWidth;
		float sY = (float)actualHeight / (float)virtualHeight;
		float s = Math.min(sX, sY);
		return s;
	}
	public int getScreenWidth()
	{
		return this.screenW;
	}
	public int getScreenHeight()
	{
		return this.screenH;
	}
	public int getTileWidth()
	{
		return this.tileW;
	}
	public int getTileHeight()
	{
		return this.tileH;
	}

	public boolean isEnd()
	{
		return isEnd;
	}
	public void setEnd(boolean isEnd)
	{
		this.isEnd = isEnd;
	}

	/**
	 * Moves a piece from a start point to an end point over timeAnimation, then places it in the
	 * destination tile; createAnimationPiece must set it up, and putPiece should follow once
	 * isFinish reports true.
	 */
	class AnimationPiece
	{
		int player;
		int pieceType;
		TileData tileDst;
		float timeAnimation = 0.75f;

		AnimationPosition animation = new AnimationPosition();

		public void setData(int player, int pieceType, TileData tileDst)
		{
			this.player = player;
			this.pieceType = pieceType;
			this.tileDst = tileDst;
		}

		public void initialize(int xIni, int yIni, int xEnd, int yEnd)
		{
			animation.setPosition(xIni, yIni);
			animation.initializeAnimation(xEnd, yEnd,1, timeAnimation);
		}

		public ScalePoint getPosition()
		{
			return animation.getPosicion();
		}
		public int getPiece()
		{
			return pieceType;
		}
		public int getPlayer()
		{
			return player;
		}
		public AnimationPosition getAnimation()
		{
			return animation;
		}
		public boolean isFinish()
		{
			return !animation.isActive();
		}
		public void putPiece()
		{
			// The tile receives pieceType shifted by one, so pieceType 0 is stored as 1.
			tileDst.putPiece(this.pieceType + 1, player);
		}
	}
}
