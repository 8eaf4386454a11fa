package com.dalvomex.hap.plugin.android.personselector.adapter;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * Org rows with check icons, for the multi-org picker.
 */
public class MultiOrgSelectionAdapter extends AbsBaseAdapter {
    public MultiOrgSelectionAdapter(Org org) {
        super(org, false, true);
    }
}
