/*
 * Checks the configuration screen opened from the main menu. The sound switch and the language
 * spinner write their choices as GameStorage parameters, and a later main screen, or one opened
 * after Host.reset in place of a new process, reads them back.
 */
package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.Spinner;

import com.obdavex.games.constructo.activities.ConfigureActivity;
import com.obdavex.games.constructo.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs without native graphics, since no board surface is drawn here.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigureTest {

	private MainActivity main;

	@Before
	public void setUp() {
		Host.reset();
		main = Host.main();
	}

	private ConfigureActivity open() {
		Host.menu(main, R.id.menu_config);
		return Host.next(ConfigureActivity.class);
	}

	/**
	 * The switch is an ImageView, and the resource id its drawable was created from tells on from
	 * off.
	 */
	private static int switchImage(ConfigureActivity config) {
		return shadowOf(((ImageView) config.findViewById(R.id.cfg_sonido)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void soundSwitchTogglesAndSurvivesRestart() {
		ConfigureActivity config = open();
		assertEquals(R.drawable.switch_on, switchImage(config));
		config.findViewById(R.id.cfg_sonido).performClick();
		assertEquals(R.drawable.switch_off, switchImage(config));
		assertFalse(Core.soundManager.getSound());
		config.findViewById(R.id.cfg_cerrar).performClick();
		assertTrue(config.isFinishing());

		// A new process: the singletons start again from what was stored.
		Host.reset();
		main = Host.main();
		assertFalse(Core.soundManager.getSound());
		config = open();
		assertEquals(R.drawable.switch_off, switchImage(config));
		config.findViewById(R.id.cfg_sonido).performClick();
		// Switching sound back on stores keySound as "1".
		assertEquals("1", Core.gameStorage.getParameter("keySound", null));
	}

	@Test
	public void chosenLanguageIsKeptAndUsedByTheNextScreen() {
		ConfigureActivity config = open();
		Spinner spinner = (Spinner) config.findViewById(R.id.cfg_location);
		assertEquals("English", spinner.getSelectedItem().toString());
		// Position 3 shows German. Its listener runs on the following looper pass, which must
		// store "de".
		spinner.setSelection(3);
		Host.idleUntil(() -> true, 0);
		assertEquals("de", Core.gameStorage.getParameter("keyLocation", null));
		Host.menu(config, android.R.id.home);
		assertTrue(config.isFinishing());

		// A new main screen without reset already shows its texts in German.
		main = Host.main();
		assertTrue(Host.texts(main).toString(), Host.texts(main).contains("Neues Spiel erstellen"));
		config = open();
		assertEquals("Deutsch", ((Spinner) config.findViewById(R.id.cfg_location)).getSelectedItem().toString());
	}
}
