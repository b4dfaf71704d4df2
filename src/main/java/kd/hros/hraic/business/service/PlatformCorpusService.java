/*
 * Links business knowledge records to the platform's corpus records, its split configuration and
 * its vector search. The lookup methods read corpus records through the repositories and group
 * them by index method or key them by attachment uid. searchAnswerTop runs a vector search, and
 * transferVectorResults turns the ranked hits into a JSON string plus a set of download URLs.
 * parseFile reads an uploaded temp file into text. checkAndSetCorpusConfig rewrites the split
 * configuration after rolling back submitted and audited corpus records, and the remaining methods
 * drive corpus records through unaudit, unsubmit, save, submit, audit and delete, always
 * unauditing before unsubmitting.
 */
package kd.hros.hraic.business.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.gptas.api.KMConfigService;
import kd.bos.gptas.api.VectorService;
import kd.bos.gptas.api.km.DocParser;
import kd.bos.gptas.api.km.KMType;
import kd.bos.gptas.api.km.ParseListener;
import kd.bos.gptas.api.km.split.SplitConfig;
import kd.bos.gptas.api.vector.Chunk;
import kd.bos.gptas.api.vector.EmbeddingModel;
import kd.bos.gptas.api.vector.VectorResult;
import kd.bos.gptas.kmbase.parser.ExcelParser;
import kd.bos.gptas.kmbase.parser.FileParseFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hros.hraic.business.repository.KnowledgeRepository;
import kd.hros.hraic.business.repository.PlatformCorpusRepository;
import kd.hros.hraic.util.ControlUtils;
import kd.hros.hraic.util.ObjectUtils;

/**
 * Holds no mutable state besides the static logger, so every caller shares the single instance
 * returned by getInstance.
 */
public class PlatformCorpusService {

    private static final Log LOGGER = LogFactory.getLog(PlatformCorpusService.class);

    /**
     * Holder idiom: the JVM initializes InstanceHolder, and so creates INSTANCE, only on the first
     * getInstance call, and class initialization runs once.
     */
    private static class InstanceHolder {
        private static final PlatformCorpusService INSTANCE = new PlatformCorpusService();
    }

    public static PlatformCorpusService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 查询对应的平台知识语料单据
     *
     * @param bizKnowledgeIds
     * @param corpusProperties
     * @return k: indexmethod(平台指定的索引名称), v: 平台知识语料单据
     */
    public Map<String, List<DynamicObject>> getPlatformCorpusIdMap(List<Long> bizKnowledgeIds, String corpusProperties) {
        // Keys are index methods, so the id count is an upper bound on the number of entries.
        Map<String, List<DynamicObject>> result = new HashMap<>(bizKnowledgeIds.size());
        // 查询知识库业务单据配置的索引名称
        DynamicObject[] bizKnowledgeDys = KnowledgeRepository.getInstance().queryKnowledges(
                "indexmethod", new QFilter[]{new QFilter("id", "in", bizKnowledgeIds)});

        // When no knowledge record matches the ids, an empty map is returned and no corpus form is
        // queried.
        if (ObjectUtils.isEmpty(bizKnowledgeDys)) {
            return result;
        }
        // 业务知识库指定的索引名称，list
        Map<String, List<DynamicObject>> bizKnowledgeDyMap = Stream.of(bizKnowledgeDys)
                .collect(Collectors.groupingBy(dy -> dy.getString("indexmethod")));

        // 获取平台知识语料索引-表单标识
        Map<String, String> comboMap = ControlUtils.getComboPropValues("hraic_knowledge", "indexmethod_corpus");
        // 业务知识库指定索引名称，和平台知识库语料表单对应，查询出平台知识库语料
        for (Map.Entry<String, List<DynamicObject>> entry : bizKnowledgeDyMap.entrySet()) {
            String indexmethod = entry.getKey();
            // An index method with no entry in the combo values falls back to the default corpus
            // form "hraic_platformcorpus".
            String corpusEntityNumber = comboMap.getOrDefault(indexmethod, "hraic_platformcorpus");

            // The filter takes only the ids of this index method's knowledge records, so two index
            // methods that share a corpus form each get their own corpus records.
            QFilter qFilter = new QFilter("bizknowledge", "in",
                    entry.getValue().stream().map(dy -> dy.getLong("id")).collect(Collectors.toList()));
            DynamicObject[] platformCorpusDyArr = PlatformCorpusRepository.getInstance().queryPlatformCorpus(
                    corpusEntityNumber, corpusProperties, new QFilter[]{qFilter});

            // Index methods whose form returns no corpus records get no key, so callers must treat
            // a missing key as an empty list.
            if (ObjectUtils.isEmpty(platformCorpusDyArr)) {
                continue;
            }
            result.put(indexmethod, Stream.of(platformCorpusDyArr).collect(Collectors.toList()));
        }
        return result;
    }

    /**
     * 获取平台知识语料map
     *
     * @param entityNumber 平台知识语料标识
     * @param bizKnowledgeId 业务知识库id
     * @return k: bizkattachuid, v: 语料知识单据
     */
    public Map<String, DynamicObject> getPlatformCorpusMap(String entityNumber, long bizKnowledgeId) {
        // Only these four fields are loaded, which is enough to key records by attachment uid and
        // to check their status.
        String properties = "id,uploadstatus,status,bizkattachuid";
        DynamicObject[] platformCorpusDyArr = PlatformCorpusRepository.getInstance().queryPlatformCorpus(
                entityNumber, bizKnowledgeId, properties);
        if (ObjectUtils.isEmpty(platformCorpusDyArr)) {
            return new HashMap<>(4);
        }
        // On a duplicate bizkattachuid the later record wins; with two records sharing uid "u1",
        // the one the query returned last is kept.
        return Stream.of(platformCorpusDyArr).collect(Collectors.toMap(
                dy -> dy.getString("bizkattachuid"), dy -> dy, (oldValue, newValue) -> newValue));
    }

    /**
     * 获取平台知识语料的配置单据
     *
     * @param entityNumber 平台知识语料标识
     * @param properties 字段，为空时加载全部字段
     */
    public DynamicObject getCorpusConfig(String entityNumber, String properties) {
        // The config record is found through its kmformid reference, matching the corpus form
        // number.
        QFilter qFilter = new QFilter("kmformid.number", "=", entityNumber);
        // Empty or null properties load the whole config record; checkAndSetCorpusConfig relies on
        // this by passing null.
        if (ObjectUtils.isEmpty(properties)) {
            return BusinessDataServiceHelper.loadSingle("bos_knl_kmconfig", new QFilter[]{qFilter});
        }
        return BusinessDataServiceHelper.loadSingle("bos_knl_kmconfig", properties, new QFilter[]{qFilter});
    }

    /**
     * 搜索出与问题匹配的答案
     *
     * @param formIds 表单标识
     * @param knowledgeIds 知识id
     * @param content 需要搜索的内容（用户提问）
     * @param topK 需要截断的段数
     * @param indexMethod 索引算法
     * @return 搜索结果
     */
    public List<VectorResult> searchAnswerTop(List<String> formIds, List<Long> knowledgeIds, String content, int topK,
                                              String indexMethod) {
        // Enum.valueOf needs indexMethod to be exactly an EmbeddingModel constant name; any other
        // string throws IllegalArgumentException and null throws NullPointerException.
        EmbeddingModel embeddingModel = Enum.valueOf(EmbeddingModel.class, indexMethod);
        VectorService vectorService = VectorService.create(embeddingModel);
        // The third search argument is passed as null; topK is handed to the service, and
        // transferVectorResults trims by topK again.
        return vectorService.search(formIds, knowledgeIds, null, content, topK);
    }

    /**
     * 按排名截断搜索结果
     *
     * @param vectorResults 已搜索的结果
     * @param topK 需要截断的段数
     * @param lowScore 最低分数
     * @param attachmentInfosAll 知识库中所有文件，key-知识库id，val-文件列表
     * @return 给llm提系统分段值和文件url
     */
    public Tuple<String, Set<String>> transferVectorResults(List<VectorResult> vectorResults, int topK,
                                                            float lowScore, Map<String,
                                                            List<Map<String, Object>>> attachmentInfosAll) {
        // 只返回最相近的topK段落
        List<VectorResult> vectorResultsSort = vectorResults.stream()
                .sorted(Comparator.comparingInt(VectorResult::getRank)).collect(Collectors.toList());
        // After sorting by ascending rank, the whole list is kept when it holds topK results or
        // fewer.
        List<VectorResult> vectorResultsFinal = vectorResultsSort;
        if (vectorResultsFinal.size() > topK) {
            // Example: eight results with topK 5 keep the five lowest rank numbers. subList is a
            // view of the sorted list, not a copy.
            vectorResultsFinal = vectorResultsSort.subList(0, topK);
        }
        JSONArray jsonArray = new JSONArray();
        // A set, so several chunks from the same file add its URL only once.
        Set<String> fileUrls = new HashSet<>(attachmentInfosAll.size());
        for (VectorResult vectorResult : vectorResultsFinal) {
            Chunk chunk = vectorResult.getChunk();
            JSONObject jsonObject = new JSONObject();
            // 确认有文件记录，否则不加入
            Long knowledgeId = chunk.getKnowledgeId();
            // The map's keys are strings, so the Long knowledge id is converted to its string form
            // for the lookup.
            List<Map<String, Object>> attachmentInfos = attachmentInfosAll.get(ObjectUtils.getStringValOfObject(knowledgeId));
            // 如果对应知识库id找不到文件记录（知识库已删除），则将该chunk过滤掉
            if (CollectionUtils.isEmpty(attachmentInfos)) {
                LOGGER.info("检索到知识库文件已被删除，向量匹配结果无效.chunk:{}", chunk);
                continue;
            }
            // The chunk's knowledge name is compared with each attachment's "name" to find the
            // file's download URL.
            String fileName = chunk.getKnowledgeName();
            jsonObject.put("content", chunk.getContent());
            jsonObject.put("extendContent", chunk.getExtendContent());
            jsonObject.put("entityId", chunk.getEntityId());
            jsonObject.put("knowledgeName", fileName);
            jsonObject.put("score", vectorResult.getScore());
            jsonObject.put("rank", vectorResult.getRank());
            jsonObject.put("scoreFrom", vectorResult.getScoreFrom());
            // 收集供用户下载的文件url
            for (Map<String, Object> attachmentInfo : attachmentInfos) {
                if (HRStringUtils.equals(ObjectUtils.getStringValOfObject(attachmentInfo.get("name")), fileName)) {
                    fileUrls.add(ObjectUtils.getStringValOfObject(attachmentInfo.get("url")));
                    break;
                }
            }
            jsonArray.add(jsonObject);
        }
        // The first element is the JSON array text and the second is the URL set; an empty input
        // gives "[]" and an empty set.
        return Tuple.create(JSON.toJSONString(jsonArray), fileUrls);
    }

    /**
     * 查询索引算法
     */
    public Map<String, String> queryIndexMethods() {
        // Calls the remote queryIndexMethod service with no arguments and reads a map carrying
        // "status" and "data" from it.
        Map<String, Object> result = (Map<String, Object>) DispatchServiceHelper.invokeBizService(
                "ai", "gai", "GaiRagService", "queryIndexMethod", new Object[]{});
        boolean isSuccess = ObjectUtils.getBooleanValOfObject(result.get("status"));
        // Returns null, not an empty map, both when the call reports failure and when it returns
        // no data, so callers must check for null.
        if (!isSuccess) {
            return null;
        }
        List<Map<String, String>> data = (List<Map<String, String>>) result.get("data");
        if (ObjectUtils.isEmpty(data)) {
            return null;
        }
        // Only each entry's "number" is kept; KnowledgeService maps these numbers to their display
        // names.
        List<String> indexMethodNumbers = new ArrayList<>(data.size());
        for (Map<String, String> indexMethodInfo : data) {
            indexMethodNumbers.add(indexMethodInfo.get("number"));
        }
        return KnowledgeService.getInstance().getIndexmethodNameMap(indexMethodNumbers);
    }

    /**
     * 解析文件获取文件内容
     *
     * @param entityNumber 知识库主表标识
     * @param tempUrl 临时文件url
     * @param fileType 文件类型
     * @param splitType 切割类型，qa或者其他
     */
    public String parseFile(String entityNumber, String tempUrl, String fileType, Object splitType) {
        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();
        InputStream inputStream = tempFileCache.getInputStream(tempUrl);
        // When the cache has no stream for tempUrl, null is returned and no parser is created.
        if (inputStream == null) {
            return null;
        }
        // The parser is chosen by file type together with the knowledge form number.
        DocParser parser = FileParseFactory.getParser(fileType, entityNumber);
        String content = null;
        try {
            // The listener never asks to stop and ignores progress updates, so parsing always runs
            // to the end.
            ParseListener parseListener = new ParseListener() {
                @Override
                public boolean getStop() {
                    return false;
                }

                @Override
                public void updateProgress(String s) {

                }
            };
            //判断是不是解析为qa语料的excel，还是普通的excel
            if (parser instanceof ExcelParser) {
                ((ExcelParser) parser).setSplitType("qa".equals(splitType) ? KMType.qa.getName() : KMType.excel.getName());
                // The Excel parser's split type is set just before this call: a splitType equal to
                // "qa" picks the qa type, and any other value, including null, picks excel.
                content = parser.parse(inputStream, tempUrl, parseListener);
            } else {
                content = parser.parse(inputStream, tempUrl, parseListener);
            }
        } catch (Exception exception) {
            // Any parse failure is only logged and content stays null, so a null return means
            // either a missing temp file or a failed parse.
            LOGGER.error(exception);
        } finally {
            // The parser receives the stream open, so it is closed here on every path, and a
            // failed close is only logged.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    LOGGER.error(exception);
                }
            }
        }
        return content;
    }

    /**
     * 若平台知识库不一致或不存在，则修改切割条件，并取消提交和审核操作；如果不存在切割配置，则保存默认值
     *
     * @param currentIndexmethod 当前选择的索引名称
     */
    public void checkAndSetCorpusConfig(String currentIndexmethod) {
        // 向量索引表单名称
        String entityNumber = KnowledgeService.getInstance().getEntityNumberByIndexmethod(currentIndexmethod);
        // 最大chunksize
        int chunkSize = KnowledgeService.getInstance().getChunkSizeByIndexmethod(currentIndexmethod);
        // 获取保存的平台知识语料切割配置
        DynamicObject corpusConfigDy = getCorpusConfig(entityNumber, null);
        // 是否不存在平台知识库
        boolean ifNotExistBizKnowledge = !KnowledgeService.getInstance().ifExistBizKnowledge(currentIndexmethod);
        // The configuration is rewritten when no config exists, when no business knowledge uses
        // this index method, or when the saved indexmethod differs; for example, a saved "A" with
        // a current "B" triggers it. Otherwise the method does nothing.
        if (corpusConfigDy == null || ifNotExistBizKnowledge || !HRStringUtils.equals(currentIndexmethod, corpusConfigDy.getString("indexmethod"))) {
            // Throws IllegalArgumentException if currentIndexmethod is not an EmbeddingModel
            // constant name, before anything is saved.
            EmbeddingModel embeddingModel = Enum.valueOf(EmbeddingModel.class, currentIndexmethod);
            KMConfigService kmConfigService = KMConfigService.create();
            SplitConfig splitConfig;
            // With no saved config, defaults are built; the rerank number is set to the corpus
            // form number and the rerank model type to the index method.
            if (corpusConfigDy == null) {
                // 没有配置数据的时候，使用默认值
                splitConfig = new SplitConfig();
                splitConfig.setFormId(entityNumber);
                splitConfig.setKeepSeparator(true);
                splitConfig.setEmbeddingModel(embeddingModel);
                splitConfig.setEnablererank(true);
                splitConfig.setReranknumber(entityNumber);
                splitConfig.setRerankllmtype(currentIndexmethod);
            } else {
                // With an existing config, its current split settings are loaded and the corpus
                // records already in submitted or audited states are rolled back below.
                splitConfig = kmConfigService.getSplitConfig(entityNumber);
                // 既有配置又发现不匹配的情况下，认为现有的语料切割数据都是不合法的，考虑取消提交/审核
                // 查询出已提交和已审核的
                DynamicObjectCollection submitDatas = QueryServiceHelper.query(entityNumber, "id,bizknowledge,status",
                        new QFilter[]{new QFilter("status", "in", new String[]{"B", "C"})});
                // Only records with status B or C are rolled back; other statuses stay as they
                // are.
                if (ObjectUtils.isNotEmpty(submitDatas)) {
                    // 修改知识库文件处理状态和索引名称
                    Set<Long> bizknowledgeIds = submitDatas.stream().map(dy ->
                            ObjectUtils.getLongValOfObject(dy.get("bizknowledge"))).collect(Collectors.toSet());
                    // Every knowledge record behind these corpus records gets the new index method
                    // and file-handle status "20" before the corpus operations run.
                    KnowledgeRepository.getInstance().setFilehandlestatusAndIndexmethod(
                            bizknowledgeIds, currentIndexmethod, "20");
                    // 将单据分为审核和提交两种
                    List<Long> auditedData = new ArrayList<>(submitDatas.size());
                    List<Long> submittedData = new ArrayList<>(submitDatas.size());
                    for (DynamicObject submitData : submitDatas) {
                        // Status C goes to the unaudit list and B to the unsubmit list; records
                        // that match neither are only touched by the final unsubmit over every id.
                        if ("C".equals(submitData.getString("status"))) {
                            auditedData.add(submitData.getLong("id"));
                        } else if ("B".equals(submitData.getString("status"))) {
                            submittedData.add(submitData.getLong("id"));
                        }
                    }
                    LOGGER.info("[checkAndSetCorpusConfig]auditedData:{}", auditedData);
                    if (CollectionUtils.isNotEmpty(auditedData)) {
                        // Unaudit runs before any unsubmit, so audited records leave the audited
                        // state before the unsubmit calls below.
                        OperationResult unAuditOpResult = OperationServiceHelper.executeOperate("unaudit", entityNumber,
                                auditedData.toArray(), OperateOption.create());
                        LOGGER.info("[checkAndSetCorpusConfig]unAuditOpResult:{}", unAuditOpResult);
                    }
                    LOGGER.info("[checkAndSetCorpusConfig]submittedData:{}", submittedData);
                    if (CollectionUtils.isNotEmpty(submittedData)) {
                        OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit", entityNumber,
                                submittedData.toArray(), OperateOption.create());
                        LOGGER.info("[checkAndSetCorpusConfig]unsubmitOpResult:{}", operationResult);
                    }
                    // 对查询出的全部数据执行取消提交
                    OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit", entityNumber,
                            submitDatas.stream().map(dy -> dy.getLong("id")).toArray(), OperateOption.create());
                    LOGGER.info("[checkAndSetCorpusConfig]operationResult:{}", operationResult);
                }
            }
            // 重设切割参数：分段大小，重叠大小和分割符
            if (splitConfig != null) {
                // Chunk size comes from the index method, while overlap and separators come from
                // the default values of the hraic_knowledge fields, so all three overwrite
                // whatever the loaded config held.
                splitConfig.setChunkSize(chunkSize);
                splitConfig.setChunkover(ObjectUtils.getIntValOfObject(
                        ControlUtils.getFieldDefValue("hraic_knowledge", "chunkoverlap")));
                splitConfig.setSeparators(ObjectUtils.getStringValOfObject(
                        ControlUtils.getFieldDefValue("hraic_knowledge", "separators")));
            }
            // 保存平台知识语料切割配置
            Map<String, String> params = new HashMap<>(4);
            // Saving happens in both branches, with an empty parameter map.
            kmConfigService.save(entityNumber, embeddingModel, splitConfig, params);
        }
    }

    /**
     * Returns true for an empty id list or when no record is found; otherwise only the delete
     * result decides the return, and the unaudit and unsubmit results are only logged.
     */
    public boolean executeDeletePlatFormCorpus(List<Long> corpusIdList, String entityNumber) {
        if (CollectionUtils.isEmpty(corpusIdList)) {
            return true;
        }

        // Status is read again from the database, so the rollback follows the stored state rather
        // than any objects the caller holds.
        DynamicObjectCollection platformCorpusDatas = QueryServiceHelper.query(entityNumber,
                "id,bizknowledge,status",
                new QFilter[]{new QFilter("id", "in", corpusIdList.toArray())});
        if (ObjectUtils.isNotEmpty(platformCorpusDatas)) {
            // 将单据分为审核和提交两种
            List<Long> auditedData = new ArrayList<>(platformCorpusDatas.size());
            List<Long> submittedData = new ArrayList<>(platformCorpusDatas.size());
            for (DynamicObject submitData : platformCorpusDatas) {
                // C records are unaudited and B records unsubmitted before the delete, in that
                // order.
                if ("C".equals(submitData.getString("status"))) {
                    auditedData.add(submitData.getLong("id"));
                } else if ("B".equals(submitData.getString("status"))) {
                    submittedData.add(submitData.getLong("id"));
                }
            }
            LOGGER.info("[executeDeletePlatFormCorpus]auditedData:{}", auditedData);
            if (CollectionUtils.isNotEmpty(auditedData)) {
                OperationResult unAuditOpResult = OperationServiceHelper.executeOperate("unaudit", entityNumber,
                        auditedData.toArray(), OperateOption.create());
                LOGGER.info("[executeDeletePlatFormCorpus]unAuditOpResult:{}", unAuditOpResult);
            }
            LOGGER.info("[executeDeletePlatFormCorpus]submittedData:{}", submittedData);
            if (CollectionUtils.isNotEmpty(submittedData)) {
                OperationResult operationResult = OperationServiceHelper.executeOperate("unsubmit", entityNumber,
                        submittedData.toArray(), OperateOption.create());
                LOGGER.info("[executeDeletePlatFormCorpus]unsubmitOpResult:{}", operationResult);
            }
            // 删除数据
            OperationResult operationDeleteResult = OperationServiceHelper.executeOperate("delete", entityNumber,
                    platformCorpusDatas.stream().map(dy -> dy.getLong("id")).toArray(), OperateOption.create());
            LOGGER.info("[executeDeletePlatFormCorpus]operationDeleteResult:{}", operationDeleteResult);
            // A null delete result counts as failure.
            return operationDeleteResult != null && operationDeleteResult.isSuccess();
        }
        return true;
    }

    /**
     * 保存并提交审核平台知识库
     *
     * @param corpusEntityNumber 平台知识库语料表单标识
     * @param platformcorpusDyArr 平台知识库集合
     */
    public void submitAndAuditCorpus(String corpusEntityNumber, DynamicObject[] platformcorpusDyArr) {
        // The ids are taken from the objects before saving and then drive the submit and audit
        // steps.
        Object[] ids = Stream.of(platformcorpusDyArr).map(platformcorpusDy -> platformcorpusDy.getLong("id")).toArray();
        LOGGER.info("submitAndAuditCorpus, ids:{}", ids);
        try {
            OperateOption option = OperateOption.create();
            // The "isNeedSplit" variable is passed only to save; submit and audit run with fresh
            // default options.
            option.setVariableValue("isNeedSplit", "true");
            // Save, submit and audit run in that order. A failed step's result is only logged and
            // the next step still runs, and any exception is logged and swallowed, so the caller
            // never learns of a failure.
            OperationResult operationResultSave = OperationServiceHelper.executeOperate("save", corpusEntityNumber, platformcorpusDyArr, option);
            LOGGER.info("operationResultSave:{}", operationResultSave);
            OperationResult operationResultSubmit = OperationServiceHelper.executeOperate("submit", corpusEntityNumber, ids, OperateOption.create());
            LOGGER.info("operationResultSubmit:{}", operationResultSubmit);
            OperationResult operationResultAudit = OperationServiceHelper.executeOperate("audit", corpusEntityNumber, ids, OperateOption.create());
            LOGGER.info("operationResultAudit:{}", operationResultAudit);
        } catch (Exception exception) {
            LOGGER.error(exception);
        }
    }

    /**
     * 已审核和暂存的重新提交审核
     *
     * @param corpusEntityNumber 平台知识库语料标识
     * @param corpusDys 平台知识库语料集合
     */
    public void reSubmitAndAuditCorpus(String corpusEntityNumber, List<DynamicObject> corpusDys) {
        try {
            // Null or empty input does nothing.
            if (ObjectUtils.isNotEmpty(corpusDys)) {
                List<Long> corpusIds = corpusDys.stream().map(corpusDy -> corpusDy.getLong("id")).collect(Collectors.toList());
                LOGGER.info("reSubmit and Audit platformcorpus.corpusIds:{}", corpusIds);
                // 将单据分为取消审核和提交两种
                List<Long> auditedList = new ArrayList<>(corpusDys.size());
                List<Long> toSubmitList = new ArrayList<>(corpusDys.size());
                for (DynamicObject corpusDy : corpusDys) {
                    // 收集待取消审核单据
                    if ("C".equals(corpusDy.getString("status")) && "F".equals(corpusDy.getString("uploadstatus"))) {
                        auditedList.add(corpusDy.getLong("id"));
                        toSubmitList.add(corpusDy.getLong("id"));
                    }
                    // 收集待提交单据
                    if (corpusDy.getString("status").equals("A")) {
                        toSubmitList.add(corpusDy.getLong("id"));
                    }
                }
                if (CollectionUtils.isNotEmpty(auditedList)) {
                    OperationResult operationResultUnAudit = OperationServiceHelper.executeOperate("unaudit",
                            corpusEntityNumber, auditedList.toArray(), OperateOption.create());
                    LOGGER.info("operationResultUnAudit:{}", operationResultUnAudit);
                }
                if (CollectionUtils.isNotEmpty(toSubmitList)) {
                    OperationResult operationResultSubmit = OperationServiceHelper.executeOperate("submit",
                            corpusEntityNumber, toSubmitList.toArray(), OperateOption.create());
                    LOGGER.info("operationResultSubmit:{}", operationResultSubmit);
                }
                // Audit runs over every id passed in, whatever its status, after the unaudit and
                // submit steps.
                OperationResult operationResultAudit = OperationServiceHelper.executeOperate(
                        "audit", corpusEntityNumber,
                        corpusIds.toArray(), OperateOption.create());
                LOGGER.info("audit platformcorpus, operationResultAudit:{}", operationResultAudit);
            }
        } catch (Exception exception) {
            // Exceptions from any step are logged and swallowed; steps after the failing one do
            // not run.
            LOGGER.error(exception);
        }
    }

}
