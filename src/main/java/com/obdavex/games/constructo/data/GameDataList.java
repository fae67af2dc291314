/*
 * Keeps three lists of game ids (pending, waiting and historical), serialized by Gson under
 * "pendent", "wait" and "historical". The lists start null. init must run, or JSON holding the
 * lists must be loaded, before changeList can move anything. changeList moves an id between two
 * lists chosen by type code through getList.
 */
package com.obdavex.games.constructo.data;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obdavex.games.constructo.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class GameDataList {

	@SerializedName("historical")
	private List<Long> listHistorical;
	@SerializedName("pendent")
	private List<Long> listPendent;
	@SerializedName("wait")
	private List<Long> listWait;
	
	/**
	 * Because gameId is a Long, remove(Object) is used, and only its first equal occurrence is
	 * dropped. A missing id is ignored, but the add still runs, so moving an absent id just adds
	 * it. Moving within one list sends the id to the end. A null list on either side is skipped.
	 */
	public void changeList(Long gameId, int sourceList, int targetList){
		
		List<Long> srcList = getList(sourceList);
		List<Long> trgList = getList(targetList);
		
		if(srcList != null) srcList.remove(gameId);
		
		if(trgList != null) trgList.add(gameId);
	}
	
	/**
	 * PENDIENTE and ESPERA map to their own lists. Every other code, including unknown ones, falls
	 * through to the historical list.
	 */
	private List<Long> getList(int typeList){
		List<Long> listTmp = null;
		
		if(typeList == Constants.GameListStatusType.PENDIENTE){
			listTmp = listPendent;
		}else if(typeList == Constants.GameListStatusType.ESPERA){
			listTmp = listWait;
		}else{
			listTmp = listHistorical;
		}
		
		return listTmp;
	}
	public List<Long> getListPendent() {
		return listPendent;
	}
	public void setListPendent(List<Long> listPendent) {
		this.listPendent = listPendent;
	}
	public List<Long> getListWait() {
		return listWait;
	}
	public void setListWait(List<Long> listWait) {
		this.listWait = listWait;
	}
	public List<Long> getListHistorical() {
		return listHistorical;
	}
	public void setListHistorical(List<Long> listHistorical) {
		this.listHistorical = listHistorical;
	}
	
	public String toJson() {
		Gson gson = new Gson();
		return gson.toJson(this);
	}
	
	public static GameDataList fromJson(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, GameDataList.class);
	}

	public void init() {
		listPendent = new ArrayList<Long>();
		listWait = new ArrayList<Long>();
		listHistorical = new ArrayList<Long>();
	}
	
}
