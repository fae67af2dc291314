package com.obdavex.games.constructo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdavex.games.constructo.activities.MainActivity;
import com.obdavex.games.constructo.activities.SplashScreenActivity;
import com.obdavex.games.constructo.graphics.AnimationPosition;
import com.obdavex.games.constructo.utils.EventChannelManager;
import com.obdavex.games.constructo.utils.GameStorage;
import com.obdavex.games.constructo.utils.SoundManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The host's part that Android does and Robolectric does not: running the main looper while the
 * app's threads work, creating a SurfaceView's surface and giving it a Bitmap to draw on, taps at
 * screen pixels, and screenshots.
 */
public final class Host {

	/**
	 * Only static helpers; no instances.
	 */
	private Host() {
	}

	/** Drops the app's singletons of an earlier test, which hold that test's context. */
	public static void reset() {
		for (Class<?> c : new Class<?>[] { GameStorage.class, SoundManager.class, EventChannelManager.class }) {
			try {
				// Each singleton keeps itself in a static field named "instance". Clearing it
				// makes the next use build a new one with the current context.
				Field f = c.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// Core's statics would otherwise still point at the earlier test's activity and logger.
		Core.activity = null;
		Core.logger = null;
	}

	/** Runs the main looper until the condition holds, for at most the given milliseconds. */
	public static void idleUntil(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// The looper runs before the check, so even a zero timeout runs it once.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// The time limit is checked after the condition, so a condition met at the limit still
			// passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + timeoutMs + " ms");
			}
			try {
				// The sleep gives the app's own threads time to work between runs of the looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Opens the activity that the app started last, which must be of the given class. */
	public static <T extends Activity> T next(Class<T> type) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume, as a real launch does.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idleUntil(() -> true, 0);
		return activity;
	}

	/** Waits until the app starts an activity and opens it. */
	public static <T extends Activity> T awaitNext(Class<T> type, long timeoutMs) {
		idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null,
				timeoutMs);
		return next(type);
	}

	/** The start: the launcher's splash, then the main screen once its list is loaded. */
	public static MainActivity start() {
		// The splash starts MainActivity only after its own delay, so this waits up to ten
		// seconds.
		Robolectric.buildActivity(SplashScreenActivity.class).setup();
		MainActivity main = awaitNext(MainActivity.class, 10000);
		idleUntil(() -> ((ViewGroup) main.findViewById(R.id.listView)).getChildCount() > 0, 5000);
		return main;
	}

	/** The main screen as the splash opens it, without the splash's four seconds. */
	public static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idleUntil(() -> ((ViewGroup) main.findViewById(R.id.listView)).getChildCount() > 0, 5000);
		return main;
	}

	/** The texts a person sees on the activity's window, action bar included. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// Hidden views, and everything inside them, are left out, since nobody sees them.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}

	/** Draws the activity's window into target/screens/NAME.png. */
	public static File png(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		// The window must be laid out first: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return file;
	}

	/** Chooses an item of the activity's options menu, as a tap on the action bar does. */
	public static void menu(Activity activity, int itemId) {
		shadowOf(activity).clickMenuItem(itemId);
		idleUntil(() -> true, 0);
	}

	/** Opens a screen of the given game, as Core.launchOpenGame does, and creates its surface. */
	public static <T extends Activity> T open(Class<T> type, long gameId) {
		T activity = Robolectric.buildActivity(type,
				new Intent(RuntimeEnvironment.getApplication(), type).putExtra("gameId", gameId)).setup().get();
		createSurface(activity);
		return activity;
	}

	/** The message of the dialog on screen. */
	public static String alertMessage() {
		return ((TextView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	/** Taps a button of the dialog on screen; its handler runs on the main looper. */
	public static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idleUntil(() -> true, 0);
	}

	/** The board's SurfaceView, which the activity puts first on its game screen. */
	public static SurfaceView board(Activity activity) {
		return (SurfaceView) ((ViewGroup) activity.findViewById(R.id.game_screen)).getChildAt(0);
	}

	/** Creates the board's surface, as Android does once the view is laid out. */
	public static SurfaceView createSurface(Activity activity) {
		SurfaceView view = board(activity);
		// Until layout the view has no size, and lockCanvas would give no canvas.
		idleUntil(() -> view.getWidth() > 0, 5000);
		// Screenshots then show the surface's picture where the window would show it.
		view.setWillNotDraw(false);
		// The callbacks are copied first, so a callback that adds or removes callbacks does not
		// break the loop.
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceCreated(view.getHolder());
		}
		return view;
	}

	/** Destroys the board's surface, which ends the game thread. */
	public static void destroySurface(Activity activity) {
		SurfaceView view = board(activity);
		for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
			callback.surfaceDestroyed(view.getHolder());
		}
	}

	/** A private field of the app's object, such as an activity's model. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) {
		try {
			Field f = owner.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The screen pixel at the middle of the board cell (col, row), once the board has stopped
	 * zooming; the game thread's drawing, which shares the hexagon maths, is held off meanwhile.
	 */
	public static int[] cell(Activity activity, int col, int row) {
		Object model = field(activity, "gameModel");
		idleUntil(() -> !((AnimationPosition) call(model, "getAnimateBoard")).isActive(), 5000);
		// This lock only holds off code that synchronizes on the same thread object.
		synchronized ((Object) field(activity, "gameThread")) {
			float scale = ((AnimationPosition) call(model, "getAnimateBoard")).getScale();
			Point delta = call(model, "getDeltaBoard");
			Point p = call(model, "convertHexagonalToScreen", col, row);
			// This is the cell's corner on screen plus half a scaled tile. With a tile 100 wide at
			// scale 0.5, that adds 25.
			return new int[] { p.x + delta.x + (int) ((Integer) call(model, "getTileWidth") * scale / 2),
					p.y + delta.y + (int) ((Integer) call(model, "getTileHeight") * scale / 2) };
		}
	}

	@SuppressWarnings("unchecked")
	private static <T> T call(Object owner, String name, Object... args) {
		// Only public methods are searched, with arguments boxed. The first method whose name and
		// argument count match is called.
		for (Method m : owner.getClass().getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				try {
					return (T) m.invoke(owner, args);
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	/** A tap on the board cell (col, row). */
	public static void tapCell(Activity activity, int col, int row) {
		int[] p = cell(activity, col, row);
		tap(board(activity), p[0], p[1]);
	}

	/** A finger's tap at the view's pixel (x, y). */
	public static void tap(View view, int x, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		// The up comes 50 ms after the down at the same pixel, so the pair reads as a tap rather
		// than a drag.
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
	}

	/**
	 * A SurfaceView whose holder hands out a Bitmap's Canvas, as a real surface does, so the game
	 * thread draws its frames and its clock runs.
	 */
	@Implements(SurfaceView.class)
	public static class BitmapSurface extends ShadowSurfaceView {
		@RealObject
		private SurfaceView view;
		private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
			private Bitmap frame;

			@Override
			public Canvas lockCanvas(Rect dirty) {
				// Until the view has a size there is nothing to draw on, as with a surface not yet
				// made.
				if (view.getWidth() == 0) {
					return null;
				}
				// The bitmap is kept between frames and only made again when the view's size
				// changes.
				if (frame == null || frame.getWidth() != view.getWidth() || frame.getHeight() != view.getHeight()) {
					frame = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
				}
				return new Canvas(frame);
			}

			@Override
			public Canvas lockCanvas() {
				return lockCanvas(null);
			}

			// The bitmap already holds the picture, so there is nothing to post.
			@Override
			public void unlockCanvasAndPost(Canvas canvas) {
			}
		};

		/**
		 * Overriding getHolder makes the view hand out this holder, so the app draws into the
		 * bitmap.
		 */
		@Implementation
		@Override
		protected SurfaceHolder getHolder() {
			return holder;
		}

		@Override
		public FakeSurfaceHolder getFakeSurfaceHolder() {
			return holder;
		}
	}
}
