package com.dalvomex.hap.plugin.android.personselector.adapter;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * Org rows of the single-org picker; a tap picks.
 */
public class SingleOrgSelectionAdapter extends AbsBaseAdapter {
    public SingleOrgSelectionAdapter(Org org) {
        super(org, false, false);
    }
}
