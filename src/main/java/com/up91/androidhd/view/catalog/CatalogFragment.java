/*
 * Base list fragment for one catalog level. It holds its level, the parent catalog whose children
 * it shows, and the step listeners it notifies with a catalog and its own level. Loading goes
 * through a CatalogLoader kept by the activity's LoaderManager under the level as its id. load
 * sets the catalog id, resets the loader and starts it again. Results replace the adapter data and
 * clear the list selection, and a bank-type change triggers a reload.
 */
package com.up91.androidhd.view.catalog;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.Catalog;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class CatalogFragment extends ListFragment implements BankTypeFragment.OnBankTypeChangedListener,
        LoaderManager.LoaderCallbacks<List<Catalog>> {

    private LoaderManager loaderManager;
    private int mLevel;

    /**
     * A list, so a listener registered twice is notified twice, and each unregister removes one
     * occurrence.
     */
    private List<OnStepIntoNextLevelListener> mOnStepIntoNextLevelListeners = new ArrayList<OnStepIntoNextLevelListener>();
    private SimpleListAdapter<Catalog> mListAdapter;
    private Catalog mCatalog;

    public CatalogFragment() {
    }

    /**
     * With the no-argument constructor the level stays 0, so the loader id and the level sent to
     * listeners are both 0.
     */
    public CatalogFragment(int level) {
        mLevel = level;
    }

    public static interface OnStepIntoNextLevelListener {
        void onStepIntoNextLevel(Catalog catalog, int level);
    }

    public boolean registerOnStepIntoNextLevelListener(OnStepIntoNextLevelListener listener) {
        return mOnStepIntoNextLevelListeners.add(listener);
    }

    public boolean unregisterOnStepIntoNextLevelListener(OnStepIntoNextLevelListener listener) {
        return mOnStepIntoNextLevelListeners.remove(listener);
    }

    protected final void notifyOnStepIntoNextLevel(Catalog catalog) {
        if (mOnStepIntoNextLevelListeners != null) {
            // Notifies in registration order by index.
            for (int i = 0; i < mOnStepIntoNextLevelListeners.size(); i++) {
                mOnStepIntoNextLevelListeners.get(i).onStepIntoNextLevel(catalog, mLevel);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the fragment manager attaches the returned view to the
        // container.
        return inflater.inflate(R.layout.catalog_list, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mListAdapter = onInitListAdapter();
        setListAdapter(mListAdapter);
    }

    protected abstract SimpleListAdapter<Catalog> onInitListAdapter();

    public int getLevel() {
        return mLevel;
    }

    protected void loadCatalog() {
        load(getCatalogLoader());
    }

    protected CatalogLoader getCatalogLoader() {
        loaderManager = getActivity().getSupportLoaderManager();
        // The loader id is the level and the manager belongs to the activity, so every fragment of
        // the same level shares one loader.
        CatalogLoader loader = (CatalogLoader) loaderManager.<List<Catalog>>getLoader(mLevel);
        if (loader == null) {
            // initLoader calls onCreateLoader when no loader exists for this id yet.
            loader = (CatalogLoader) loaderManager.initLoader(mLevel, null, this);
        }
        return loader;
    }

    protected void load(CatalogLoader loader) {
        // With no catalog set, id 0 is requested.
        loader.setCatalogId(mCatalog == null ? 0 : mCatalog.getId());
        // reset followed by startLoading forces a fresh load with the new id instead of keeping
        // the earlier result.
        loader.reset();
        loader.startLoading();
    }

    @Override
    public void onBankTypeChanged(int newBankType) {
        loadCatalog();
    }

    protected Catalog getCatalog() {
        return mCatalog;
    }

    protected final void setCatalog(Catalog catalog) {
        this.mCatalog = catalog;
    }

    @Override
    public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
        return new CatalogLoader(getActivity(), getListView());
    }

    @Override
    public void onLoadFinished(Loader<List<Catalog>> loader, List<Catalog> data) {
        mListAdapter.setData(data);
        mListAdapter.notifyDataSetChanged();
        // Clears the checked row so no selection carries over to the new data.
        getListView().clearChoices();
    }

    @Override
    public void onLoaderReset(Loader<List<Catalog>> loader) {
    }
}
