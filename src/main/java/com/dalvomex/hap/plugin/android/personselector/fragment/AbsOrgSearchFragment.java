/*
 * Runs an org search with QueryOrgTask, drops root orgs from the hits and hands the rest to
 * setQueryOrg under a synthetic parent whose selectAll is null.
 */
package com.dalvomex.hap.plugin.android.personselector.fragment;

import com.dalvomex.hap.plugin.android.personselector.entity.Org;
import com.dalvomex.hap.plugin.android.personselector.query.QueryOrgTask;

import java.util.ArrayList;

/**
 * 部门搜索 基类
 */
public abstract class AbsOrgSearchFragment extends AbsPersonAndOrgSearchFragment{

    private QueryOrgTask task = new QueryOrgTask();

    private ArrayList <Org> orgs = new ArrayList<>() ;

    @Override
    public void query (String content , Org parentOrg){
        orgs.clear();
       orgs =  task.queryOrg(orgs,content,parentOrg) ;
       // Each removal shifts later items left, so i is stepped back. For [root, A], root is
       // removed at 0 and A is then checked at 0.
       for (int i = 0 ; i <orgs.size() ; i++){
           Org org = orgs.get(i);
           if (org.isRoot()){
               orgs.remove(org);
               i--;
           }
       }

       Org parent = new Org() ;
       parent.setSelectAll(null);
       parent.setChildren(orgs);
       setQueryOrg(parent);
    }

}
