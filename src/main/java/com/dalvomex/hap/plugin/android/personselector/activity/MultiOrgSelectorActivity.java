/*
 * Hands one list of picked orgs to both the browse fragment and the search fragment, so both work
 * on the same picks.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonAndOrgSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiOrgSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiSelectorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-org picker (多选部门): the browse and search pages share one selection.
 */
public class MultiOrgSelectorActivity extends AbsPersonAndOrgActivity {
    /**
     * Created with the activity; both fragments are given this same list.
     */
    private final List<Org> selectedOrgs = new ArrayList<>();

    @Override
    protected AbsBaseSelectorFragment getSelectorFragment(Org org) {
        // false here where the person pickers pass true.
        return MultiSelectorFragment.newInstance(org, selectedOrgs, false);
    }

    @Override
    public AbsPersonAndOrgSearchFragment getPersonSearchFragment(Org org) {
        return MultiOrgSearchSelectorFragment.newInstance(org, selectedOrgs);
    }
}
