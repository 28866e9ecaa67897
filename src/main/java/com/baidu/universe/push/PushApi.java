/*
 * Declares the Retrofit calls for the push back end as form-encoded POSTs. They register a device
 * channel together with its notification switch state, delete a channel, and log a push action
 * with its custom content. Each returns a Call whose body carries no data, so callers only execute
 * it.
 */
package com.baidu.universe.push;

import com.baidu.universe.ApiResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface PushApi {

    @FormUrlEncoded
    @POST("universe/push/deviceadd")
    Call<ApiResponse<Void>> addDevice(@Field("channel_id") String channelId,
                                      @Field("pushswitch_status") String pushSwitchStatus);

    @FormUrlEncoded
    @POST("universe/push/devicedel")
    Call<ApiResponse<Void>> deleteDevice(@Field("channel_id") String channelId);

    @FormUrlEncoded
    @POST("universe/log/push")
    Call<ApiResponse<Void>> logPush(@Field("action") String action,
                                    @Field("custom_content") String customContent);
}
