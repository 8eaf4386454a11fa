/*
 * Single-org picker: a SingleSelectorFragment browses the tree and a
 * SingleOrgSearchSelectorFragment searches, with no selection list kept here.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonAndOrgSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SingleOrgSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.SingleSelectorFragment;

/**
 * Single-org picker (单选部门).
 */
public class SingleOrgSelectorActivity extends AbsPersonAndOrgActivity {

    @Override
    protected AbsBaseSelectorFragment getSelectorFragment(Org org) {
        // false here where the single-person picker passes true.
        return SingleSelectorFragment.newInstance(org, false);
    }

    @Override
    public AbsPersonAndOrgSearchFragment getPersonSearchFragment(Org org) {
        // Built with no arguments, unlike the multi pickers' search fragments, which get the tree
        // and the selection.
        return new SingleOrgSearchSelectorFragment();
    }
}
