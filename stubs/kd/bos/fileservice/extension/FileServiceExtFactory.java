/*
 * Stand-in for the platform: the attachment file service, over the folder that the setting
 * "attachment.dir" names (a system property; the working folder when unset).
 */
package kd.bos.fileservice.extension;

public class FileServiceExtFactory {

    public static FileServiceExt getAttachFileServiceExt() {
        return new FileServiceExt(System.getProperty("attachment.dir", "."));
    }
}
