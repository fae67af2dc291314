/*
 * Models one board square as a column and row plus a stack of pieces, one character each in
 * piecesRaw, with index 0 first. Utils converts between signed piece values and these characters.
 * Sign and absolute size 1 to 3 drive the rules. putPiece and removePiece grow and shrink the
 * stack, and isForPlay decides whether a piece may be placed. getLastPiece, isClose and getPoints
 * read fixed positions of the stack, and missing positions read as 0.
 */
package com.obdavex.games.constructo.data;

import com.obdavex.games.constructo.utils.Utils;

import java.io.Serializable;

public class TileData implements Serializable {

	private static final long serialVersionUID = 1L;

	private long id;
	private boolean selected=false;
	private boolean isCenter=false;
	private String piecesRaw;
	private int column;
	private int row;


	@Override
	public String toString() {
		return piecesRaw;
	}
	
	/**
	 * An empty string rather than null keeps the length and charAt calls in putPiece and getPiece
	 * working on a new tile.
	 */
	public TileData() {
		this.selected = false;
		this.isCenter = false;
		this.piecesRaw = "";
	}
	
	public TileData(int col, int row) {
		this();
		this.column = col;
		this.row = row;
	}
	
	public long getId() {
		return id;
	}


	public void setId(long id) {
		this.id = id;
	}


	public int getColumn() {
		return column;
	}


	public void setColumn(int column) {
		this.column = column;
	}


	public int getRow() {
		return row;
	}


	public void setRow(int row) {
		this.row = row;
	}


	public String getPiecesRaw() {
		return piecesRaw;
	}
	

	public void setPiecesRaw(String piecesRaw) {
		this.piecesRaw = piecesRaw;
	}


	public boolean isSelected() {
		return selected;
	}


	public void setSelected(boolean selected) {
		this.selected = selected;
	}


	private int getNumPieces(){
		
		return this.piecesRaw == null ? 0 : this.piecesRaw.length();	
	}
	
	public boolean isEmpty(){
		
		return getNumPieces() == 0;
	}
	
	/**
	 * A space from Utils means no valid encoding, and the piece is dropped. Pieces are normally
	 * appended. The one exception is a size-3 piece placed on a tile that holds a single size-1
	 * piece: it is put in front, so that tile reads 3 then 1.
	 */
	public void putPiece(int piece, int turn){
		
		char rawPiece = Utils.pieceToRaw(piece, turn);
		
		if(rawPiece != ' '){
			if(this.piecesRaw.length() == 1 && Math.abs(piece) == 3 && 
					Math.abs(getPiece(0)) == 1) {
				
				this.piecesRaw = rawPiece + this.piecesRaw;
			}else{			
				this.piecesRaw = this.piecesRaw + rawPiece;
			}
		}
	}
	
	/**
	 * Positions at or past the end give 0, which lets callers probe indices 0 to 3 on short
	 * stacks.
	 */
	public int getPiece(int nPosition){
		
		return nPosition >= this.piecesRaw.length() ? 0 :  Utils.rawToPiece(this.piecesRaw.charAt(nPosition));
	}
	
	/**
	 * Returns the lone piece when the tile holds exactly one, and 0 otherwise.
	 */
	public int getPieceForPlay(){
		
		int nNumPieces = getNumPieces();
		return nNumPieces == 1 ? getPiece(0) : 0;
	}
	
	@Override
	public boolean equals(Object o) {
		
		boolean equals=false; 
		
		if(o != null){
			TileData tile = (TileData)o;		
			equals= tile.column == this.column && tile.row == this.row;
		}
		
		return equals; 
	}
	
	/**
	 * Only the top, last piece is checked. It must be negative for turn 0 and positive for turn 1,
	 * and the sign of pieceForPlay is ignored. A size 1 may go on a lone size 3; otherwise size 2
	 * goes on 1 and size 3 on 2. Example: turn 0 with top -1 allows a 2 but not a 3.
	 */
	public boolean isForPlay(int pieceForPlay, int turn){
		
		boolean result = false;
		
		int nNumPieces = getNumPieces();
		
		if(nNumPieces != 0){
			int piece = getPiece(nNumPieces - 1);
			
			if((turn == 0 && piece < 0) || 
					(turn == 1 && piece > 0)){
				
				int pieceSource = Math.abs(pieceForPlay);
				int pieceTarget = Math.abs(piece);
				
				if(nNumPieces == 1 && pieceSource == 1 && pieceTarget == 3){
					result = true;
				}else{					
					if(pieceSource == 2 && pieceTarget == 1){
						result = true;
					}else if(pieceSource == 3 && pieceTarget == 2){
						result = true;
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Drops the last character, and does nothing on an empty tile.
	 */
	public void removePiece(){
		
		int nNumPieces = getNumPieces();
		if(nNumPieces > 0)
			this.piecesRaw = this.piecesRaw.substring(0, nNumPieces - 1);
	}
	
	/**
	 * One piece returns it and two defer to analizeTwoPiece. Three or more return the final piece,
	 * and an empty tile returns 0.
	 */
	public int getLastPiece(){
		
		int lastPiece = 0;
		int nNumPieces = getNumPieces();
		
		if(nNumPieces != 0){
			
			lastPiece = nNumPieces == 1 ?  getPiece(0) : 
				nNumPieces == 2 ? analizeTwoPiece() : getPiece(nNumPieces - 1);			
		}
		
		return lastPiece;
	}
	
	/**
	 * A size 1 followed by a size 3 returns the first piece with its sign. Any other pair returns
	 * the second, so a tile reading 3 then 1 yields the 1.
	 */
	private int analizeTwoPiece(){
		
		int pieceResult = 0;
		int piece = getPiece(0);
		
		int absPiece0 = Math.abs(piece);
		int absPiece1 = Math.abs(getPiece(1));
		
		if(absPiece0 == 1 && absPiece1  == 3){
			pieceResult = piece;
		}else{
			pieceResult = getPiece(1);
		}
		
		return pieceResult;
	}

	/**
	 * True when index 3 or 2 holds a size 3, or when index 1 holds a 3 with a 2 at index 0. Empty
	 * or short stacks read 0 there, so they can only match through the lower positions.
	 */
	public boolean isClose(){
		
		int aPiece0 = Math.abs(getPiece(0));
		int aPiece1 = Math.abs(getPiece(1));
		int aPiece2 = Math.abs(getPiece(2));
		int aPiece3 = Math.abs(getPiece(3));
		
		return aPiece3 == 3 
				|| aPiece2 == 3 
				||(aPiece1 == 3 && aPiece0 == 2);
	}
	
	/**
	 * Always returns four slots, with 0 past the end of the stack.
	 */
	public int[] getPieces(){
		
		int[] listPieces = new int[4];
		
		listPieces[0] = getPiece(0); 
		listPieces[1] = getPiece(1); 
		listPieces[2] = getPiece(2); 
		listPieces[3] = getPiece(3);
		
		return listPieces;
	}
	
	/**
	 * Scores by the sign of position 3, else position 2. At position 1 only size 2 or 3 counts. A
	 * stack of 2 then -3 gives -1, 3 then 1 gives 0, and an empty tile gives 0.
	 */
	public int getPoints(){
		
		int points = 0;
		
		int piece0 = getPiece(0); 
		int piece1 = getPiece(1); 
		int piece2 = getPiece(2); 
		int piece3 = getPiece(3);
		
		if(piece0 != 0){
			
			if(piece3 > 0){
				points = 1;
			}else if(piece3 < 0){
				points = -1;
			}else{
				if(piece2 > 0){
					points = 1;
				}else if(piece2 < 0){
					points = -1;
				}else{
					if(piece1 > 0 && piece1 != 1){
						points = 1;
					}else if(piece1 < 0 && piece1 != -1){
						points = -1;
					}
				}
			}
		}
		
		return points;
	}	


	public boolean isCenter() {
		return isCenter;
	}


	public void setCenter(boolean isCenter) {
		this.isCenter = isCenter;
	}
	
	@Override
	public TileData clone(){
		
		TileData td = new TileData();
		td.id = this.id;
		td.column = this.column;
		td.row = this.row;
		td.selected = this.selected;
		td.isCenter = this.isCenter;
		td.piecesRaw = this.piecesRaw;
		
		return td;
	}

}
