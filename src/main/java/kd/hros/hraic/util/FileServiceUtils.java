/*
 * Opens attachment files by the path that the file service resolved.
 */
package kd.hros.hraic.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class FileServiceUtils {
    private static final Log LOG = LogFactory.getLog(FileServiceUtils.class);

    /**
     * 打开文件流，打不开时返回 null（调用方负责关闭）
     */
    public static InputStream getInputStreamByUrl(String url) {
        try {
            return new FileInputStream(url);
        } catch (IOException e) {
            LOG.warn("getInputStreamByUrl failed, url:{}, error:{}", url, e.getMessage());
            return null;
        }
    }
}
