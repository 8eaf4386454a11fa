package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SingleOrgSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SinglePersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.Collections;

/**
 * Browses the org tree from its root. Person picker: a tap on an org opens it, a tap on a user
 * picks the user. Org picker: a tap on an org picks it, "下级" opens it.
 */
public class SingleSelectorFragment extends AbsBaseSelectorFragment {
    private boolean persons;

    public static SingleSelectorFragment newInstance(Org root, boolean persons) {
        SingleSelectorFragment fragment = new SingleSelectorFragment();
        fragment.setRoot(root);
        fragment.persons = persons;
        return fragment;
    }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        if (!persons) return new SingleOrgSelectionAdapter(null);
        AbsBaseAdapter adapter = new SinglePersonSelectionAdapter(null);
        adapter.setShowLowerLevel(false);
        return adapter;
    }

    @Override
    protected void onClickOrgItem(Org org) {
        if (persons) {
            openLowerLevel(org);
            return;
        }
        // As in the org search: the result holds only the org.
        org.setChildren(null);
        org.setUsers(null);
        finish(Collections.singletonList(org));
    }

    @Override
    protected void onClickUserItem(User user) {
        finish(Collections.singletonList(user));
    }
}
