/*
 * Retrofit interface with one call to a fixed endpoint. Constant header pairs come from @Headers,
 * and the parameters marked @Header and @Field are bound by name. The response body comes back
 * unparsed.
 */
package com.pelsalin.videocryptsdk.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface VideoLinkApi {
    @FormUrlEncoded
    @POST("index.php/rest_api/courses/course/on_request_create_video_link")
    @Headers({"device_type:1", "account_id:YOUR_ACCOUNT_ID"})
    Call<ResponseBody> requestVideoLink(@Header("device_id") String str, @Header("version") String str2, @Header("device_name") String str3, @Header("user_id") String str4, @Field("name") String str5);
}
