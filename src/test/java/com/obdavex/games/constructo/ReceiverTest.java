/*
 * Checks the boot and alarm cycle in a process where no activity has run. A boot broadcast must
 * schedule an RTC_WAKEUP alarm that is already due. Each firing of the alarm's intent, aimed at
 * NotificationPasiveService, must log one counter line and schedule a new alarm at least 1000 ms
 * later. Counter lines are read back from ShadowLog through LINE. The two rounds must log
 * consecutive numbers.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.obdavex.games.constructo.activities.NotificationPasiveService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ReceiverTest {

	/**
	 * Group 1 captures the bracketed counter of each service log line.
	 */
	private static final Pattern LINE = Pattern.compile("\\[(\\d+)\\] -> onHandleIntent: Mensaje del Core");

	private Application app;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		// A process that starts with the boot broadcast: no activity has set Core up.
		Host.reset();
		app = RuntimeEnvironment.getApplication();
		alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
	}

	private ShadowAlarmManager.ScheduledAlarm takeAlarm() {
		// getNextScheduledAlarm removes the alarm it returns, unlike peekNextScheduledAlarm used
		// in the waits. A later take therefore sees only newer alarms.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertNotNull("no alarm scheduled", alarm);
		return alarm;
	}

	private static List<Integer> counters() {
		List<Integer> out = new ArrayList<Integer>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			Matcher m = LINE.matcher(item.msg);
			if (m.matches()) {
				out.add(Integer.parseInt(m.group(1)));
			}
		}
		return out;
	}

	@Test
	public void bootSchedulesAlarmAndEachAlarmLogsAndSchedulesTheNext() throws Exception {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.idleUntil(() -> alarms.peekNextScheduledAlarm() != null, 5000);
		ShadowAlarmManager.ScheduledAlarm boot = takeAlarm();
		assertEquals(AlarmManager.RTC_WAKEUP, boot.getType());
		assertTrue(boot.getTriggerAtMs() <= System.currentTimeMillis());
		// The boot path alone leaves Core.logger unset.
		assertNull(Core.logger);

		for (int round = 1; round <= 2; round++) {
			long before = System.currentTimeMillis();
			// Round 1 reuses the boot alarm already taken. Round 2 takes the alarm that round 1's
			// firing scheduled.
			ShadowAlarmManager.ScheduledAlarm alarm = round == 1 ? boot : takeAlarm();
			Intent fired = shadowOf(alarm.operation).getSavedIntent();
			assertEquals(NotificationPasiveService.class.getName(), fired.getComponent().getClassName());
			app.sendBroadcast(fired);
			final int expected = round;
			// expected copies round because the lambda needs an effectively final value. The wait
			// ends once this round's log line and the next alarm both exist.
			Host.idleUntil(() -> counters().size() == expected && alarms.peekNextScheduledAlarm() != null, 5000);
			assertTrue(alarms.peekNextScheduledAlarm().getTriggerAtMs() >= before + 1000);
		}
		List<Integer> counters = counters();
		// The second firing logs a counter one higher than the first.
		assertEquals(counters.get(0) + 1, (int) counters.get(1));
	}
}
