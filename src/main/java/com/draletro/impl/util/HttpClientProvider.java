/*
 * Supplies OkHttp clients from one lazily created shared instance with 10-second connect and read
 * timeouts and a pool keeping up to 5 idle connections for 10 seconds. For URLs starting with
 * https, each call builds a derived client with NonEmptyHostnameVerifier and a TlsSocketFactory
 * over the platform's default trust managers.
 */
package com.draletro.impl.util;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

public final class HttpClientProvider {
    /**
     * volatile lets the double-checked creation in getClientFor publish a fully built instance to
     * other threads.
     */
    public volatile static HttpClientProvider shared;
    public final OkHttpClient client;

    public HttpClientProvider() {
        client = new OkHttpClient().newBuilder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
                .build();
    }

    public static OkHttpClient getClientFor(String url) {
        if (shared == null) {
            synchronized (HttpClientProvider.class) {
                if (shared == null) {
                    shared = new HttpClientProvider();
                }
            }
        }
        OkHttpClient client = shared.client;
        // The prefix check is case-sensitive, so a URL beginning HTTPS gets the plain shared
        // client; a null url throws NullPointerException.
        if (url.startsWith("https")) {
            try {
                NonEmptyHostnameVerifier verifier = new NonEmptyHostnameVerifier();
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);

                TrustManager[] defaultTrustManagers = factory.getTrustManagers();
                TlsSocketFactory tlsSocketFactory = new TlsSocketFactory(defaultTrustManagers, new SecureRandom());
                // newBuilder keeps the shared client's connection pool and dispatcher, so the
                // derived client opens no separate pool.
                client = client.newBuilder()
                        .hostnameVerifier(verifier)
                        .sslSocketFactory(tlsSocketFactory, (X509TrustManager) defaultTrustManagers[0])
                        .build();
            } catch (Exception e) {
                // If the TLS setup fails, for example when the first trust manager is not an
                // X509TrustManager, the error is printed and the shared client is returned
                // unchanged.
                e.printStackTrace();
            }
        }
        return client;
    }
}
