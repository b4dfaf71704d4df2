/*
 * Stand-in for the platform: entity types, read once from the classpath resource
 * metadata/<number>.json when there is one. That file maps each declared property name to
 * {"type": "combo" | "basedata" | "muliLangText" | omitted for plain, "items": {value: caption},
 * "default": value}. Every type also takes any other field, which joins it when first set.
 */
package kd.bos.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.google.common.io.Resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.MuliLangTextProp;

public class EntityMetadataCache {
    private static final Map<String, DynamicObjectType> TYPES = new ConcurrentHashMap<>();

    public static DynamicObjectType getDataEntityType(String number) {
        return TYPES.computeIfAbsent(number, EntityMetadataCache::load);
    }

    private static DynamicObjectType load(String number) {
        DynamicObjectType type = new DynamicObjectType(number);
        URL resource = EntityMetadataCache.class.getClassLoader().getResource("metadata/" + number + ".json");
        if (resource == null) {
            return type;
        }
        JSONObject fields;
        try {
            fields = JSON.parseObject(Resources.toString(resource, StandardCharsets.UTF_8), Feature.OrderedField);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String name : fields.keySet()) {
            JSONObject field = fields.getJSONObject(name);
            String kind = field.getString("type");
            Object defValue = field.get("default");
            if ("combo".equals(kind)) {
                Map<String, String> items = new LinkedHashMap<>();
                field.getJSONObject("items").forEach((value, caption) -> items.put(value, String.valueOf(caption)));
                type.getProperties().add(new ComboProp(name, defValue, items));
            } else if ("basedata".equals(kind)) {
                type.getProperties().add(new BasedataProp(name, defValue));
            } else if ("muliLangText".equals(kind)) {
                type.getProperties().add(new MuliLangTextProp(name, defValue));
            } else {
                type.getProperties().add(new FieldProp(name, defValue));
            }
        }
        return type;
    }
}
