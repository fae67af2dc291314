/*
 * Holds the state of one match: status, round and turn counters, a nine-slot tile array, a
 * two-slot player array and a last-modified time. The whole object round-trips through Gson with
 * toJson and fromJson. The tile and player arrays are written under the short keys "b" and "p", so
 * stored JSON must use those keys.
 */
package com.obdavex.games.constructo.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GameData implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long id;
	private int status=0;
	private int round=0;
	private int turn=0;
	@SerializedName("b")
	private TileData[] listTiles = new TileData[9];
	@SerializedName("p")
	private PlayerData[] listPlayer = new PlayerData[2];
	/**
	 * Set to the creation time. Gson builds the object through the default constructor, so JSON
	 * without this key keeps the load time.
	 */
	private long lastDate=System.currentTimeMillis();
			
	public TileData[] getListTiles() {
		return listTiles;
	}
	public void setListTiles(TileData[] listTiles) {
		this.listTiles = listTiles;
	}
	public PlayerData[] getListPlayer() {
		return listPlayer;
	}
	public void setListPlayer(PlayerData[] listPlayer) {
		this.listPlayer = listPlayer;
	}
	
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static GameData fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, GameData.class);
	}
	
	/**
	 * Only indices 0 and 1 read the array. Any other index returns null instead of throwing, and a
	 * slot that was never filled also returns null.
	 */
	public PlayerData getPlayer(int nPlayer) {
		
		PlayerData player = null;
		
		if(nPlayer == 0 || nPlayer == 1){
			player = this.listPlayer[nPlayer];
		}
		
		return player;
	}
	
	public void setLastDate(long lastDate) {
		this.lastDate = lastDate;
	}
	public long getLastDate() {
		return lastDate;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public int getTurn() {
		return turn;
	}
	public void setTurn(int turn) {
		this.turn = turn;
	}
	public int getRound() {
		return round;
	}
	public void setRound(int round) {
		this.round = round;
	}
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
}
