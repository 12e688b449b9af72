/*
 * Opens a connection to the URL using the method's name and writes the signed form body as UTF-8.
 * It then returns the response stream, which the caller must read and close.
 */
package com.selrivik.pksuper.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

// 发送请求，返回响应流；HTTP 错误状态抛出 IOException
final class PKGameHttpRequester {

    InputStream getInputStream(String url, PKGameHttpMethod method,
            PKGameHttpSignGenerator params) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestMethod(method.name());
        conn.setDoOutput(true);
        conn.getOutputStream().write(params.getBody().getBytes(StandardCharsets.UTF_8));
        return conn.getInputStream();
    }
}
