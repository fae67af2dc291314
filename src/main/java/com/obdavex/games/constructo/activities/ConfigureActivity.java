package com.obdavex.games.constructo.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ConfigureActivity extends SherlockActivity {
	ImageView sonidoView;
	Spinner spinner;
	/**
	 * Order must match the entries of R.array.cfg_location_array, since spinner positions index
	 * this array.
	 */
	String[] locations = new String[] { "ca", "es", "en", "de" };
	String location = null;

	/**
	 * Método que se llama en la creación de la Activity.
	 * 
	 * @param savedInstanceState
	 *            Bundle que contiene el estado de la aplicación si es llamado.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_config);

		// Initialised before any handler below uses Core.soundManager or Core.gameStorage.
		Core.init(this);

		ActionBar ab = getSupportActionBar();
		ab.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_HOME_AS_UP);
		ab.setTitle(R.string.cfg_title);

		Button obtButton = ((Button) findViewById(R.id.cfg_cerrar));
		obtButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});

		View.OnClickListener clickHandler = new View.OnClickListener() {
			public void onClick(View view) {
				ConfigureActivity.this.changeFlag(view);
			}
		};

		sonidoView = ((ImageView) findViewById(R.id.cfg_sonido));
		sonidoView.setOnClickListener(clickHandler);

		// idiomas = {ca,es,en,de}

		spinner = (Spinner) findViewById(R.id.cfg_location);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.cfg_location_array,
				android.R.layout.simple_spinner_item);
		// Layout de la lista desplegable.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String selLocation = locations[position];
				// Skips reselecting the current language, which also absorbs the selection event
				// fired by setSelection in onResume.
				if (selLocation != null && !selLocation.equals(location)) {
					location = selLocation;
					Core.setLocale(location);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/***
	 * Método para cambiar las imagenes en función del sonido.
	 * 
	 * @param view
	 */
	private void changeFlag(View view) {
		if (view.getId() == sonidoView.getId()) {
			Core.soundManager.changeSound();
			sonidoView.setImageResource(getImageFlag(Core.soundManager.getSound()));
		}
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(new CalligraphyContextWrapper(newBase));
	}

	/**
	 * Método que se llama en la selección de la opción de menú.
	 * 
	 * @param item
	 *            Item seleccionado.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return true;
	}

	/**
	 * Método que se llama cuando la aplicación entre en "background".
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Método que se llama al reanudar la Activity.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Re-initialised on resume so Core points at this activity and the stored locale is
		// reapplied.
		Core.init(this);
		sonidoView.setImageResource(getImageFlag(Core.soundManager.getSound()));
		String locale = Core.getLocale();
		int position = getPositionLocation(locale);
		// An unknown stored language yields position 0, the first entry.
		spinner.setSelection(position);
	}

	/***
	 * Método para cambiar la imagen activada en el menu.
	 * 
	 * @param sound
	 * @return
	 */
	private int getImageFlag(boolean sound) {
		int id;
		if (sound) {
			id = R.drawable.switch_on;
		} else {
			id = R.drawable.switch_off;
		}
		return id;
	}

	/***
	 * Método para obtener la posición de un idioma.
	 * 
	 * @param loc
	 * @return
	 */
	private int getPositionLocation(String loc) {
		// Defaults to 0 when no entry matches, including for null input.
		int res = 0;
		for (int i = 0; i < locations.length; i++) {
			if (locations[i].equals(loc)) {
				res = i;
				break;
			}
		}
		return res;
	}

}
