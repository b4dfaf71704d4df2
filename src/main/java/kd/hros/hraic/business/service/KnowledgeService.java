/*
 * Keeps platform corpus records in step with a business knowledge record's attachments and answers
 * index-method lookups. synchPlatformCorpus compares attachment uids with the existing corpus
 * records from PlatformCorpusService. New uids become corpus records, each with its attachment
 * saved in its own new transaction, and then all are submitted and audited in one call. Corpus
 * records whose uid is gone have their attachments removed and are deleted on the platform. The
 * corpus entity number and chunk size come from combo values on hraic_knowledge keyed by index
 * method, falling back to hraic_platformcorpus and 375.
 */
package kd.hros.hraic.business.service;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.gptas.kmbase.utils.KnowledgeUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.util.ControlUtils;
import kd.hros.hraic.util.ObjectUtils;

public class KnowledgeService {

    private static final Log LOG = LogFactory.getLog(KnowledgeService.class);

    private static class InstanceHolder {
        private static final KnowledgeService INSTANCE = new KnowledgeService();
    }

    public static KnowledgeService getInstance() {
        return KnowledgeService.InstanceHolder.INSTANCE;
    }

    /**
     * Shared singleton collaborator, fetched once when this service instance is created.
     */
    PlatformCorpusService platformCorpusService = PlatformCorpusService.getInstance();

    /**
     * 返回默认语料类型
     * @return
     */
    public String getDefaultIndexmethod() {
        // The id >= 0 filter places no real restriction, so this reads indexmethod from whichever
        // record queryKnowledge returns, or "" when there is none.
        DynamicObject knowledgeDy = KnowledgeRepository.getInstance().queryKnowledge("indexmethod", new QFilter[]{new QFilter("id", ">=", 0L)});
        return knowledgeDy == null ? "" : knowledgeDy.getString("indexmethod");
    }

    public boolean ifExistBizKnowledge(String indexmethod) {
        return KnowledgeRepository.getInstance().ifExists(new QFilter[]{new QFilter("indexmethod", "=", indexmethod)});
    }

    /**
     * 按编码查询服务
     *
     * @param number
     * @return
     */
    public DynamicObject getIndexmethodDy(String number) {
        return QueryServiceHelper.queryOne(
                "aicc_service"
                , "id,number,name"
                , new QFilter[]{new QFilter("number", "=", number)});
    }

    /**
     * 批量查询业务类型名称
     * 
     * @param numbers
     * @return
     */
    public Map<String, String> getIndexmethodNameMap(Collection<String> numbers) {
        DynamicObjectCollection collection = QueryServiceHelper.query("aicc_service"
                , "id,number,name", new QFilter[]{new QFilter("number", "in", numbers)});
        if (ObjectUtils.isEmpty(collection)) {
            return new HashMap<>(0);
        }
        // Maps service number to name; duplicate numbers keep the last name read.
        return collection.stream().collect(Collectors.toMap(
                dy -> dy.getString("number"),
                dy -> dy.getString("name"),
                (oldValue, newValue) -> newValue));
    }

    /**
     * 新增/修改附件 -> 调平台创建语料/更新语料
     * 删除附件 -> 调平台删除语料
     *
     * @param bizKnowledgeDy
     * @param attachmentInfos
     */
    public void synchPlatformCorpus(DynamicObject bizKnowledgeDy, List<Map<String, Object>> attachmentInfos) {
        String indexmethod = bizKnowledgeDy.getString("indexmethod");
        String corpusEntityNumber = getEntityNumberByIndexmethod(indexmethod);
        // The corpus map is keyed by attachment uid, which lets the loops below compare uids
        // directly.
        Map<String, DynamicObject> platformCorpusDyMap =
                platformCorpusService.getPlatformCorpusMap(corpusEntityNumber, bizKnowledgeDy.getLong("id"));

        // An empty attachment list means every existing corpus record for this knowledge record is
        // deleted.
        if (ObjectUtils.isEmpty(attachmentInfos)) {
            if (ObjectUtils.isNotEmpty(platformCorpusDyMap)) {
                synchCorpusWhenDelAttachments(bizKnowledgeDy, corpusEntityNumber, new ArrayList<>(platformCorpusDyMap.values()));
            }
            return;
        }
        Map<String, Map<String, Object>> attachmentInfoMap = new HashMap<>(attachmentInfos.size());
        List<Map<String, Object>> attachmentInfosAddList = new ArrayList<>(attachmentInfos.size());
        // Example: attachment uids {a,b} and corpus uids {b,c} give: add a, delete c, leave b
        // untouched.
        for (Map<String, Object> attachmentInfo : attachmentInfos) {
            attachmentInfoMap.put(attachmentInfo.get("uid").toString(), attachmentInfo);
            if (platformCorpusDyMap.get(attachmentInfo.get("uid").toString()) == null) {
                attachmentInfosAddList.add(attachmentInfo);
            }
        }

        if (ObjectUtils.isNotEmpty(attachmentInfosAddList)) {
            synchCorpusWhenAddAttachments(bizKnowledgeDy, corpusEntityNumber, attachmentInfosAddList);
        }

        // The size given is only a capacity hint; the list holds corpus records whose uid no
        // longer appears among the attachments.
        List<DynamicObject> platformCorpusDelList = new ArrayList<>(attachmentInfos.size());
        for (Map.Entry<String, DynamicObject> platformCorpusEntry : platformCorpusDyMap.entrySet()) {
            if (attachmentInfoMap.get(platformCorpusEntry.getKey()) == null) {
                platformCorpusDelList.add(platformCorpusEntry.getValue());
            }
        }

        if (ObjectUtils.isNotEmpty(platformCorpusDelList)) {
            synchCorpusWhenDelAttachments(bizKnowledgeDy, corpusEntityNumber, platformCorpusDelList);
        }
    }

    /**
     * 将增加的附件保存成平台语料
     * 语料保存后调平台
     *
     * @param bizKnowledgeDy
     * @param corpusEntityNumber
     * @param attachmentInfosAddList
     */
    public void synchCorpusWhenAddAttachments(DynamicObject bizKnowledgeDy, String corpusEntityNumber, List<Map<String, Object>> attachmentInfosAddList) {
        // index advances only when an attachment's transaction succeeds, so saved records sit at
        // the front and the slots of failed ones stay null.
        DynamicObject[] platformcorpusDyArr = new DynamicObject[attachmentInfosAddList.size()];
        int index = 0;
        for (Map<String, Object> attachmentInfo : attachmentInfosAddList) {
            String adduid = attachmentInfo.get("uid").toString();
            DynamicObjectType dt = EntityMetadataCache.getDataEntityType(corpusEntityNumber);
            DynamicObject platformcorpusDy = new DynamicObject(dt);
            Long platformcorpusDyId = ORM.create().genLongId(corpusEntityNumber);

            platformcorpusDy.set("id", platformcorpusDyId);
            // number reuses the generated id, so the two fields always match for records created
            // here.
            platformcorpusDy.set("number", platformcorpusDyId);
            platformcorpusDy.set("name", attachmentInfo.get("name"));
            platformcorpusDy.set("bizkattachuid", adduid);
            platformcorpusDy.set("bizknowledge", bizKnowledgeDy);
            platformcorpusDy.set("status", "A");
            platformcorpusDy.set("enable", "1");
            platformcorpusDy.set("uploadstatus", "I");
            // 默认文本
            String type = attachmentInfo.getOrDefault("type", "txt").toString();
            String splitType = KnowledgeUtils.getSplitTypeByExtention(type, false);
            Object filetype = ControlUtils.getFieldDefValue("hraic_knowledge", "filetype");
            platformcorpusDy.set("type", filetype == null ? splitType : filetype);

            // requiresNew gives each attachment its own transaction, so one failure rolls back
            // only that attachment and skips its record.
            try (TXHandle txHandle = TX.requiresNew()) {
                try {
                    //保存附件数据逻辑
                    Map<String, Object> corpusAttachMap = new HashMap<>(attachmentInfo.size());
                    corpusAttachMap.putAll(attachmentInfo);
                    // 构建新uid
                    int idLen = ObjectUtils.getStringValOfObject(platformcorpusDyId).length();
                    // The new uid keeps the original length when possible, e.g. adduid
                    // "abcdefghij" with id 12345 gives "abcde12345". An adduid no longer than the
                    // id gets the id appended.
                    String uid = adduid.length() > idLen ? adduid.substring(0, adduid.length() - idLen) + platformcorpusDyId : adduid + platformcorpusDyId;
                    corpusAttachMap.put("uid", uid);
                    corpusAttachMap.put("entityNum", corpusEntityNumber);
                    corpusAttachMap.put("billPkId", platformcorpusDyId);
                    // The url is replaced by a temp URL; it is "" when copying failed, and that
                    // value still goes to parseFile.
                    corpusAttachMap.put("url",
                            AttachmentService.getInstance().getTempUrlForSave(attachmentInfo));
                    // 解析文件获取输入内容
                    platformcorpusDy.set("inputcontent_tag", platformCorpusService
                            .parseFile(corpusEntityNumber, ObjectUtils.getStringValOfObject(corpusAttachMap.get("url")), type, splitType));
                    Map<String, Object> wrapAttachMap = new HashMap<>(2);
                    wrapAttachMap.put("attachmentpanelap", Lists.newArrayList(corpusAttachMap));
                    // The copied attachment map is saved as a temporary attachment under the
                    // attachmentpanelap key of the new corpus record.
                    AttachmentServiceHelper.saveTempAttachments(corpusEntityNumber, platformcorpusDyId, "hraic", wrapAttachMap);
                    platformcorpusDyArr[index] = platformcorpusDy;
                    index++;
                } catch (Exception exception) {
                    txHandle.markRollback();
                    LOG.error(exception);
                }
            }
        }
        // 提交审核数据并创建语料
        platformCorpusService.submitAndAuditCorpus(corpusEntityNumber, platformcorpusDyArr);
    }

    /**
     * 删除平台语料中与业务知识附件无关联的语料
     *
     * @param bizKnowledgeDy
     * @param corpusEntityNumber
     * @param platformCorpusDelList
     */
    public void synchCorpusWhenDelAttachments(DynamicObject bizKnowledgeDy, String corpusEntityNumber, List<DynamicObject> platformCorpusDelList) {
        // Ids are captured before removal for the platform delete call and the log line.
        Long[] corpusIds = platformCorpusDelList.stream().map(dy -> dy.getLong("id")).toArray(Long[]::new);
        // All attachment removals share one new transaction, so any failure rolls back every
        // removal, yet the platform delete below still runs.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                for (DynamicObject platformCorpusDy : platformCorpusDelList) {
                    //删除附件数据逻辑
                    AttachmentServiceHelper.remove(corpusEntityNumber, platformCorpusDy.getLong("id"));
                }
            } catch (Exception exception) {
                txHandle.markRollback();
                LOG.error(exception);
            }
        }
        // 删除失败1次则记录日志，不补数据
        try {
            LOG.info("platformCorpusDelList.id:{}, corpusEntityNumber:{}", corpusIds, corpusEntityNumber);
            platformCorpusService.executeDeletePlatFormCorpus(Arrays.stream(corpusIds).collect(Collectors.toList()), corpusEntityNumber);
        } catch (Exception exception) {
            LOG.error(exception);
        }
    }


    /**
     * 获取语料类型获取实体
     * @return
     */
    public Map<String, String> getIndexmethodEntityMap() {
        // Index method to corpus entity number, read from combo values on hraic_knowledge.
        return ControlUtils.getComboPropValues("hraic_knowledge", "indexmethod_corpus");
    }

    public String getEntityNumberByIndexmethod(String indexmethod) {
        String entityNumber = ControlUtils.getComboPropValueByKey("hraic_knowledge", "indexmethod_corpus", indexmethod);
        // Index methods without a configured entity fall back to hraic_platformcorpus.
        return ObjectUtils.isEmpty(entityNumber) ? "hraic_platformcorpus" : entityNumber;
    }

    public int getChunkSizeByIndexmethod(String indexmethod) {
        String chunkSize = ControlUtils.getComboPropValueByKey("hraic_knowledge", "indexmethod_chunksize", indexmethod);
        // When no chunk size is configured for the index method, 375 is returned.
        return ObjectUtils.isEmpty(chunkSize) ? 375 : ObjectUtils.getIntValOfObject(chunkSize);
    }

}
