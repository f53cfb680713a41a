package com.up91.androidhd.view.catalog;

import android.content.Context;
import android.view.View;

import com.up91.androidhd.domain.Catalog;

import java.util.ArrayList;
import java.util.List;

public class CatalogSelfAndChildrenLoader extends CatalogLoader {

	private static final String SUMMARY_TITLE = "本章所有";

	public CatalogSelfAndChildrenLoader(Context context, View listView) {
		super(context, listView);
	}

	@Override
	protected List<Catalog> loadData() throws Exception {
		// A copy: Catalog.list hands out its cached root list, which must not get the summary row.
		List<Catalog> data = new ArrayList<Catalog>(super.loadData());

		// The summary row holds statistics for the opened catalog itself and goes first, above its
		// children.
		Catalog summaryCatalog = Catalog.loadStatistics(getCatalogId());
		summaryCatalog.setName(SUMMARY_TITLE);

		data.add(0, summaryCatalog);

		return data;
	}

}
