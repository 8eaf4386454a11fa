/*
 * Single-person picker: a SingleSelectorFragment browses the tree and a
 * SinglePersonSearchSelectorFragment searches, with no selection list kept here.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonAndOrgSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SinglePersonSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SingleSelectorFragment;

/**
 * Single-person picker (单选人员).
 */
public class SinglePersonSelectorActivity extends AbsPersonAndOrgActivity {

    @Override
    protected AbsBaseSelectorFragment getSelectorFragment(Org org) {
        // true here where the single-org picker passes false.
        return SingleSelectorFragment.newInstance(org, true);
    }

    @Override
    public AbsPersonAndOrgSearchFragment getPersonSearchFragment(Org org) {
        // Built with no arguments, unlike the multi pickers' search fragments, which get the tree
        // and the selection.
        return new SinglePersonSearchSelectorFragment();
    }
}
