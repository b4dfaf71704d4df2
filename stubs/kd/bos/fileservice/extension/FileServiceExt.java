/*
 * Stand-in for the platform: resolves an attachment url to the file's path in the attachment
 * folder.
 */
package kd.bos.fileservice.extension;

import java.nio.file.Paths;

public class FileServiceExt {
    private final String folder;

    FileServiceExt(String folder) {
        this.folder = folder;
    }

    public String getRealPath(String url) {
        return Paths.get(folder, url.replaceFirst("^/+", "")).toString();
    }
}
