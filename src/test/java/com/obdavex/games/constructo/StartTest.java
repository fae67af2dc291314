/*
 * Robolectric smoke test: from Host's reset state, the launched main activity's visible texts must
 * include the create-new-game string.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertTrue;

import com.obdavex.games.constructo.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Runs before the test so the launch starts from Host's reset state.
		Host.reset();
	}

	@Test
	public void launcherOpensMainScreenWithCreateRow() {
		MainActivity main = Host.start();
		assertTrue(Host.texts(main).contains(main.getString(R.string.main_create_new_game)));
	}
}
