/*
 * Top level of the catalog drill-down: lists the root catalogs and, on a tap, stores the tapped
 * name in RecentRec and hands the catalog to the next-level listeners.
 */
package com.up91.androidhd.view.catalog;

import android.view.View;
import android.widget.ListView;

import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.RecentRec;
import com.up91.common.android.view.adapter.SimpleListAdapter;

public class RootCatalogFragment extends CatalogFragment {

	public RootCatalogFragment() {
		// dummy method for system default
	}

	@Override
	protected SimpleListAdapter<Catalog> onInitListAdapter() {
		return new RootCatalogListAdapter(getActivity(), null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Catalog catalog = (Catalog) l.getItemAtPosition(position);
		// The name is cached before notifying, so it is stored before the next level starts
		// loading.
		RecentRec.cacheRootCatalogName(catalog.getName());
		notifyOnStepIntoNextLevel(catalog);
	}

}
