package com.obdavex.games.constructo;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.obdavex.games.constructo.activities.NotificationPasiveService;
import com.obdavex.games.constructo.activities.createboard.CreateBoardActivity;
import com.obdavex.games.constructo.activities.game.GameActivity;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.thread.AIConstructo;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.EventChannelManager;
import com.obdavex.games.constructo.utils.GameStorage;
import com.obdavex.games.constructo.utils.SoundManager;

import java.util.Locale;

/**
 * Clase con métodos y propiedades para poder usar en cualquier clase del proyecto.
 * 
 */
public class Core {
	/** Variable de trabajo. */
	public static GameStorage gameStorage;

	/** Variable de trabajo. */
	public static Context context;

	/** Variable de trabajo. */
	public static Activity activity;

	/** Variable del núcleo. */
	public static SoundManager soundManager;

	/** Variable del núcleo. */
	public static Logger logger;

	/** Variable del núcleo. */
	public static EventChannelManager eventManager;

	/** Variable de cara al juego. */
	public static AIConstructo aiConstructo;

	/**
	 * Método que inicializa la clase del núcleo con la actividad "principal".
	 * 
	 * @param activity
	 *            Actividad actual.
	 */
	public static void init(Activity activity) {
		// Kept so later launch calls can start activities from it; the init(Context) overload
		// never touches it, so a previous activity may remain referenced.
		Core.activity = activity;
		Core.context = activity.getBaseContext();
		initialize();
	}

	/**
	 * Método que inicializa la clase del núcleo con un activity "no principal".
	 * 
	 * @param context
	 *            Contexto actual.
	 */
	public static void init(Context context) {
		Core.context = context;
		initialize();
	}

	/**
	 * Método que inicializa todas las propiedades de la clase del núcleo.
	 */
	private static void initialize() {
		// With an activity set, the log tag is its local class name; otherwise the context's full
		// class name.
		String tag = context.getClass().getName();
		if (activity != null) {
			tag = activity.getLocalClassName();
		}
		// Logger, event manager, storage and sound manager come from instance() factories, so
		// repeated init calls reuse their results rather than rebuilding state.
		logger = Logger.instance(tag);
		eventManager = EventChannelManager.instance();
		gameStorage = GameStorage.instance(context);
		soundManager = SoundManager.instance(context);

		// Recuperamos el estado del sonido de los menu.
		String stringSound = gameStorage.getParameter(Constants.Key.SOUND, "1");
		// Sound is on unless the stored value is something other than "1"; a missing key defaults
		// to "1", meaning on.
		soundManager.setSound("1".equals(stringSound));

		// Instanciamos el motor del juego.
		aiConstructo = AIConstructo.getInstance();

		// The stored language wins over the device language; the default only applies when
		// "keyLocation" has never been saved.
		String stringLocale = gameStorage.getParameter(Constants.Key.LOCATION, Locale.getDefault().getLanguage());
		Locale locale = new Locale(stringLocale);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		// Pushing the locale into the resource configuration makes later string lookups use the
		// chosen language.
		context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
	}

	/**
	 * Método que devuelve el lenguaje del usuario.
	 */
	public static String getLocale() {
		return gameStorage.getParameter(Constants.Key.LOCATION, Locale.getDefault().getLanguage());
	}

	/**
	 * Método que aplica el lenguaje del usuario.
	 */
	public static void setLocale(String stringLocale) {
		// Only the default Locale and storage change here; resources pick up the language on the
		// next init.
		Locale locale = new Locale(stringLocale);
		Locale.setDefault(locale);
		gameStorage.updateParameter(Constants.Key.LOCATION, stringLocale);
	}

	/**
	 * Método que abre una partida de Constructo.
	 * 
	 * @param gameId
	 *            Identificador de la partida.
	 */
	public static void launchOpenGame(long gameId) {
		// Requires a prior init(Activity); with Core.activity null the Intent and startActivity
		// calls fail.
		Activity actualActivity = Core.activity;

		GameData game = Core.gameStorage.getGameData(gameId);
		// An unknown gameId does nothing: no screen opens and the current one stays.
		if (game != null) {
			int status = game.getStatus();
			Class<?> clazz = GameActivity.class;
			// Estados en los que aún se está creando el tablero.
			if (status == Constants.GameStatusType.CREATE_BOARD_ROUND1
					|| status == Constants.GameStatusType.CREATE_BOARD_ROUND2) {
				clazz = CreateBoardActivity.class;
			}

			// Nos vamos a la pantalla del juego.
			Intent i = new Intent(actualActivity, clazz);
			// Target activities read the game under the "gameId" extra, so the key must match on
			// both sides.
			i.putExtra(Constants.Key.GAME_ID, gameId);
			actualActivity.startActivity(i);
			// The caller screen is finished so back navigation does not return to it.
			actualActivity.finish();
		}
	}

	/**
	 * Método que abre una nueva Activity y cierra la actual si es requerido.
	 */
	public static void launchOpenActivity(Class<? extends Activity> newActivity, boolean closeActivity) {
		Activity actualActivity = Core.activity;
		Intent i = new Intent(actualActivity, newActivity);
		actualActivity.startActivity(i);
		if (closeActivity) {
			actualActivity.finish();
		}
	}

	/**
	 * Método que abre una nueva Activity cerrando la actual.
	 */
	public static void launchOpenActivity(Class<? extends Activity> newActivity) {
		launchOpenActivity(newActivity, true);
	}

	/**
	 * Método que crea un evento para que al cabo de la cantidad de tiempo de espera se haga saltar la notificación.
	 * 
	 * @param context
	 * @param delay
	 */
	public static void createBroadcast(Context context, int delay) {
		Intent intent = new Intent(context, NotificationPasiveService.class);
		// Crea un PendingIntent que será lanzado por el servicio de AlarmManager, que despertará al servicio
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 234324243, intent, 0);

		// Programa una única alarma que salta pasado el tiempo de espera
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Delay is in milliseconds added to wall-clock time; RTC_WAKEUP wakes the device when it
		// fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, pendingIntent);
	}
}
