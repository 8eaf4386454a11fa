/*
 * Search results shown as single-person rows; the tapped user goes out as a one-element JSON array
 * through the callback.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.adapter.AbsBaseAdapter;
import com.dalvomex.hap.plugin.android.personselector.adapter.SinglePersonSelectionAdapter;
import com.dalvomex.hap.plugin.android.personselector.entity.User;

import java.util.Collections;

/**
 * 单人员搜索: a tap on a found user picks the user.
 */
public class SinglePersonSearchSelectorFragment extends AbsPersonSearchFragment {

    @Override
    protected AbsBaseAdapter getAbsBaseAdapter() {
        return new SinglePersonSelectionAdapter(null);
    }

    @Override
    protected void onClickUserItem(User user) {
        // Only users who pass the base class's activation check reach this method.
        finish(Collections.singletonList(user));
    }
}
