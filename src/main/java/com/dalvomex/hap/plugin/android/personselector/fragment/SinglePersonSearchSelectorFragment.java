package com.dalvomex.hap.plugin.android.personselector.fragment;

import android.widget.FrameLayout;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SinglePersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.Collections;
import java.util.List;

/**
 * 单人员搜索: a tap on a found user picks the user.
 */
public class SinglePersonSearchSelectorFragment extends AbsPersonSearchFragment {

    @Override
    protected void initArgumentsData() { }

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        return new SinglePersonSelectionAdapter(null);
    }

    @Override
    protected void frameBottomAddChild(FrameLayout frameBottom) { }

    @Override
    protected List<Org> getNavigationOrgs() {
        return null;
    }

    @Override
    protected Org getOrg() {
        return null;
    }

    @Override
    protected void onClickOrgItem(Org org) { }

    @Override
    protected void onClickUserItem(User user) {
        finish(Collections.singletonList(user));
    }

    @Override
    protected void onClickUserIsFull() { }

    @Override
    protected void onClickOrgIsFull() { }

    @Override
    protected void onClickOrgItemCheckIcon(Object object, boolean addORsub) { }

    @Override
    protected void onClickUserItemCheckIcon(Object object, boolean addORsub) { }

    @Override
    protected void afterClickCheck() { }
}
