/*
 * Declares the single send call: a JSON POST of a PushNotification to fcm/send, resolved against
 * the client's base URL.
 */
package com.dratelin.tutor.notification.api;

import com.dratelin.tutor.notification.PushNotification;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface ApiInterface {

    @Headers("Content-Type: application/json")
    @POST("fcm/send")
    Call<PushNotification> sendNotification(@Body PushNotification notification);
}
