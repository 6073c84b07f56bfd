/*
 * Retrofit interface with one call to a fixed endpoint. Constant header pairs come from @k, and
 * the parameters marked @i and @c are bound by name. The response body comes back unparsed.
 */
package com.pelsalin.videocryptsdk.network;

import okhttp3.ResponseBody;

import retrofit2.http.c;
import retrofit2.http.e;
import retrofit2.http.i;
import retrofit2.http.k;
import retrofit2.http.o;

public interface VideoLinkApi {
    @e
    @o("https://www.media-host.example/index.php/rest_api/courses/course/on_request_create_video_link")
    @k({"device_type:1", "account_id:YOUR_ACCOUNT_ID"})
    retrofit2.b<ResponseBody> requestVideoLink(@i("device_id") String str, @i("version") String str2, @i("device_name") String str3, @i("user_id") String str4, @c("name") String str5);
}
