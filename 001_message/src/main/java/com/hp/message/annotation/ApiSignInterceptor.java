/*
 * Signs each request of a client marked with ApiSign. doIntercept reads the app's id and key from
 * AppProperty and takes the current time in milliseconds as the timestamp. It adds appId,
 * timestamp and the digest of the three as headers, then passes the rebuilt request down the
 * chain.
 */
package com.hp.message.annotation;

import com.github.lianjiatech.retrofit.spring.boot.interceptor.BasePathMatchInterceptor;
import com.hp.message.property.AppProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import okhttp3.Request;
import okhttp3.Response;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.DigestUtils;

/**
 * Adds appId, timestamp and sign = md5 hex of appId + appKey + timestamp as headers.
 */
public class ApiSignInterceptor extends BasePathMatchInterceptor {

    @Lazy
    @Autowired
    private AppProperty appProperty;

    @Override
    protected Response doIntercept(Chain chain) throws IOException {
        String appId = appProperty.getAppId();
        // The sender's clock in milliseconds as decimal text; the same string goes into both the
        // header and the digest.
        String timestamp = String.valueOf(System.currentTimeMillis());
        // header() replaces any header of the same name that is already on the request.
        Request request = chain.request().newBuilder()
                .header("appId", appId)
                .header("timestamp", timestamp)
                .header("sign", getSign(appId, appProperty.getAppKey(), timestamp))
                .build();
        return chain.proceed(request);
    }

    public static String getSign(String appId, String appKey, String timestamp) {
        // The parts are joined without separators, e.g. appId "a", appKey "k", timestamp "5" hash
        // "ak5" into 32 lowercase hex characters; a null part is joined as the text "null".
        return DigestUtils.md5DigestAsHex((appId + appKey + timestamp).getBytes(StandardCharsets.UTF_8));
    }
}
