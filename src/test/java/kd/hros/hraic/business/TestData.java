/*
 * Test data through the platform stand-in: knowledge records, attachment files and stored rows.
 */
package kd.hros.hraic.business;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class TestData {
    /**
     * Created once per JVM in the static block. Its path is published as the system property
     * attachment.dir before any attachment file is written or read.
     */
    public static final Path FOLDER;

    static {
        try {
            FOLDER = Files.createTempDirectory("hraic-test-attachments");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Set only after the folder exists, so code that reads attachment.dir gets a real
        // directory.
        System.setProperty("attachment.dir", FOLDER.toString());
    }

    /** Saves a record of the entity with the given field/value pairs. */
    public static DynamicObject save(String entity, Object... fieldValues) {
        DynamicObject record = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        // fieldValues alternate name and value: save("e", "level", 2) sets level to 2. An odd
        // count throws ArrayIndexOutOfBoundsException on the last name, and a name that is not a
        // String fails the cast.
        for (int i = 0; i < fieldValues.length; i += 2) {
            record.set((String) fieldValues[i], fieldValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{record});
        // The same instance that was saved is returned, so callers read its pk value from it.
        return record;
    }

    public static DynamicObject knowledge(String indexmethod, String filehandlestatus, String enable) {
        // createtime is stamped with the current time on each call.
        return save("hraic_knowledge", "indexmethod", indexmethod, "filehandlestatus", filehandlestatus,
                "enable", enable, "createtime", new Date());
    }

    /** An attachment description; its file is written to the attachment folder unless content is null. */
    public static Map<String, Object> attachment(String uid, String name, String content) {
        // With null content no file is written, which lets tests describe an attachment whose file
        // cannot be read.
        if (content != null) {
            try {
                Files.write(FOLDER.resolve(name), content.getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        Map<String, Object> attachment = new HashMap<>();
        attachment.put("uid", uid);
        attachment.put("name", name);
        // url is the file name under a leading slash, relative to the attachment folder. type is
        // the text after the last dot; a name without a dot gives the whole name, since
        // lastIndexOf returns -1 and substring starts at 0.
        attachment.put("url", "/" + name);
        attachment.put("type", name.substring(name.lastIndexOf('.') + 1));
        return attachment;
    }

    /** Adds an attachment to the knowledge record's attachment panel. */
    public static Map<String, Object> attach(DynamicObject knowledge, String uid, String name, String content) {
        Map<String, Object> attachment = attachment(uid, name, content);
        // Registers the single attachment for the record's pk under panel key attachmentpanelap
        // and app hraic.
        AttachmentServiceHelper.saveTempAttachments("hraic_knowledge", knowledge.getPkValue(), "hraic",
                Collections.singletonMap("attachmentpanelap", Collections.singletonList(attachment)));
        return attachment;
    }

    /** The stored record, all fields. */
    public static DynamicObject load(String entity, Object id) {
        // Filters on id alone. Tests rely on a null result when no row has that id.
        return BusinessDataServiceHelper.loadSingle(entity, new QFilter[]{new QFilter("id", "=", id)});
    }

    /** The stored corpus record made for an attachment uid, or null. */
    public static DynamicObject corpus(String attachmentUid) {
        // Matches by bizkattachuid, the attachment uid, and selects only the listed fields, so
        // other corpus fields are not on the result.
        return QueryServiceHelper.queryOne("hraic_platformcorpus", "id,name,status,uploadstatus,inputcontent_tag,bizknowledge",
                new QFilter[]{new QFilter("bizkattachuid", "=", attachmentUid)});
    }
}
