package com.weldatra.paysdk.http;

import android.util.Base64;

import com.lidroid.xutils.http.ResponseInfo;

import java.nio.charset.StandardCharsets;

/** The server answers Base64 of a JSON object; text that is not Base64 is returned as it is. */
public class ResponseDecoder {
    public static String decode(ResponseInfo<String> responseInfo) {
        String text = responseInfo.result;
        if (text == null) {
            return "";
        }
        if (!text.trim().matches("[A-Za-z0-9+/=\\s]+")) {
            return text;
        }
        try {
            return new String(Base64.decode(text.trim(), Base64.DEFAULT), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }
}
