/*
 * Stand-in for the platform: keeps attachment descriptions (maps of uid, name, url, type, ...) in
 * memory, per entity, record id and attachment panel key.
 */
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AttachmentServiceHelper {
    private static final Map<String, List<Map<String, Object>>> ATTACHMENTS = new ConcurrentHashMap<>();

    public static void saveTempAttachments(String entityNumber, Object pkId, String appId, Map<String, Object> attachmentsByPanel) {
        attachmentsByPanel.forEach((panelKey, attachments) -> {
            List<Map<String, Object>> stored = ATTACHMENTS.computeIfAbsent(key(entityNumber, pkId, panelKey), key -> new ArrayList<>());
            for (Object attachment : (List<?>) attachments) {
                stored.add(new HashMap<>((Map<String, Object>) attachment));
            }
        });
    }

    /** The record's attachments on that panel, as copies; an empty list when there are none. */
    public static List<Map<String, Object>> getAttachments(String entityNumber, Object pkId, String panelKey) {
        List<Map<String, Object>> attachments = new ArrayList<>();
        ATTACHMENTS.getOrDefault(key(entityNumber, pkId, panelKey), new ArrayList<>())
                .forEach(attachment -> attachments.add(new HashMap<>(attachment)));
        return attachments;
    }

    /** Removes every attachment of the record, on all panels. */
    public static void remove(String entityNumber, Object pkId) {
        ATTACHMENTS.keySet().removeIf(key -> key.startsWith(key(entityNumber, pkId, "")));
    }

    private static String key(String entityNumber, Object pkId, String panelKey) {
        return entityNumber + "|" + pkId + "|" + panelKey;
    }
}
