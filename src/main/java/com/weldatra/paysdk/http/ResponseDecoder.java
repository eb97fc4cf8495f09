/*
 * Every request class below passes its reply through decode before parsing it as JSON.
 */
package com.weldatra.paysdk.http;

import android.util.Base64;

import com.lidroid.xutils.http.ResponseInfo;

import java.nio.charset.StandardCharsets;

/** The server answers Base64 of a JSON object; this gives back the JSON. */
public class ResponseDecoder {
    public static String decode(ResponseInfo<String> responseInfo) {
        // Malformed Base64 throws an exception here, and each caller's catch-all turns it into its
        // parse-error message.
        return new String(Base64.decode(responseInfo.result, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
