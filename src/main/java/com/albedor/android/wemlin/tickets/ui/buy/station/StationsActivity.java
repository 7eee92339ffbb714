/*
 * Lets the user pick a station from a list that starts with every station or, when the
 * "show_stations_within_reach" extra is true, with the stations reachable from the cached
 * departure station. initialize loads that first list on the TaskExecutor. If the reach lookup
 * finds nothing, it falls back to all stations and clears showWithinReachOnly so the reach header
 * stays hidden. Typing in the action bar SearchView schedules a SearchRunnable on a main-thread
 * handler. Each runnable runs a keyword search in the background and installs its result only if
 * its query is still current.
 */
package com.albedor.android.wemlin.tickets.ui.buy.station;

import android.app.SearchManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.util.concurrent.FutureCallback;
import com.albedor.android.girders.core.async.task.TaskExecutor;
import com.albedor.android.wemlin.tickets.R;
import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.station.StationFinder;
import com.albedor.android.wemlin.tickets.service.station.StationsWithinReachService;
import com.albedor.android.wemlin.tickets.service.station.base.Station2;
import com.albedor.android.wemlin.tickets.ui.base.callback.ResultCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

public class StationsActivity extends StationSelectionActivity implements SearchView.OnQueryTextListener {

    /**
     * Created along with the activity, so it is bound to the main thread's looper. It is used only
     * to delay and cancel SearchRunnables.
     */
    private final Handler handler = new Handler ();
    /**
     * The most recently scheduled search, kept so the next keystroke can remove it before it runs.
     */
    private SearchRunnable pendingSearch = null;

    /**
     * Updated on every text change and compared in onSuccess so that results of superseded queries
     * are dropped.
     */
    String currentQuery;

    ListView listView;
    TextView reachText;
    View separatorView;
    /**
     * Starts true and is set false from the background task when the reach list comes out empty.
     * The result callback then leaves the header hidden.
     */
    boolean showWithinReachOnly = true;

    private View progressView;
    // indicates if stations within reach of the departure station were requested; if none are found,
    // all stations are shown instead
    private boolean withinReachRequested = false;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView (R.layout.activity_stations);

        listView = (ListView) findViewById (R.id.listView);
        listView.setOnItemClickListener (this);
        reachText = (TextView) findViewById (R.id.stationsWithinReachText);
        separatorView = findViewById (R.id.stationsBottomSeparator);

        progressView = findViewById (R.id.list_progress);
        progressView.setVisibility (View.VISIBLE);
        listView.setEmptyView (progressView);

        // A missing extra defaults to false, which goes straight to all stations.
        withinReachRequested  = getIntent().getBooleanExtra("show_stations_within_reach", false);
        initialize(progressView, withinReachRequested);
    }

    private void initialize (final View loadingView, final boolean withinReach) {
        TaskExecutor
                .getInstance()
                .submit(new Callable<List<Station2>>() {
                    @Override
                    public List<Station2> call() throws Exception {
                        // allStations is loaded first and serves as the fallback; the reach branch
                        // loads the list again for findByIds.
                        List<Station2> allStations = loadStations(), result = null;

                        if (withinReach) {
                            // only load if requested

                            // load station, station id
                            Station2 departureStation = TicketsApplication.getInstance().stationCache;

                            // load list of ids
                            StationsWithinReachService reachService = TicketsApplication.getInstance().getStationsWithinReach();
                            // Reach ids are looked up in stationsInReach by the departure
                            // station's id. A missing map or key leaves ids null, which falls
                            // through to all stations.
                            String departureId = departureStation.stationId;
                            String[] ids = reachService.stationsInReach != null ? reachService.stationsInReach.get(departureId) : null;

                            if (ids != null) {
                                // if there's a result, transform it

                                StationFinder stationFinder = TicketsApplication.getInstance().getStationFinder();
                                List<Station2> reachStations = loadStations ();
                                // If findByIds returns an empty list, the fallback below applies,
                                // just as when ids is null.
                                result = stationFinder.findByIds (reachStations, ids);

                                new StringBuilder ("Searching station by ids: ").append (Arrays.toString (ids)).append (", found ").append (result.size ()).append (" stations");
                            }
                        }

                        // A null or empty reach result switches to all stations and marks the list
                        // as not reach-only, so the header is not shown.
                        if (result == null || result.isEmpty ()) {
                            result = allStations;
                            showWithinReachOnly = false;
                        }

                        // loadStations can yield null; substituting an empty list keeps null away
                        // from the adapter.
                        if (result == null) {
                            result = new ArrayList<Station2> ();
                        }

                        return result;
                    }
                })
                .addCallback(new ResultCallback<List<Station2>>(this) {
                    @Override
                    public void onResult (List<Station2> result) {
                        loadingView.setVisibility(View.GONE);
                        showEmptyView();

                        StationListAdapter adapter = new StationListAdapter(StationsActivity.this, result, false);
                        listView.setAdapter(adapter);

                        // The header and separator appear only when reach stations were both
                        // requested and found.
                        if (withinReach && showWithinReachOnly) {
                            reachText.setVisibility (View.VISIBLE);
                            separatorView.setVisibility (View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError (Throwable error) {
                        loadingView.setVisibility(View.GONE);
                        showEmptyView();

                        showError(null, "Error loading stations", error);
                    }
                });
    }

    protected final void showEmptyView () {
        View emptyView = findViewById(R.id.list_empty);
        emptyView.setVisibility(View.VISIBLE);
        listView.setEmptyView(emptyView);
    }

    // menu
    // ==========================================================================================================================

    @Override
    public boolean onCreateOptionsMenu (Menu menu) {
        getMenuInflater ().inflate (R.menu.stations, menu);

        SearchManager searchManager = (SearchManager) getSystemService (Context.SEARCH_SERVICE);
        // Expects the search item's action view to be a support SearchView.
        // setIconifiedByDefault(false) keeps the field expanded.
        SearchView searchView = (SearchView) MenuItemCompat.getActionView (menu.findItem (R.id.search));
        searchView.setIconifiedByDefault (false);

        searchView.setOnQueryTextListener (this);
        // Links the view to this activity's searchable configuration through the SearchManager.
        searchView.setSearchableInfo (searchManager.getSearchableInfo (getComponentName ()));

        searchView.requestFocusFromTouch ();

        searchView.setQueryHint (getString (R.string.search_stations_stops));

        // tint search view with the action bar text color
        int tintColor = TicketsApplication.getInstance ().getResources ().getColor (R.color.actionbar_text);
        // Walks the SearchView's child hierarchy to apply the color to its text views and cursor.
        tintSearchView ((ViewGroup) searchView, tintColor);

        return true;
    }

    private void tintSearchView (ViewGroup searchView, int tintColor) {
        for (int i = 0, m = searchView.getChildCount (); i < m; ++i) {
            View child = searchView.getChildAt (i);
            // EditText is tested before TextView because it is a TextView subclass; in the other
            // order the cursor branch would never run.
            if (child instanceof EditText) {
                EditText textField = (EditText) child;
                textField.setTextColor (tintColor);

                try {
                    // Sets the cursor drawable on a private TextView field by reflection. If the
                    // field is missing or inaccessible, the exception is ignored and only the text
                    // color change remains.
                    Field f = TextView.class.getDeclaredField ("mCursorDrawableRes");
                    f.setAccessible (true);
                    f.set (textField, R.drawable.action_bar_cursor);
                } catch (RuntimeException e) {
                } catch (IllegalAccessException e) {
                } catch (NoSuchFieldException e) {
                }
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor (tintColor);
            } else if (child instanceof ViewGroup) {
                // Nested groups are searched recursively, so text fields are found at any depth.
                tintSearchView ((ViewGroup) child, tintColor);
            }
        }
    }

    // search bar event handler
    // ==================================================================================================================================

    @Override
    public boolean onQueryTextSubmit (String query) {
        // Returning false leaves submit to the SearchView's default handling; the list is filtered
        // on text changes only.
        return false;
    }

    @Override
    public boolean onQueryTextChange (String query) {
        currentQuery = query;

        // Removing the earlier runnable debounces typing: "ba" then "bas" within 300 ms leaves
        // only the "bas" search to run.
        if (pendingSearch != null) {
            handler.removeCallbacks (pendingSearch);
        }

        pendingSearch = new SearchRunnable (query);

        // Non-empty queries wait 300 ms, while clearing the field runs its search at once.
        if (!TextUtils.isEmpty (query)) {
            handler.postDelayed (pendingSearch, 300);
        } else {
            handler.post (pendingSearch);
        }

        return false;
    }

    private final class SearchRunnable implements Runnable {

        private final String query;

        public SearchRunnable (String query) {
            this.query = query;
        }

        @Override
        public final void run () {
            TaskExecutor
                    .getInstance()
                    .submit (new Callable<List<Station2>> () {
                        @Override
                        public List<Station2> call () throws Exception {
                            long start = System.currentTimeMillis ();
                            List<Station2> allStations = loadStations (), result;

                            if (allStations != null) {
                                StationFinder stationFinder = TicketsApplication.getInstance ().getStationFinder ();
                                new StringBuilder ("Searching stations for keyword: '").append (query).append ("'");
                                // The query is split on single spaces into keywords. A null query
                                // is searched as a single empty keyword.
                                result = stationFinder.search (allStations, StationFinder.SearchMode.STRICT, StationFinder.MatchMode.PARTIAL, query != null ? query.split (" ") : new String[] { "" });

                                new StringBuilder ().append (result != null ? result.size () : "0").append (" stations found for keyword: '").append (query).append ("'");
                            } else {
                                result = new ArrayList<Station2>();
                            }

                            return result;
                        }
                    })
                    .addCallback (new FutureCallback<List<Station2>> () {
                        @Override
                        public void onSuccess (List<Station2> result) {
                            // Results whose query no longer equals currentQuery are discarded. A
                            // slow search for "bas" that finishes after "base" was typed therefore
                            // does not overwrite the newer list.
                            if (currentQuery == null || currentQuery.equals (query)) {
                                StationListAdapter adapter = new StationListAdapter (StationsActivity.this, result, false);
                                listView.setAdapter (adapter);

                                // hide "Departure Stations in range" string
                                reachText.setVisibility (View.GONE);
                                separatorView.setVisibility (View.GONE);
                            }
                        }

                        @Override
                        public void onFailure (Throwable error) {
                            Log.e (StationsActivity.class.getSimpleName (), "Error while searching items", error);

                            // Search errors are logged and shown, and the current list stays in
                            // place.
                            showError (null, "Error searching stations", error);
                        }
                    });
        }
    }
}
