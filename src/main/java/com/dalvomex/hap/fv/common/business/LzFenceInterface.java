/*
 * Retrofit endpoints for the fence feature: one looks up euid values for IM ids, the other fetches
 * the zone status for an euid.
 */
package com.dalvomex.hap.fv.common.business;

import com.dalvomex.hap.plugin.android.netkit.ResultData;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface LzFenceInterface {
    @GET("m/pub-base_m/PUB_IMID_EUID_M/getEuid_allowAccess.json")
    Call<ResultData<Map>> gotLzFenceInfo(@Query("imids") String imId);

    /**
     * Answers with a bare LzFenceStatus rather than a ResultData wrapper.
     */
    @GET("zoneType.json")
    Call<LzFenceStatus> gotLzFenceStatus(@Query("euid")String euId);
}
