package com.minonor.mahua;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Signs a request's parameter string: the server gets {"data": the string, "sign": its MD5} and
 * refuses the body when the two don't match.
 */
public class MD5Builder {

    public static String encryptStr(String str) {
        Map<String, String> body = new LinkedHashMap<>();
        body.put("data", str);
        body.put("sign", md5(str));
        return JsonUtils.objectToJson(body);
    }

    private static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
