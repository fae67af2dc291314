/*
 * Unit checks for support code, run under Robolectric so the main Looper and the Android log can
 * be driven from the test. The tests cover event delivery through EventChannelManager, JSON round
 * trips of GameData, GameDataList and MainGameData, the sort order of MainGameData, the running
 * average in DifficultyData, and Logger tags. Each test builds its own data objects. The event
 * manager and the logger are obtained through instance() rather than constructed.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obdavex.games.constructo.data.DifficultyData;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.GameDataList;
import com.obdavex.games.constructo.data.MainGameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.data.TileData;
import com.obdavex.games.constructo.utils.EventChannelManager;
import com.obdavex.games.constructo.utils.Notifiable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Robolectric supplies the main Looper that delivered events wait on, and the ShadowLog that the
 * logger test reads back.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	@Test
	public void firedEventReachesSubscribersInOrderUntilOneSaysStop() {
		EventChannelManager events = EventChannelManager.instance();
		List<String> calls = new ArrayList<String>();
		// Records whether it ran on the main thread. List.add returns true, so this subscriber
		// lets delivery go on.
		Notifiable first = (channel, object) -> calls.add("first " + object + " " + (Looper.myLooper() == Looper.getMainLooper()));
		// Negating add's true result makes this subscriber record its call and then return false,
		// which keeps last from running on channel 7.
		Notifiable stop = (channel, object) -> !calls.add("stop " + object);
		Notifiable last = (channel, object) -> calls.add("last " + object);
		events.addSuscriptor(7, first);
		// The same subscriber is added twice, yet the expected calls hold a single first entry.
		events.addSuscriptor(7, first);
		events.addSuscriptor(7, stop);
		events.addSuscriptor(7, last);
		events.addSuscriptor(8, last);
		events.fireEvent(7, "a");
		// Still empty because fireEvent only posts delivery to the main Looper.
		assertTrue(calls.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("first a true", "stop a"), calls);
		events.fireEvent(8, "b");
		// Channel 9 has no subscribers, so after idling only last's entry for b is added, giving
		// three calls in all.
		events.fireEvent(9, "c");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("last b", calls.get(2));
		assertEquals(3, calls.size());
		// Once last is removed, channel 8 has no subscriber left, so d adds nothing.
		events.removeSuscriptor(8, last);
		events.fireEvent(8, "d");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, calls.size());
	}

	@Test
	public void dataGoesToJsonUnderShortKeysAndBack() {
		GameData game = new GameData();
		game.setId(-5);
		game.setStatus(2);
		game.getListTiles()[0] = new TileData(4, 4);
		game.getListTiles()[0].setPiecesRaw("42");
		game.setListPlayer(new PlayerData[] { new PlayerData(), new PlayerData() });
		game.getPlayer(1).setPiecesRaw("111222330");
		// Tiles and players are written under the one-letter keys b and p.
		String json = game.toJson();
		assertTrue(json, json.contains("\"b\":[") && json.contains("\"p\":["));
		GameData back = GameData.fromJson(json);
		assertEquals(2, back.getStatus());
		assertEquals("42", back.getListTiles()[0].getPiecesRaw());
		assertEquals("111222330", back.getPlayer(1).getPiecesRaw());

		GameDataList lists = new GameDataList();
		// The first call is expected to move id 3 from pending to historical with arguments 1 and
		// 3. The second moves it from historical to wait with 0 and 2.
		lists.init();
		lists.getListPendent().add(3L);
		lists.changeList(3L, 1, 3);
		assertEquals(Arrays.asList(3L), lists.getListHistorical());
		assertTrue(lists.getListPendent().isEmpty());
		lists.changeList(3L, 0, 2); // 0 is the historical list
		assertEquals(Arrays.asList(3L), lists.getListWait());
		json = lists.toJson();
		// Empty lists are still written, as [], under their full names.
		assertTrue(json, json.contains("\"wait\":[3]") && json.contains("\"historical\":[]") && json.contains("\"pendent\":[]"));
		assertEquals(Arrays.asList(3L), GameDataList.fromJson(json).getListWait());

		MainGameData row = new MainGameData();
		// The two point setters come back from JSON joined as "2 - 1" by getPointsPlayer1.
		row.setPoints1_1(2);
		row.setPoints1_2(1);
		row.setStatus(3);
		assertEquals("2 - 1", MainGameData.fromJson(row.toJson()).getPointsPlayer1());
	}

	@Test
	public void listOrderPutsPendingFirstAndHistoricalLast() {
		MainGameData pending = new MainGameData();
		pending.setStatus(1);
		MainGameData waiting = new MainGameData();
		waiting.setStatus(2);
		MainGameData done = new MainGameData();
		done.setStatus(3);
		MainGameData pendingToo = new MainGameData();
		pendingToo.setStatus(1);
		MainGameData doneToo = new MainGameData();
		doneToo.setStatus(3);
		List<MainGameData> list = new ArrayList<MainGameData>(Arrays.asList(done, pending, waiting, doneToo, pendingToo));
		// Collections.sort is stable, so equal statuses keep their list order. The rest of the
		// order comes from MainGameData's compareTo, expected as 1, then 2, then 3.
		Collections.sort(list);
		// Games of one status keep the order they were listed in.
		assertEquals(Arrays.asList(pending, pendingToo, waiting, done, doneToo), list);
	}

	@Test
	public void difficultyKeepsTheRunningAverage() {
		// The average is the total divided by the number of times, rounded down. 10 + 15 + 20 = 45
		// over 3 gives 15. Adding 0 gives 45 / 4 = 11.25, asserted as 11.
		DifficultyData d = new DifficultyData(1, 20, 5);
		d.addTime(10);
		d.addTime(15);
		d.addTime(20);
		assertEquals(45, d.getTotalTime());
		assertEquals(15, d.getAvgTime());
		d.addTime(0);
		assertEquals(11, d.getAvgTime());
	}

	@Test
	public void loggerWritesUnderItsTag() {
		Logger.instance("Tablero").debug("hola");
		// A null name falls back to a default tag, the one read below. error logs the message
		// alongside the exception.
		Logger.instance(null).error("fallo", new IllegalStateException());
		assertEquals("hola", ShadowLog.getLogsForTag("Tablero").get(0).msg);
		assertEquals("fallo", ShadowLog.getLogsForTag("Obdavex").get(0).msg);
	}
}
