package com.dratelin.tutor.notification.api;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the FCM sender. The base URL ("fcm.base.url") and the server key ("fcm.server.key") are
 * system properties, read on each call.
 */
public class ApiUtilities {

    public static ApiInterface getClient() {
        String key = System.getProperty("fcm.server.key", "");
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .header("Authorization", "key=" + key).build()))
                .build();
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("fcm.base.url", "https://fcm.googleapis.com/"))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface.class);
    }
}
