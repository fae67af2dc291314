package com.obdavex.games.constructo;

import com.obdavex.games.constructo.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on the Robolectric host: the launcher, then the screen it opens, whose texts are
 * printed and whose picture goes to target/screens/main.png. Run it with the README's command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() {
		Host.reset();
		MainActivity main = Host.start();
		System.out.println("Screen: " + main.getClass().getSimpleName());
		for (String text : Host.texts(main)) {
			System.out.println("  " + text);
		}
		// NATIVE graphics mode draws real pixels, so the saved picture shows the rendered screen.
		System.out.println("Picture: " + Host.png(main, "main").getAbsolutePath());
	}
}
