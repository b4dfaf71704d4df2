/*
 * Stand-in for the platform: keeps uploaded bytes in memory for the given seconds under a url
 * "tempfile/<key>/<name>"; the full url puts the client's context path before it. getInputStream
 * reads either form back until it expires.
 */
package kd.bos.cache;

import com.google.common.io.ByteStreams;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;

public class TempFileCache {
    private static final String PREFIX = "tempfile/";
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Long> expiries = new ConcurrentHashMap<>();

    public String saveAsUrl(String name, InputStream in, int timeoutSeconds) throws IOException {
        String key = UUID.randomUUID().toString();
        files.put(key, ByteStreams.toByteArray(in));
        expiries.put(key, System.currentTimeMillis() + timeoutSeconds * 1000L);
        return PREFIX + key + "/" + name;
    }

    public String saveAsFullUrl(String name, InputStream in, int timeoutSeconds) throws IOException {
        String contextPath = RequestContext.get().getClientFullContextPath();
        return contextPath + (contextPath.endsWith("/") ? "" : "/") + saveAsUrl(name, in, timeoutSeconds);
    }

    public InputStream getInputStream(String url) {
        int at = url == null ? -1 : url.indexOf(PREFIX);
        if (at < 0) {
            return null;
        }
        String key = url.substring(at + PREFIX.length()).split("/")[0];
        Long expiry = expiries.get(key);
        if (expiry == null || expiry < System.currentTimeMillis()) {
            files.remove(key);
            return null;
        }
        return new ByteArrayInputStream(files.get(key));
    }
}
