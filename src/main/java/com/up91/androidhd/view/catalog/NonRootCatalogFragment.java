/*
 * Lists the children of a chosen catalog at one level of the drill-down. The catalog arrives from
 * the previous level through onStepIntoNextLevel; it is loaded at once if the fragment is
 * attached, otherwise in onActivityCreated. A tapped catalog with children is passed on to the
 * next level, while a leaf opens QuizActivity. A scope change only redraws the rows, which read
 * their counts through getTotleCountByScope.
 */
package com.up91.androidhd.view.catalog;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ListView;

import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.view.quiz.QuizActivity;
import com.up91.common.android.view.adapter.SimpleListAdapter;

import java.util.List;

public class NonRootCatalogFragment extends CatalogFragment implements CatalogFragment.OnStepIntoNextLevelListener,
		CatalogScopeFragment.OnCatalogScopeChangedListener {

	private boolean mIsLoadDelay;

	public NonRootCatalogFragment() {
		// dummy method for system default
	}

	public NonRootCatalogFragment(int level) {
		super(level);
	}

	@Override
	protected SimpleListAdapter<Catalog> onInitListAdapter() {
		return new NonRootCatalogListAdapter(getActivity(), null);
	}

	@Override
	public void onStepIntoNextLevel(Catalog catalog, int level) {

		setCatalog(catalog);

		// The catalog is stored before this check, so a deferred load in onActivityCreated uses
		// the same catalog.
		if (isAdded()) {
			loadCatalog();
		} else {
			// 如果当前Fragment还没有添加到Activity中，延迟到onActivityCreate中加载数据
			mIsLoadDelay = true;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 加载之前被延迟的数据
		if (mIsLoadDelay) {
			loadCatalog();
			// Clearing the flag stops a later onActivityCreated from repeating the load unless a
			// new catalog has arrived while detached.
			mIsLoadDelay = false;
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Catalog catalog = (Catalog) l.getItemAtPosition(position);

		if (catalog.hasChildren()) {
			notifyOnStepIntoNextLevel(catalog);
		} else {
			navigateToQuiz(catalog.getId());
		}
	}

	/** 跳转到答题界面 */
	private void navigateToQuiz(int catalogId) {
		Intent intent = new Intent();
		intent.putExtra("catalog_id", catalogId);
		intent.setClass(getActivity(), QuizActivity.class);
		// Started from the activity with request code 0, so the result goes to the activity's
		// onActivityResult, not this fragment's.
		getActivity().startActivityForResult(intent, 0);
	}

	@Override
	public void onCatalogScopeChanged(Catalog.CatalogScope scope) {
		((NonRootCatalogListAdapter) getListAdapter()).notifyDataSetChanged();
		getListView().invalidate();
	}

	@Override
	public Loader<List<Catalog>> onCreateLoader(int id, Bundle args) {
		// Levels above 1 use CatalogSelfAndChildrenLoader, which puts a summary row for the
		// catalog itself first. For example, a level-2 list opens with that row; level 1 keeps the
		// base loader.
		return getLevel() > 1 ? new CatalogSelfAndChildrenLoader(getActivity(), getListView())
				: super.onCreateLoader(id, args);
	}
}
