/*
 * Turns a parameter map into the body string every signed request here posts. The map is copied
 * into a TreeMap so that the concatenated values and the JSON keys both follow key order; then the
 * sign key from the MCApi map is appended and the whole text is hashed.
 */
package com.weldatra.paysdk.utils;

import android.util.Base64;

import com.weldatra.open.MCApiFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Request body: Base64 (NO_WRAP) of the JSON of the params plus md5_sign, the lowercase hex MD5 of
 * the values in key order followed by the access key. Null values are sent as "".
 */
public class SignUtils {
    public static String sign(Map<String, String> params) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Nulls become "" here, so a null value both signs and serialises as an empty string.
            sorted.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        StringBuilder values = new StringBuilder();
        JSONObject json = new JSONObject();
        try {
            for (Map.Entry<String, String> e : sorted.entrySet()) {
                values.append(e.getValue());
                json.put(e.getKey(), e.getValue());
            }
            Object key = MCApiFactory.getMCApi().getMap().get("paysdk_signkey");
            // A missing sign key appends nothing instead of failing. Example: params a=1 and b=2
            // hash the text "12" followed by the key.
            values.append(key == null ? "" : key);
            json.put("md5_sign", md5(values.toString()));
        } catch (JSONException e) {
            LogUtil.error("SignUtils", "sign " + e);
            // On a JSON error the result is "", which callers still wrap in a StringEntity and
            // post.
            return "";
        }
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff keeps a negative byte from printing as ffffffxx, and %02x pads each
                // byte to two digits, giving 32 hex characters for the 16-byte digest.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
