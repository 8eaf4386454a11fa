package com.dalvomex.hap.plugin.android.personselector.adapter;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * Org and user rows of the single-person picker; a tap on a user picks.
 */
public class SinglePersonSelectionAdapter extends AbsBaseAdapter {
    public SinglePersonSelectionAdapter(Org org) {
        super(org, true, false);
    }
}
