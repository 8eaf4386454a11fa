package com.dalvomex.hap.plugin.android.personselector;

import com.dalvomex.hap.plugin.android.netkit.ResultData;
import com.dalvomex.hap.plugin.android.personselector.entity.Org;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The signed-in user's tenant: its root org with the orgs and users below it.
 */
public interface PersonSelectorInterface {

    @GET("m/sy_m/SY_ORG_M/queryOrgTree.json")
    Call<ResultData<Org>> queryOrgTree();
}
