/*
 * Rejects a null or empty hostname outright and otherwise defers to HttpsURLConnection's default
 * hostname verifier, so it accepts only what that default accepts.
 */
package com.draletro.impl.util;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class NonEmptyHostnameVerifier implements HostnameVerifier
{
    @Override
    public boolean verify(String hostname, SSLSession sslSession) {
        return !TextUtils.isEmpty(hostname) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, sslSession);
    }
}
