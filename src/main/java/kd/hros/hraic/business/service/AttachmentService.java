/*
 * Turns an attachment description map into a temporary download URL. It resolves the stored file
 * URL through the attachment file service, opens a stream on the resolved path, and copies the
 * content into the shared temp file cache for 7200 seconds. Every failure is caught and logged,
 * and the method then returns an empty string, so callers must treat "" as "no URL" rather than
 * expect an exception. The stream it opens is closed in the finally block on every path. A
 * holder-class singleton provides the only instance.
 */
package kd.hros.hraic.business.service;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.fileservice.extension.FileServiceExt;
import kd.bos.fileservice.extension.FileServiceExtFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hros.hraic.util.FileServiceUtils;
import kd.hros.hraic.util.ObjectUtils;

public class AttachmentService {
    private static final Log LOGGER = LogFactory.getLog(AttachmentService.class);

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialisation guarantees a single instance across threads.
     */
    private static class InstanceHolder {
        private static final AttachmentService INSTANCE = new AttachmentService();
    }

    public static AttachmentService getInstance() {
        return AttachmentService.InstanceHolder.INSTANCE;
    }

    /**
     * 将附件入参转换为后续业务（语料保存调智能体）需要使用的附件地址,并临时保存2小时
     *
     * @param attachmentInfo
     * @return
     */
    public String getTempUrlForSave(Map<String, Object> attachmentInfo) {
        InputStream inputStream = null;
        try {
            /**
             * url有的是相对url(HRPI)
             * 有的是绝对地址(本页面)
             */
            String fileUrl = ObjectUtils.getStringValOfObject(attachmentInfo.get("url"));
            String relativeUrl = ObjectUtils.getStringValOfObject(attachmentInfo.get("relativeUrl"));
            if (ObjectUtils.isNotEmpty(relativeUrl)) {
                fileUrl = relativeUrl;
            }
            FileServiceExt fileServiceExt = FileServiceExtFactory.getAttachFileServiceExt();
            LOGGER.info("fileUrl:{}",fileUrl);
            // getRealPath converts the stored URL into the path form that getInputStreamByUrl
            // reads.
            String realPath = fileServiceExt.getRealPath(fileUrl);
            LOGGER.info("realPath:{}",realPath);
            inputStream = FileServiceUtils.getInputStreamByUrl(realPath);
            // A missing stream yields the same empty-string result as an exception, so callers
            // cannot tell the two apart.
            if (inputStream == null) {
                LOGGER.warn("FileServiceUtils.getInputStreamWithFileUrl, inputStream==null");
                return "";
            }
            String fileName = ObjectUtils.getStringValOfObject(attachmentInfo.get("name"));
            // 存入文件临时区
            String saveTempUrl;
            TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
            RequestContext rc = RequestContext.get();
            // A full URL needs the client's context path, so without a request context, or without
            // that path, the relative form is produced instead.
            if (rc != null && rc.getClientFullContextPath() != null) {
                // 7200 is the two-hour lifetime stated in the method doc; after that the cached
                // URL is no longer expected to resolve.
                saveTempUrl = tempFileCache.saveAsFullUrl(fileName, new BufferedInputStream(inputStream), 7200);
            } else {
                saveTempUrl = tempFileCache.saveAsUrl(fileName, new BufferedInputStream(inputStream), 7200);
            }
            LOGGER.info(saveTempUrl);
            return saveTempUrl;
        } catch (Exception e) {
            LOGGER.error(e);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    LOGGER.error(e);
                }
            }
        }
        return "";
    }

}
