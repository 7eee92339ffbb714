/*
 * Lists the labels of the "home" tiles. Tapping one opens SelectFavoriteTicketActivity; the ticket
 * chosen there goes to the favorites flow's edit dialog, and once the favorite is stored the list
 * is reloaded. Request code 987 links the result back to this screen.
 */
package com.albedor.android.wemlin.tickets.ui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albedor.android.wemlin.tickets.TicketsApplication;
import com.albedor.android.wemlin.tickets.service.storage.TileConfiguration;
import com.albedor.android.wemlin.tickets.ui.base.BaseActivity;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.FavoritesFlowManager;
import com.albedor.android.wemlin.tickets.ui.buy.favorite.OnFavoriteStoredListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The ticket tiles of the buy screen: a tapped tile gets the ticket chosen for it, under the
 * label given.
 */
public class TileSettingsActivity extends BaseActivity {

	/**
	 * Backs the list view; showTiles refills it whenever the tiles may have changed.
	 */
	private ArrayAdapter<String> labels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		labels = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		ListView list = new ListView(this);
		list.setAdapter(labels);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(TileSettingsActivity.this, SelectFavoriteTicketActivity.class);
				// Tile indices start at 1, so the top row, position 0, is sent as tile 1.
				intent.putExtra("tileIndex", position + 1);
				startActivityForResult(intent, 987);
			}
		});
		setContentView(list);
		showTiles();
	}

	private void showTiles() {
		List<TileConfiguration> tiles = TicketsApplication.getInstance().getTileConfigurations().getTileConfigurations("home");
		// Cleared first so that a reload after a stored favorite does not add the labels twice.
		labels.clear();
		for (TileConfiguration tile : tiles) {
			labels.add(tile.label);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes, a cancel, or a missing intent are ignored.
		if (requestCode == 987 && resultCode == RESULT_OK && data != null) {
			// The tile index and ticket are read back out of the returned intent, and the dialog
			// edits the tile of the "home" set.
			TicketsApplication.getInstance().getFavoritesFlowManager().showEditFavoriteDialog(this, "home",
					FavoritesFlowManager.getTileIndex(data), FavoritesFlowManager.getTicketFromResult(data), null,
					new OnFavoriteStoredListener() {
						@Override
						public void onFavoriteStored(TileConfiguration tileConfiguration) {
							// Reloads the labels so that the new label of the edited tile shows.
							showTiles();
						}
					});
		}
	}
}
