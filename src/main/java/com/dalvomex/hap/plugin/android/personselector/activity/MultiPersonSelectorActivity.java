/*
 * Hands one list of picked users to both the browse fragment and the search fragment, so both work
 * on the same picks.
 */
package com.dalvomex.hap.plugin.android.personselector.activity;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsBaseSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.AbsPersonAndOrgSearchFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiPersonSearchSelectorFragment;
import com.dalvomex.hap.plugin.android.personselector.fragment.MultiSelectorFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Multi-person picker (多选人员): the browse and search pages share one selection.
 */
public class MultiPersonSelectorActivity extends AbsPersonAndOrgActivity {
    /**
     * Created with the activity; both fragments are given this same list.
     */
    private final List<User> selectedUsers = new ArrayList<>();

    @Override
    protected AbsBaseSelectorFragment getSelectorFragment(Org org) {
        // true here where the org pickers pass false.
        return MultiSelectorFragment.newInstance(org, selectedUsers, true);
    }

    @Override
    public AbsPersonAndOrgSearchFragment getPersonSearchFragment(Org org) {
        // The search fragment gets the tree root as well as the shared list.
        return MultiPersonSearchSelectorFragment.newInstance(org, selectedUsers);
    }
}
