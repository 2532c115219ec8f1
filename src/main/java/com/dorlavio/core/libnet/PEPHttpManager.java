/*
 * Holds one OkHttp client for the SDK and a Retrofit built on it for PepApp's base URL. getService
 * checks the base URL on every call. When the URL has changed, it builds a new Retrofit and drops
 * every cached service, so no caller gets a service bound to the old host. Services are cached per
 * interface class.
 */
package com.dorlavio.core.libnet;

import com.dorlavio.core.foxitpep.PepApp;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import pep.net.interceptor.HostRedirectInterceptor;
import pep.net.interceptor.SignInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The SDK's HTTP client: Retrofit on OkHttp against PepApp's base URL. Every request passes the
 * SignInterceptor (client id, request id and sign on the service's paths) and the
 * HostRedirectInterceptor (moves tagged requests to the base URL and reports token expiry).
 */
public class PEPHttpManager {
    private static final PEPHttpManager INSTANCE = new PEPHttpManager();

    public final OkHttpClient client;
    private Retrofit retrofit;
    private String retrofitBaseUrl;
    private final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    private PEPHttpManager() {
        // Application interceptors run in the order they are added, so SignInterceptor sees each
        // request before HostRedirectInterceptor.
        client = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(new HostRedirectInterceptor())
                .build();
    }

    public static PEPHttpManager getInstance() {
        return INSTANCE;
    }

    /** The service interface bound to the current base URL (rebuilt when the base URL changes). */
    @SuppressWarnings("unchecked")
    public synchronized <T> T getService(Class<T> service) {
        String baseUrl = PepApp.getBaseUrl();
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            // Retrofit rejects a base URL without a trailing slash, so one is added: a URL ending
            // in /api becomes /api/. The stored retrofitBaseUrl keeps the raw value for
            // comparison.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            retrofitBaseUrl = baseUrl;
            services.clear();
        }
        return (T) services.computeIfAbsent(service, retrofit::create);
    }
}
