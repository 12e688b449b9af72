/*
 * Collects request parameters in insertion order and builds the form body from them, with an MD5
 * sign over the raw values and the app key appended.
 */
package com.selrivik.pksuper.protocol;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.StringJoiner;

// 请求参数；发送时按加入顺序签名：sign = md5(k=v&...&app_key=KEY)
public final class PKGameHttpSignGenerator {

    /**
     * Insertion order fixes the order of both the signed and the sent pairs. Putting an existing
     * key again replaces its value but keeps its first position.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();
    private final String appKey;

    public PKGameHttpSignGenerator(String appKey) {
        this.appKey = appKey;
    }

    public PKGameHttpSignGenerator put(String key, String value) {
        params.put(key, value);
        return this;
    }

    // 表单内容，值经 URL 编码，签名用原值
    String getBody() {
        StringJoiner arg = new StringJoiner("&");
        StringJoiner body = new StringJoiner("&");
        params.forEach((key, value) -> {
            arg.add(key + "=" + value);
            body.add(key + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8));
        });
        // The app key goes only into the signed string and never into the body. For example,
        // app_id=1001 and mem_id=u1 with key KEY sign "app_id=1001&mem_id=u1&app_key=KEY" and send
        // "app_id=1001&mem_id=u1&sign=…".
        return body.add("sign=" + md5(arg.add("app_key=" + appKey).toString())).toString();
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 keeps the digest positive, and %032x restores leading zeros, so the result
            // is always 32 lowercase hex digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
