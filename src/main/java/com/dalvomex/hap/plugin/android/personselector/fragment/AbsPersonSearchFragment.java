/*
 * Runs a search over the tree below parentOrg. It collects every user whose name, full pinyin or
 * pinyin initials contain the keyword, ignoring case. It shows them as the users of a fresh Org,
 * which has no children, through setQueryOrg.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.entity.User;
import com.dalvomex.hap.plugin.android.personselector.query.TextSearcher;

import java.util.ArrayList;
import java.util.List;

/**
 * 人员搜索: lists every user in the tree whose name matches, by name or pinyin.
 */
public abstract class AbsPersonSearchFragment extends AbsPersonAndOrgSearchFragment {

    @Override
    public void query(String content, Org parentOrg) {
        Org result = new Org();
        result.setUsers(queryUsers(new ArrayList<>(), content, parentOrg));
        setQueryOrg(result);
    }

    /**
     * Depth first: an org's own users come before those of its children, so the results follow the
     * tree's order. The same res list is filled through all the recursive calls.
     */
    private static List<User> queryUsers(List<User> res, String keyword, Org org) {
        if (org.getUsers() != null) {
            for (User user : org.getUsers()) {
                if (TextSearcher.contains(false, user.getUsername(), keyword)) res.add(user);
            }
        }
        if (org.getChildren() != null) {
            for (Org child : org.getChildren()) {
                queryUsers(res, keyword, child);
            }
        }
        return res;
    }
}
