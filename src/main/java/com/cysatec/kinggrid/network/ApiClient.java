/*
 * Lazily builds the one Retrofit instance that the app's requests go through. An OkHttp
 * interceptor stamps two headers on every request, and a callback executor posts every result to
 * the main handler. The instance is made on the first getRetrofit call and returned unchanged
 * after that. Its base url and client are fixed from then on for the rest of the process.
 */
package com.cysatec.kinggrid.network;

import com.cysatec.kinggrid.R;
import com.cysatec.kinggrid.XQApplication;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * One Retrofit for the app, against the base_url resource. Every request carries the stored user
 * token, read when the request is made, so a login takes effect on the next call.
 */
public class ApiClient {

    private static Retrofit retrofit;

    public static Retrofit getRetrofit() {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            // header() replaces any earlier value under the same name instead of
                            // adding a second header, so the token sent is always the one read at
                            // this moment.
                            Request request = chain.request().newBuilder()
                                    .header("ts_s_", XQApplication.getUsetToken())
                                    .header("ts_client_type", "android")
                                    .build();
                            return chain.proceed(request);
                        }
                    })
                    .build();
            // The base url resource is read only here, on first use; nothing in this class
            // rebuilds the instance later.
            retrofit = new Retrofit.Builder()
                    .baseUrl(XQApplication.getAppContext().getString(R.string.base_url))
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    // Callbacks run on the main thread, where the screens touch their views.
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            XQApplication.getMainHandler().post(command);
                        }
                    })
                    .build();
        }
        return retrofit;
    }
}
