/*
 * Lets the player pick an opponent and start a new game. onResume binds five option layouts: the
 * Android and human options call selectItem, and the three network options only show an alert.
 * selectItem asks checkExists whether storage already holds an active game against that opponent
 * type, and stops after an alert if so; otherwise it builds a fresh GameData, stores it and passes
 * its id to Core.launchOpenGame. Every alert, string and intent here goes through Core.activity,
 * so Core.init(this) runs in both onCreate and onResume.
 */
package com.obdavex.games.constructo.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.data.GameData;
import com.obdavex.games.constructo.data.PlayerData;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.UI;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class CreateGameActivity extends SherlockActivity {

	@Override
	protected void attachBaseContext(Context newBase) {
		// Wrapping the base context lets Calligraphy apply the app-wide default font to this
		// screen's views.
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Método de inicialización de la actividad.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_game);

		// Inicialización del núcleo.
		Core.init(this);

		// Configuramos la barra de opciones.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater();

		getSupportActionBar();

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The home id comes from DISPLAY_HOME_AS_UP, set in onCreate; any other item is still
		// reported as handled because true is always returned.
		if (item.getItemId() == android.R.id.home) {
			// Resalizamos la misma acción que el botón "back".
			onBackPressed();
		}

		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Back leads to MainActivity. After Core.init, Core.activity is this activity, so the intent
	 * is built from it and this screen is finished.
	 */
	@Override
	public void onBackPressed() {
		// Nos vamos a la pantalla principal.
		Intent i = new Intent(Core.activity, MainActivity.class);
		startActivity(i);
		this.finish();

		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		// Core is set up again on every resume so that Core.activity points back at this screen,
		// even if another activity replaced it in the meantime.
		super.onResume();

		// Inicialización del núcleo.
		Core.init(this);

		LinearLayout button = (LinearLayout) findViewById(R.id.crt_game_vs_android);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectItem(R.id.crt_game_vs_android);
			}
		});

		button = (LinearLayout) findViewById(R.id.crt_game_vs_human);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectItem(R.id.crt_game_vs_human);
			}
		});

		button = (LinearLayout) findViewById(R.id.crt_game_vs_net_random);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The network options start nothing; a click only shows an informational alert
				// with the not-available text.
				UI.showAlert(Core.activity, Core.activity.getString(R.string.info), Core.activity.getString(R.string.not_avaible));
			}
		});

		button = (LinearLayout) findViewById(R.id.crt_game_vs_net_search);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UI.showAlert(Core.activity, Core.activity.getString(R.string.info), Core.activity.getString(R.string.not_avaible));
			}
		});

		button = (LinearLayout) findViewById(R.id.crt_game_vs_net_similar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				UI.showAlert(Core.activity, Core.activity.getString(R.string.info), Core.activity.getString(R.string.not_avaible));
			}
		});
	}

	/**
	 * Método que comprueba que no exista ninguna partida creada contra el jugador
	 * 
	 * @param selectOption
	 * @return
	 */
	private boolean checkExists(int selectOption) {
		// Starts as false with an empty message, so an option id other than the two local ones
		// counts as not existing.
		boolean exists = false;
		String msg = "";

		// Tipo de oponente: 1 = Android, 0 = humano.
		if (selectOption == R.id.crt_game_vs_android) {
			// Each local option only checks its own opponent type: an active game against a human
			// does not block a new Android game, and vice versa.
			if (Core.gameStorage.checkExistsActiveGameByTypeOpponent(Constants.PlayerType.ANDROID)) {
				exists = true;
				msg = Core.activity.getString(R.string.msg_game_vs_android_exists);
				Core.gameStorage.checkExistsActiveGameByTypeOpponent(Constants.PlayerType.HUMAN);
			}
		} else if (selectOption == R.id.crt_game_vs_human) {
			if (Core.gameStorage.checkExistsActiveGameByTypeOpponent(Constants.PlayerType.HUMAN)) {
				exists = true;
				msg = Core.activity.getString(R.string.msg_game_vs_human_exists);
			}
		}

		if (exists) {
			// Notificamos por pantalla que existe una partida creada contra el jugador.
			UI.showAlert(Core.activity, Core.activity.getString(R.string.attention), msg);
		}

		return exists;
	}

	/**
	 * Método que inicializa el juego con el tipo de jugador cpu o humano.
	 * 
	 * @param selectOption
	 */
	private void selectItem(int selectOption) {
		// When checkExists returns true it has already shown its alert, so in that case this
		// method does nothing more.
		if (!checkExists(selectOption)) {
			// Cargamos las tres piezas con las que cuenta cada jugador.
			if (selectOption == R.id.crt_game_vs_android) {
				GameData gameData = new GameData();

				gameData.setLastDate(System.currentTimeMillis());
				// A new game starts at round 0, turn 0, in the first board-building status.
				gameData.setRound(0);
				gameData.setTurn(0);
				gameData.setStatus(Constants.GameStatusType.CREATE_BOARD_ROUND1);

				// Two player slots: index 0 is the local human who creates the game, and index 1
				// is the opponent.
				PlayerData listPlayers[] = new PlayerData[2];
				gameData.setListPlayer(listPlayers);

				// Creamos el jugador 1.
				listPlayers[0] = new PlayerData();
				String playerName = Core.activity.getString(R.string.crt_game_player_1);

				listPlayers[0].setName(playerName);
				// Both players receive the same starting pieces string and zero points for both
				// rounds.
				listPlayers[0].setPiecesRaw("111222333");
				listPlayers[0].setPointsRound1(0);
				listPlayers[0].setPointsRound2(0);
				listPlayers[0].setType(Constants.PlayerType.HUMAN);

				// Creamos el jugador 2, por defecto es una CPU.
				listPlayers[1] = new PlayerData();
				String androidName = Core.activity.getString(R.string.crt_game_player_cpu);

				listPlayers[1].setName(androidName);
				listPlayers[1].setPiecesRaw("111222333");
				listPlayers[1].setPointsRound1(0);
				listPlayers[1].setPointsRound2(0);
				listPlayers[1].setType(Constants.PlayerType.ANDROID);

				// Storing must come first: launchOpenGame reloads the game from storage by getId()
				// and opens nothing if that lookup returns null.
				Core.gameStorage.createGame(gameData);

				// With status CREATE_BOARD_ROUND1, launchOpenGame opens CreateBoardActivity
				// instead of GameActivity, passes the id as an extra and finishes this activity.
				Core.launchOpenGame(gameData.getId());
			} else if (selectOption == R.id.crt_game_vs_human) {
				// Same setup as the Android branch; only the second player's name and its type
				// HUMAN differ.
				GameData gameData = new GameData();

				gameData.setLastDate(System.currentTimeMillis());
				gameData.setRound(0);
				gameData.setTurn(0);
				gameData.setStatus(Constants.GameStatusType.CREATE_BOARD_ROUND1);

				PlayerData listPlayers[] = new PlayerData[2];
				gameData.setListPlayer(listPlayers);

				// Creamos el jugador 1.
				listPlayers[0] = new PlayerData();
				String playerName = Core.activity.getString(R.string.crt_game_player_1);

				listPlayers[0].setName(playerName);
				listPlayers[0].setPiecesRaw("111222333");
				listPlayers[0].setPointsRound1(0);
				listPlayers[0].setPointsRound2(0);
				listPlayers[0].setType(Constants.PlayerType.HUMAN);

				// Creamos el jugador 2, humano.
				listPlayers[1] = new PlayerData();
				String humanName = Core.activity.getString(R.string.crt_game_player_2);

				listPlayers[1].setName(humanName);
				listPlayers[1].setPiecesRaw("111222333");
				listPlayers[1].setPointsRound1(0);
				listPlayers[1].setPointsRound2(0);
				listPlayers[1].setType(Constants.PlayerType.HUMAN);

				Core.gameStorage.createGame(gameData);

				Core.launchOpenGame(gameData.getId());
			} else {
				// Mostramos que la opción no se encuentra disponible momentaneamente.
				UI.showAlert(Core.activity, Core.activity.getString(R.string.info), Core.activity.getString(R.string.crt_game_no_avaible));
			}

		}
	}
}
