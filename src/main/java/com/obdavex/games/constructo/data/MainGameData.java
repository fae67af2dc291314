/*
 * Summary row for one game, round-tripped as JSON with Gson: both players' names and types, two
 * point counts per player, a game id and a status. The natural order looks only at status. The two
 * point getters format each player's counts as display strings.
 */
package com.obdavex.games.constructo.data;

import com.google.gson.Gson;
import com.obdavex.games.constructo.utils.Constants;

public class MainGameData implements Comparable<MainGameData>{

	private long gameId;
	private int status=0;
	private String player1="";
	private String player2="";
	private int playerType1=0;
	/**
	 * Points are stored as points<player>_<slot>: the first digit is the player and the second is
	 * the count within that player's pair.
	 */
	private int playerType2=0;	
	private int points1_1=0;
	private int points1_2=0;
	private int points2_1=0;
	private int points2_2=0;
	
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static MainGameData fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, MainGameData.class);
	}
	
	public String getPlayer1() {
		return player1;
	}
	public void setPlayer1(String player1) {
		this.player1 = player1;
	}
	public String getPlayer2() {
		return player2;
	}
	public void setPlayer2(String player2) {
		this.player2 = player2;
	}
	public int getPlayerType1() {
		return playerType1;
	}
	public void setPlayerType1(int playerType1) {
		this.playerType1 = playerType1;
	}
	public int getPlayerType2() {
		return playerType2;
	}
	public void setPlayerType2(int playerType2) {
		this.playerType2 = playerType2;
	}
	public int getPoints1_1() {
		return points1_1;
	}
	public void setPoints1_1(int points1_1) {
		this.points1_1 = points1_1;
	}
	public int getPoints1_2() {
		return points1_2;
	}
	public void setPoints1_2(int points1_2) {
		this.points1_2 = points1_2;
	}
	public int getPoints2_1() {
		return points2_1;
	}
	public void setPoints2_1(int points2_1) {
		this.points2_1 = points2_1;
	}
	public int getPoints2_2() {
		return points2_2;
	}
	public void setPoints2_2(int points2_2) {
		this.points2_2 = points2_2;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	/**
	 * Equal statuses compare as 0. PENDIENTE on either side sorts first, and HISTORICO on either
	 * side sorts last. Any other two distinct statuses compare as 0, so they keep no order among
	 * themselves. For example, pending against historical gives -1 and the reverse gives 1.
	 */
	@Override
	public int compareTo(MainGameData another) {
		int result=-1;
		
		if(this.status == another.status){
			result=0;
		}else if(this.status == Constants.GameListStatusType.PENDIENTE){
			result=-1;
		}else if(this.status == Constants.GameListStatusType.HISTORICO){
			result=1;
		}else if(another.status == Constants.GameListStatusType.PENDIENTE){
			result=1;
		}else if(another.status == Constants.GameListStatusType.HISTORICO){
			result=-1;
		}else{
			result=0;
		}
		
		return result;
	}

	/**
	 * Joins the two counts with a dash, so 3 and 1 give "3 - 1".
	 */
	public String getPointsPlayer1(){		
		return this.points1_1+" - "+this.points1_2;		
	}
	
	/**
	 * Uses the same "a - b" format for the second player's pair.
	 */
	public String getPointsPlayer2(){		
		return this.points2_1+" - "+this.points2_2;		
	}

	public long getGameId() {
		return gameId;
	}

	public void setGameId(long gameId) {
		this.gameId = gameId;
	}
	
}
