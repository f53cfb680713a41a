/*
 * Lets the user pick one of four catalog scopes from a radio group and tells listeners about the
 * choice. Each radio button carries its CatalogScope as a view tag. onCreateView checks the button
 * whose tag matches the shared static Catalog.sCurrExerciseMode. onCheckedChanged writes the
 * checked button's tag back into that static and then calls every registered listener, so the
 * static field is the state this fragment shares with the rest of the app.
 */
package com.up91.androidhd.view.catalog;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.Catalog;
import com.up91.androidhd.domain.Catalog.CatalogScope;

import java.util.LinkedHashSet;
import java.util.Set;

public class CatalogScopeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

	public interface OnCatalogScopeChangedListener {

		public void onCatalogScopeChanged(CatalogScope scope);
	}

	/**
	 * A LinkedHashSet keeps listeners in registration order and ignores a second add of the same
	 * listener; register and unregister return whether the set changed.
	 */
	private Set<OnCatalogScopeChangedListener> mOnCatalogScopeChangedListeners = new LinkedHashSet<OnCatalogScopeChangedListener>();

	private RadioGroup mRgCatalogScope;

	public boolean registerOnCatalogScopeChanged(OnCatalogScopeChangedListener listener) {
		return mOnCatalogScopeChangedListeners.add(listener);
	}

	public boolean unregisterOnScopeChangedListener(OnCatalogScopeChangedListener listener) {
		return mOnCatalogScopeChangedListeners.remove(listener);
	}

	public void notifyOnCatalogScopeChanged(CatalogScope scope) {
		for (OnCatalogScopeChangedListener listener : mOnCatalogScopeChangedListeners) {
			listener.onCatalogScopeChanged(scope);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.catalog_scope, null);

		mRgCatalogScope = (RadioGroup) view.findViewById(R.id.rg_catalog_scope);
		mRgCatalogScope.setOnCheckedChangeListener(this);

		// The tags must be set before the check below, because findViewWithTag looks the button up
		// by these tags.
		mRgCatalogScope.findViewById(R.id.rBtn_all).setTag(CatalogScope.ALL);
		mRgCatalogScope.findViewById(R.id.rBtn_new).setTag(CatalogScope.NEW);
		mRgCatalogScope.findViewById(R.id.rBtn_wrong).setTag(CatalogScope.WRONG);
		mRgCatalogScope.findViewById(R.id.rBtn_right).setTag(CatalogScope.RIGHT);

		// sCurrExerciseMode must equal one of the four tags, or findViewWithTag finds nothing to
		// take an id from. The listener is already attached, so this check reaches
		// onCheckedChanged and notifies listeners with the current mode.
		mRgCatalogScope.check(mRgCatalogScope.findViewWithTag(Catalog.sCurrExerciseMode).getId());

		return view;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		Catalog.sCurrExerciseMode = (CatalogScope) group.findViewById(checkedId).getTag();
		notifyOnCatalogScopeChanged(Catalog.sCurrExerciseMode);
	}

}
