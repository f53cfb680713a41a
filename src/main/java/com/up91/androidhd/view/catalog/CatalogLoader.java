/*
 * Background loader that returns Catalog.list for one catalog id. The owning fragment sets the id
 * before each load.
 */
package com.up91.androidhd.view.catalog;

import android.content.Context;
import android.view.View;

import com.up91.androidhd.common.SimpleLoader;
import com.up91.androidhd.domain.Catalog;

import java.util.List;

public class CatalogLoader extends SimpleLoader<List<Catalog>> {

    /**
     * Stays 0 until setCatalogId is called, and keeps its value between loads.
     */
    private int mCatalogId;
    public CatalogLoader(Context context, View view) {
        super(context, view);
    }

    public void setCatalogId(int catalogId) {
        this.mCatalogId = catalogId;
    }

    public int getCatalogId() {
        return mCatalogId;
    }

    @Override
    protected List<Catalog> loadData() throws Exception {
    	return Catalog.list(mCatalogId);
    }
}
