/*
 * Shows the bank types as a radio group built from data loaded in the background. loadBankType
 * runs QueryBankTypeTask, and its onUI rebuilds the group with one button per type, tagged with
 * its code, then checks the first button. Each check runs onCheckedChanged, which stores the code
 * through BankType.setCurrId and notifies the registered listeners in registration order. mRGBanks
 * is set in onCreateView, so the view must exist before a load result arrives.
 */
package com.up91.androidhd.view.catalog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.up91.androidhd.c1632.R;
import com.up91.androidhd.domain.BankType;
import com.up91.common.android.async.ILoading;
import com.up91.common.android.async.SimpleAsyncTask;
import com.up91.common.android.helper.L;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BankTypeFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRGBanks;
    /**
     * LinkedHashSet keeps insertion order for notification and ignores duplicates, so register
     * returns false for a listener already present.
     */
    private Set<OnBankTypeChangedListener> mOnBankTypeChangedListeners = new LinkedHashSet<OnBankTypeChangedListener>();

    public boolean registerOnBankTypeChangedListener(OnBankTypeChangedListener listener) {
        return mOnBankTypeChangedListeners.add(listener);
    }

    public boolean unregisterOnBankTypeChangedListener(OnBankTypeChangedListener listener) {
        return mOnBankTypeChangedListeners.remove(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.bank_type, container, false);
        mRGBanks = (RadioGroup) v.findViewById(R.id.rg_bank_type);
        mRGBanks.setOnCheckedChangeListener(this);
        return v;
    }

    void loadBankType() {
        // The host activity must implement ILoading, or this cast throws.
        new QueryBankTypeTask((ILoading) getActivity()).execute();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // After clearCheck the group reports -1, for which findViewById finds no view, so a reset
        // notifies no one.
        View rBtn = group.findViewById(checkedId);
        if(rBtn != null) {
            // The tag is the bank-type code set on the button in onUI.
            int bankType = (Integer)rBtn.getTag();
            BankType.setCurrId(bankType);
            notifyOnBankTypeChanged(bankType);
        }
    }

    private void notifyOnBankTypeChanged(int bankType) {
        for (OnBankTypeChangedListener listener : mOnBankTypeChangedListeners)
            listener.onBankTypeChanged(bankType);
    }

    public void resetRadioButton() {
        // Clearing the check before removing the buttons drops the old selection first.
        mRGBanks.clearCheck();
        mRGBanks.removeAllViews();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        L.i(toString(), "onDetach");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        L.i(toString(), "onAttach");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.i(toString(), "onDestroy");
    }

    private class QueryBankTypeTask extends SimpleAsyncTask<Void, Void, List<BankType>> {

        public QueryBankTypeTask(ILoading context) {
            super(context);
        }

        @Override
        protected List<BankType> onLoad(Void... params) {
            return BankType.load();
        }

        @Override
        protected void onUI(List<BankType> result){
            resetRadioButton();

            // Sets the current id to the first entry's code up front; checking the first button at
            // the end stores it again and also notifies the listeners.
            BankType.setCurrId(result.get(0).getCode());
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            RadioButton rBtn;

            // Only three ids are reserved; from the fourth bank type on, the group gives each
            // button an id of its own.
            int[] ids = new int[] {R.id.banktype1, R.id.banktype2, R.id.banktype3};
            int idIndex = 0;
            for (BankType bankType : result) {
                // Inflated with no parent; the group applies its own layout params in addView.
                rBtn = (RadioButton) inflater.inflate(R.layout.level_one_radiobutton, null);
                rBtn.setText(bankType.getName());
                rBtn.setTag(bankType.getCode());
                if (idIndex < ids.length) rBtn.setId(ids[idIndex++]);
                mRGBanks.addView(rBtn);
            }
            ((RadioButton)mRGBanks.getChildAt(0)).setChecked(true);
        }

        @Override
        protected void onHandleError(String errorMsg) {
            // Empties the group before the base error handling, so no stale buttons remain after a
            // failed load.
            resetRadioButton();
            super.onHandleError(errorMsg);
        }
    }

    public static interface OnBankTypeChangedListener {
        void onBankTypeChanged(int bankType);
    }
}
