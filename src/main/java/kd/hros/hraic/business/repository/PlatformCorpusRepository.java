/*
 * Singleton that loads corpus records from an entity the caller names, either by any filters or by
 * the bizknowledge reference. Both paths end in the same BusinessDataServiceHelper.load call.
 */
package kd.hros.hraic.business.repository;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class PlatformCorpusRepository {

    private static class InstanceHolder {
        private static final PlatformCorpusRepository INSTANCE = new PlatformCorpusRepository();
    }

    public static PlatformCorpusRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObject[] queryPlatformCorpus(String entityNumber, long bizKnowledgeId, String selectProperties) {
        // Builds the filter bizknowledge = bizKnowledgeId and delegates to the filter overload, so
        // the caller picks only the entity and the fields.
        return queryPlatformCorpus(entityNumber, selectProperties, new QFilter[]{new QFilter("bizknowledge", QCP.equals, bizKnowledgeId)});
    }


    public DynamicObject[] queryPlatformCorpus(String entityNumber, String selectProperties, QFilter[] qFilters) {
        return BusinessDataServiceHelper.load(entityNumber, selectProperties, qFilters);
    }

}
