/*
 * Base for search fragments. The host sets an onClickEntureListener for subclasses to call on the
 * ensure action, and query runs a search for the text under a parent org.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;

/**
 *  人员搜索基类
 */
public abstract class AbsPersonAndOrgSearchFragment extends AbsBaseSelectorFragment{


    private onClickEntureListener listener;

    public onClickEntureListener getListener() {
        return listener;
    }

    public void setListener(onClickEntureListener listener) {
        this.listener = listener;
    }

    public interface onClickEntureListener{
        void onClickEnture();
    }

    /**
       查询
     */
    public abstract void query (String content , Org parentOrg);
}
