/*
 * Shows the saved games grouped by status, plus an about panel, and sends menu and list taps to
 * other screens. onCreate builds the adapter and wires the about panel. onResume repeats Core.init
 * and calls refreshGameList, which reads the game list from Core.gameStorage on a worker thread
 * and passes it to GameArrayAdapter.addAll on the UI thread. addAll sorts the games and inserts
 * marker entries (a header when the status changes, or one create entry when there are no games);
 * getView chooses a row layout from those markers. isRefresh blocks overlapping loads, and
 * aboutVisible lets the back key close the about panel before it asks to quit.
 */
package com.obdavex.games.constructo.activities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.obdavex.games.constructo.Core;
import com.obdavex.games.constructo.R;
import com.obdavex.games.constructo.data.MainGameData;
import com.obdavex.games.constructo.interfaces.Callbackable;
import com.obdavex.games.constructo.utils.Constants;
import com.obdavex.games.constructo.utils.UI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MainActivity extends SherlockActivity {

    private ListView listView;

    RelativeLayout aboutView;
    private GameArrayAdapter adapter;
    /**
     * Set while a load is running. refreshGameList ignores calls until the UI-thread callback
     * clears it, so a refresh tapped during a load does nothing.
     */
    boolean isRefresh = false;
    boolean status = true;
    /**
     * Tracks the last showAbout call; onBackPressed reads it to choose between hiding the panel
     * and asking to quit.
     */
    boolean aboutVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Core is set up with this activity before the listeners below are used, because they
        // reach the activity through Core.activity; onResume repeats the call whenever the screen
        // comes back.
        Core.init(this);

        // DISPLAY_HOME_AS_UP turns the home icon into an up button; its id, android.R.id.home, is
        // routed to onBackPressed in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);


        // getView inflates its own layouts for each row, so rows are not built from this resource
        // id.
        adapter = new GameArrayAdapter(getApplicationContext(),
                R.layout.listitem_main_game);
        listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(adapter);

        aboutView = (RelativeLayout) findViewById(R.id.main_about_layout);
        // Start with the list screen visible and the about panel hidden.
        showAbout(false);

        // A tap anywhere on the about panel closes it.
        aboutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAbout(false);
            }
        });

        // Each of these about-panel views opens a web page through UI.openWeb; the two author
        // views open the same address.
        findViewById(R.id.main_santiago1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UI.openWeb(Core.activity, "http://www.author-site.example/index.html");
            }
        });

        findViewById(R.id.main_santiago2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UI.openWeb(Core.activity, "http://www.author-site.example/index.html");
            }
        });

        findViewById(R.id.main_obdavex).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UI.openWeb(Core.activity, "http://www.studio.example/");
            }
        });

        findViewById(R.id.main_inventure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UI.openWeb(Core.activity, Core.activity.getString(R.string.url_inventure));
            }
        });

        findViewById(R.id.main_buy_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UI.openWeb(Core.activity, "http://shop.publisher.example/products/constructo");
            }
        });

        // Fallback text for when the package lookup fails; otherwise the manifest versionName
        // replaces it, so the label reads like "v1.0.0".
        String version = "1.0.0";

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(
                    getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ex) {

        }

        ((TextView) findViewById(R.id.main_version)).setText("v" + version);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context in CalligraphyContextWrapper lets the Calligraphy library
        // apply its fonts to the views this activity inflates.
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    /**
     * Keeps its own items list alongside ArrayAdapter's storage. getCount and getItem read only
     * items, so entries must go through the add and clear overrides. An entry with status NONE is
     * the create-game row, an entry with a null player1 is a section header, and any other entry
     * is a game.
     */
    public class GameArrayAdapter extends ArrayAdapter<MainGameData> {
        private ArrayList<MainGameData> items = new ArrayList<MainGameData>();

        public GameArrayAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public void clear() {
            items.clear();
            super.clear();
        }

        @Override
        public void add(MainGameData object) {

            items.add(object);
            super.add(object);
        }

        /**
         * Example: a list whose statuses sort to [1, 1, 2] becomes header 1, game, game, header 2,
         * game. Null or empty input becomes a single NONE entry, which getView draws as the create
         * row. The caller's list is sorted in place, using MainGameData's own ordering.
         */
        public void addAll(List<MainGameData> list) {

            if (list == null || list.size() == 0) {
                list = new ArrayList<MainGameData>();
                MainGameData dAux = new MainGameData();
                dAux.setStatus(Constants.GameListStatusType.NONE);
                dAux.setPlayer1(null);
                add(dAux);
            } else {
                Collections.sort(list);

                // gstOld starts at 0, so a first group whose status is 0 gets no header.
                int gstOld = 0;
                for (MainGameData d : list) {
                    int gst = d.getStatus();
                    if (gstOld != gst) {
                        gstOld = gst;
                        MainGameData dAux = new MainGameData();
                        dAux.setStatus(gst);
                        dAux.setPlayer1(null);
                        add(dAux);
                    }
                    add(d);
                }
            }
        }

        /**
         * Counts marker entries as well as games, because every entry added through add is stored
         * in items.
         */
        @Override
        public int getCount() {
            return this.items.size();
        }

        @Override
        public MainGameData getItem(int index) {
            return this.items.get(index);
        }

        /**
         * Holds only the wrapper of the most recently bound game row; each game row that getView
         * binds overwrites it.
         */
        private LinearLayout wrapper;

        /**
         * Inflates a new row on every call without reusing convertView. NONE is checked first, so
         * a NONE entry, whose player1 is also null, gets the create layout and not a header.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MainGameData item = getItem(position);

            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View row;
            if (item.getStatus() == Constants.GameListStatusType.NONE) {
                row = inflater.inflate(R.layout.listitem_main_game_create,
                        parent, false);
            }
            else if (item.getPlayer1() == null) {
                row = inflater.inflate(R.layout.listitem_main_game_title,
                        parent, false);
            } else {
                row = inflater.inflate(R.layout.listitem_main_game, parent,
                        false);
            }

            if (item.getStatus() != Constants.GameListStatusType.NONE) {
                // Headers only get their title text; game rows are filled below with names,
                // points, icons, text colour and bubble background.
                if (item.getPlayer1() == null) {
                    ((TextView) row.findViewById(R.id.title)).setText(translateBackgroundString(item.getStatus()));
                } else {

                    // Only HISTORICO games show the delete control. Other statuses use GONE, so
                    // the control takes no space.
                    if (item.getStatus() == Constants.GameListStatusType.HISTORICO) {
                        row.findViewById(R.id.layoutDelete).setVisibility(View.VISIBLE);
                    }else{
                        row.findViewById(R.id.layoutDelete).setVisibility(View.GONE);
                    }


                    // Names and points share one colour chosen by status.
                    int textColor = translateColor(item.getStatus());
                    ((TextView) row.findViewById(R.id.namePlayer1)).setTextColor(textColor);
                    ((TextView) row.findViewById(R.id.namePlayer2)).setTextColor(textColor);
                    ((TextView) row.findViewById(R.id.pointsPlayer1)).setTextColor(textColor);
                    ((TextView) row.findViewById(R.id.pointsPlayer2)).setTextColor(textColor);


                    ((TextView) row.findViewById(R.id.namePlayer1)).setText(item.getPlayer1());
                    ((TextView) row.findViewById(R.id.namePlayer2)).setText(item.getPlayer2());
                    ((TextView) row.findViewById(R.id.pointsPlayer1)).setText(item.getPointsPlayer1());
                    ((TextView) row.findViewById(R.id.pointsPlayer2)).setText(item.getPointsPlayer2());

                    ((ImageView) row.findViewById(R.id.imagePlayer1)).setImageResource(translatePlayerDrawable(item.getPlayerType1()));
                    ((ImageView) row.findViewById(R.id.imagePlayer2)).setImageResource(translatePlayerDrawable(item.getPlayerType2()));

                    row.findViewById(R.id.bubble).setBackgroundResource(translateBackground(item.getStatus()));

                    wrapper = (LinearLayout) row.findViewById(R.id.wrapper);
                    wrapper.setGravity(Gravity.LEFT);

                    // The listener captures this row's entry, so deleting acts on the game shown
                    // in the row.
                    row.findViewById(R.id.layoutDelete).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            deleteItem(item);
                        }
                    });
                }
            }

            // Every row gets this listener, headers included. selectItem does nothing for a
            // header, because its status is not NONE and its player1 is null.
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectItem(item);
                }
            });

            return row;
        }

        /**
         * Asks for confirmation. On a true answer it deletes the game by id, then reloads the
         * whole list through refreshGameList, which clears and rebuilds the adapter.
         */
        private void deleteItem(final MainGameData item) {
            UI.showQuestion(
                    Core.activity,
                    Core.activity.getString(R.string.delete_game_title),
                    Core.activity.getString(R.string.delete_game_question),
                    new Callbackable() {
                        @Override
                        public void callback(Object o) {
                            Boolean res = (Boolean) o;
                            if (res) {
                                Core.gameStorage.deleteGame(item.getGameId());
                                refreshGameList();
                            }
                        }
                    }, false);

        }

        /**
         * The create row opens CreateGameActivity, a game row opens that game by id, and a header
         * does nothing.
         */
        private void selectItem(MainGameData item) {

            if (item != null) {
                if (item.getStatus() == Constants.GameListStatusType.NONE) {
                    Core.launchOpenActivity(CreateGameActivity.class);
                } else if (item.getPlayer1() != null) {
                    Core.launchOpenGame(item.getGameId());
                }
            }
        }

        /**
         * ANDROID and NET get their own icons; any other player type falls back to game_one.
         */
        private int translatePlayerDrawable(int type) {

            if (type == Constants.PlayerType.ANDROID) {
                return R.drawable.game_android;
            } else if (type == Constants.PlayerType.NET) {
                return R.drawable.game_net;
            }
            return R.drawable.game_one;
        }

        /**
         * Statuses other than the three listed fall back to boton_pendent, the same background as
         * PENDIENTE.
         */
        private int translateBackground(int status) {

            int id = R.drawable.boton_pendent;

            if (status == Constants.GameListStatusType.ESPERA) {
                id = R.drawable.boton_wait;
            } else if (status == Constants.GameListStatusType.PENDIENTE) {
                id = R.drawable.boton_pendent;
            } else if (status == Constants.GameListStatusType.HISTORICO) {
                id = R.drawable.boton_historify;
            }

            return id;
        }

        /**
         * ESPERA and HISTORICO use light grey (0xCC per channel); PENDIENTE and any other status
         * use the darker 0x66 grey.
         */
        private int translateColor(int status) {

            int color = Color.rgb(0x66, 0x66, 0x66);

            if (status == Constants.GameListStatusType.ESPERA) {
                color = Color.rgb(0xCC, 0xCC, 0xCC);
            } else if (status == Constants.GameListStatusType.PENDIENTE) {
                color = Color.rgb(0x66, 0x66, 0x66);
            } else if (status == Constants.GameListStatusType.HISTORICO) {
                color = Color.rgb(0xCC, 0xCC, 0xCC);
            }

            return color;
        }

        /**
         * Title for a header row. Any status outside the three listed returns the create-new-game
         * string.
         */
        private String translateBackgroundString(int status) {

            String title;

            if (status == Constants.GameListStatusType.ESPERA) {
                title = Core.activity.getString(R.string.main_wait_games);
            } else if (status == Constants.GameListStatusType.PENDIENTE) {
                title = Core.activity.getString(R.string.main_pendent_games);
            } else if (status == Constants.GameListStatusType.HISTORICO) {
                title = Core.activity.getString(R.string.main_hist_games);
            } else {
                title = Core.activity.getString(R.string.main_create_new_game);
            }

            return title;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getSupportMenuInflater()
                .inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Returns true for every id, including ids not matched here, so the framework treats each
        // selection as handled.
        int id = item.getItemId();
        if (id == R.id.menu_new_game) {
            Core.launchOpenActivity(CreateGameActivity.class);
        } else if (id == R.id.menu_ayuda) {
            UI.showHelp(Core.activity, "main");
        } else if (id == R.id.menu_config) {
            Core.launchOpenActivity(ConfigureActivity.class, false);
        } else if (id == R.id.menu_refresh) {
            refreshGameList();
        } else if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.menu_about) {
            showAbout(true);
        }
        return true;
    }

    /**
     * Shows the about panel or the main screen, never both, and records the choice for
     * onBackPressed.
     */
    private void showAbout(boolean show) {
        UI.showView(!show, Core.activity, R.id.main_screen);
        UI.showView(show, Core.activity, R.id.main_about_layout);
        aboutVisible = show;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * An open about panel is closed first. Otherwise the quit question runs, and a null answer is
     * treated like yes, so the activity finishes.
     */
    @Override
    public void onBackPressed() {

        if (aboutVisible) {
            showAbout(false);
        } else {
            UI.showQuestion(Core.activity,
                    Core.activity.getString(R.string.info),
                    Core.activity.getString(R.string.close_game), new Callbackable() {
                        @Override
                        public void callback(Object o) {

                            Boolean res = (Boolean) o;
                            if (res == null || res) {
                                finish();
                            }
                        }
                    }, true);
        }
    }

    @Override
    protected void onResume() {
        // Reloading on each resume picks up games that other screens created, deleted or changed.
        super.onResume();
        Core.init(this);
        refreshGameList();
    }

    /**
     * Hides the list behind the progress view and clears the adapter at once on the UI thread, so
     * stale rows never show during the load.
     */
    private void refreshGameList() {

        if (!isRefresh) {

            isRefresh = true;
            UI.showView(false, Core.activity, R.id.main_screen);
            UI.showView(true, Core.activity, R.id.main_progress_layout);
            adapter.clear();

            // The storage read runs off the UI thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<MainGameData> list = Core.gameStorage
                            .getGameDataList();

                    // Adapter changes and view toggles are posted back to the UI thread. isRefresh
                    // is cleared last, so the next refresh can only start after the list has been
                    // filled.
                    Core.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.addAll(list);
                            UI.showView(true, Core.activity, R.id.main_screen);
                            UI.showView(false, Core.activity, R.id.main_progress_layout);
                            isRefresh = false;
                        }
                    });
                }
            });
            thread.start();
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when none
        // exists, and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
