/*
 * Reads field settings from an entity's metadata: the items of a combo field and a field's
 * default value.
 */
package kd.hros.hraic.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;

public class ControlUtils {

    /**
     * 下拉字段的全部选项，k: 值, v: 名称；字段不存在或不是下拉时为空
     */
    public static Map<String, String> getComboPropValues(String entityNumber, String fieldKey) {
        // A null property fails the instanceof test below, so it ends in the same empty map as a
        // field that is not a combo.
        IDataEntityProperty property = getProperty(entityNumber, fieldKey);
        // The items are copied into a new LinkedHashMap. The copy keeps the iteration order of the
        // source, and callers can change it without touching the metadata.
        return property instanceof ComboProp ? new LinkedHashMap<>(((ComboProp) property).getComboItems())
                : new LinkedHashMap<>(0);
    }

    /**
     * 下拉字段某个值对应的名称，没有时为 null
     */
    public static String getComboPropValueByKey(String entityNumber, String fieldKey, String key) {
        // This builds a fresh copy of all items on every call. To look up many keys of one field,
        // call getComboPropValues once instead.
        return getComboPropValues(entityNumber, fieldKey).get(key);
    }

    /**
     * 字段的缺省值，没有时为 null
     */
    public static Object getFieldDefValue(String entityNumber, String fieldKey) {
        IDataEntityProperty property = getProperty(entityNumber, fieldKey);
        // A null property and a property that is not a FieldProp both give null.
        return property instanceof FieldProp ? ((FieldProp) property).getDefValue() : null;
    }

    private static IDataEntityProperty getProperty(String entityNumber, String fieldKey) {
        // The metadata is looked up on every call. The entity type is used without a null check,
        // so entityNumber must name an entity the metadata cache knows.
        return EntityMetadataCache.getDataEntityType(entityNumber).getProperties().get(fieldKey);
    }
}
