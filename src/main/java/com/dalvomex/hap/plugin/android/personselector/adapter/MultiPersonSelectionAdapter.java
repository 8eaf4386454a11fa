package com.dalvomex.hap.plugin.android.personselector.adapter;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 * Org and user rows with check icons on the users, for the multi-person picker.
 */
public class MultiPersonSelectionAdapter extends AbsBaseAdapter {
    public MultiPersonSelectionAdapter(Org org) {
        super(org, true, true);
    }
}
