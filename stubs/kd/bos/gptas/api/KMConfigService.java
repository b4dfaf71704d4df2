/*
 * Stand-in for the platform's AI knowledge store: saves and reads each corpus form's split
 * configuration (a null one, as the caller may pass, is not kept), and keeps the form's
 * bos_knl_kmconfig row (kmformid.number, indexmethod) in the in-memory store.
 */
package kd.bos.gptas.api;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class KMConfigService {
    private static final Map<String, SplitConfig> SPLIT_CONFIGS = new ConcurrentHashMap<>();

    public static KMConfigService create() {
        return new KMConfigService();
    }

    public SplitConfig getSplitConfig(String formId) {
        return SPLIT_CONFIGS.get(formId);
    }

    public void save(String formId, EmbeddingModel embeddingModel, SplitConfig splitConfig, Map<String, String> params) {
        if (splitConfig != null) {
            SPLIT_CONFIGS.put(formId, splitConfig);
        }
        List<DynamicObject> rows = ORM.select("bos_knl_kmconfig", "id",
                new QFilter[]{new QFilter("kmformid.number", "=", formId)}, null, false);
        DynamicObject config = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_knl_kmconfig"));
        if (rows.isEmpty()) {
            DynamicObject form = new DynamicObject(EntityMetadataCache.getDataEntityType("bos_formmeta"));
            form.set("id", formId);
            form.set("number", formId);
            config.set("kmformid", form);
        } else {
            config.set("id", rows.get(0).getPkValue());
        }
        config.set("indexmethod", embeddingModel.name());
        SaveServiceHelper.save(new DynamicObject[]{config});
    }
}
