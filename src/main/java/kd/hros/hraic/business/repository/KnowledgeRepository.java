/*
 * Lazily created singleton that reads, checks for and bulk-updates hraic_knowledge records through
 * the platform's load, query and save helpers.
 */
package kd.hros.hraic.business.repository;

import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public class KnowledgeRepository {

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and class initialization
     * keeps it to one instance across threads.
     */
    private static class InstanceHolder {
        private static final KnowledgeRepository INSTANCE = new KnowledgeRepository();
    }

    public static KnowledgeRepository getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public DynamicObject queryKnowledge(String selectProperties, QFilter[] qFilters) {
        // Single-record reads go through the cache-backed load, while queryKnowledges loads arrays
        // directly.
        return BusinessDataServiceHelper.loadSingleFromCache("hraic_knowledge", selectProperties, qFilters);
    }

    public DynamicObject[] queryKnowledges(String selectProperties, QFilter[] qFilters) {
        return BusinessDataServiceHelper.load("hraic_knowledge", selectProperties, qFilters);
    }

    public void setFilehandlestatusAndIndexmethod(Collection<Long> ids, String indexmethod, String filehandlestatus) {
        // Only id and the two status fields are loaded. Both fields are set on every match, and
        // all matches are saved in one call. Ids with no record are skipped.
        DynamicObject[] knowledges = queryKnowledges("id,indexmethod,filehandlestatus", new QFilter[]{new QFilter("id", QCP.in, ids)});
        for (DynamicObject knowledge : knowledges) {
            knowledge.set("indexmethod", indexmethod);
            knowledge.set("filehandlestatus", filehandlestatus);
        }
        SaveServiceHelper.save(knowledges);
    }

    public boolean ifExists(QFilter[] qFilters) {
        return QueryServiceHelper.exists("hraic_knowledge", qFilters);
    }
}
