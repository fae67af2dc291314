/*
 * Holds one player's id, name, type, points for two rounds and a string of remaining pieces. The
 * piece string is read in blocks of three characters per piece kind. Any character other than '0'
 * counts as an available copy. removePiece clears one copy at a time by rewriting the string.
 */
package com.obdavex.games.constructo.data;

import java.io.Serializable;

public class PlayerData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long id;
	private String name;
	private String piecesRaw;
	private int pointsRound1;
	private int pointsRound2;
	private int type;
		
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getPointsRound1() {
		return pointsRound1;
	}
	public void setPointsRound1(int pointsRound1) {
		this.pointsRound1 = pointsRound1;
	}
	public int getPointsRound2() {
		return pointsRound2;
	}
	public void setPointsRound2(int pointsRound2) {
		this.pointsRound2 = pointsRound2;
	}
	public String getPiecesRaw() {
		return piecesRaw;
	}
	public void setPiecesRaw(String piecesRaw) {
		this.piecesRaw = piecesRaw;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public String getPointsString(){
		
		return this.pointsRound1+" - "+this.pointsRound2;		
	}
	
	/**
	 * Reads character piece*3+count, so piece 1 with count 2 reads index 5. Positions outside the
	 * string give false. piecesRaw must be set first, because its length is read.
	 */
	public boolean isAvaible(int piece, int count){
		
		boolean bResult = false;
		int position = piece * 3 + count;
		
		if(position < this.piecesRaw.length() && position >= 0){
			bResult = this.piecesRaw.charAt(position) != '0';
		}
		
		return bResult;
	}
	
	/**
	 * Scans copies from 2 down to 0 and zeroes the first one found, so the highest available copy
	 * goes first. If none is available the string is left unchanged.
	 */
	public void removePiece(int piece){
		
		for(int nCount = 2 ; nCount >= 0 ; nCount--){
			if(isAvaible(piece, nCount)){
				int position = piece * 3 + nCount;
				char[] chars = this.piecesRaw.toCharArray();
				chars[position] = '0';
				this.piecesRaw = String.valueOf(chars);	
				break;
			}
		}		
	}
	
	/**
	 * Round 0 adds to the first round. Any other value, not only 1, adds to the second.
	 */
	public void addPoint(int round){
		
		if(round == 0) this.pointsRound1++;
		else this.pointsRound2++;
	}
	
}
