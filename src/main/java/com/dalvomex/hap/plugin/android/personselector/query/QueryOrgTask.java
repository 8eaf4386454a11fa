/*
 * Walks an Org tree depth-first and appends to the caller's list every org whose non-empty name
 * contains the keyword according to TextSearcher, with parents added before their children. The
 * same list is returned, and a null org or an empty keyword adds nothing.
 */
package com.dalvomex.hap.plugin.android.personselector.query;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

import java.util.ArrayList;

public class QueryOrgTask {
    public ArrayList<Org> queryOrg(@NonNull ArrayList<Org> res, String keyword, Org org) {
        if (org != null && !TextUtils.isEmpty(org.getOrgname())) {
            if (!TextUtils.isEmpty(keyword) && TextSearcher.contains(false, org.getOrgname(), keyword)) {
                res.add(org);
            }
        }

        if (org == null || null == org.getChildren() || org.getChildren().isEmpty()) {
            return res;
        }

        for (Org itemOrg : org.getChildren()) {
            queryOrg(res, keyword, itemOrg);
        }

        return res;
    }
}
