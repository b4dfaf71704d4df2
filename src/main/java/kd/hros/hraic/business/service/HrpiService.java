/*
 * Gathers the current user's HR person records into one parameter map for condition matching, and
 * wraps HR microservice calls and entity loads. buildParamsForMatch resolves user to person model
 * to employee id. It then loads the employee, primary position, current job and current cadre
 * records, storing each whole object under its entity name and each field under a prefixed key.
 * The cadre lookup goes through getCurrentAttachInfoByEmployeeIds, which adds current-version and
 * business-status filters before the batch RPC. The class keeps no state and is reached through a
 * holder singleton.
 */
package kd.hros.hraic.business.service;

import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.MuliLangTextProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hros.hraic.util.ObjectUtils;

public class HrpiService {

    private static final Log LOGGER = LogFactory.getLog(HrpiService.class);

    private static final String FUNCTION_QUERYPERSONINFOBYUSERIDS = "queryPersonInfoByUserIds";

    private static final String APP_ID = "hrpi";

    private static final String CLOUD_ID = "hrmp";

    private static final String HRPI_PERSONSERVICE = "IHRPIPersonService";

    private static class InstanceHolder {
        private static final HrpiService INSTANCE = new HrpiService();
    }

    public static HrpiService getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 构建匹配用的参数，从用户信息生成
     * @return
     */
    public Map<String, Object> buildParamsForMatch() {
        // The user id comes from the current request context, which getOrCreate creates when none
        // is bound.
        long userId = RequestContext.getOrCreate().getCurrUserId();
        Map<String, Object> params = new HashMap<>(16);
        try {
            Map<String, Object> personModelIdInfo = getPersonModelIdByUserId(userId);
            // An empty person model returns null, while failures in later lookups still return the
            // map built so far.
            if (ObjectUtils.isEmpty(personModelIdInfo)) {
                LOGGER.info("personModelIdInfo isEmpty, userId:{}", userId);
                return null;
            }
            // 获取员工id
            long employeeId = ObjectUtils.getLongValOfObject(personModelIdInfo.get("employee"));
            // 员工
            DynamicObject empentrelInfo = getEmpentrel(employeeId);
            if (ObjectUtils.isNotEmpty(empentrelInfo)) {
                params.put("hrpi_empentrel", empentrelInfo);
                // Whole object and flattened fields coexist; e.g. field "name" is also stored as
                // "hrpi_empentrel.hrpi_empentrel.name".
                params.putAll(transferToMapForMatch("hrpi_empentrel.hrpi_empentrel.", empentrelInfo));
            }

            // 任职信息
            DynamicObject empposorgrel = getEmpposorgrelByEmployeeId(employeeId,"");
            if (ObjectUtils.isNotEmpty(empposorgrel)) {
                params.put("hrpi_empposorgrel", empposorgrel);
                params.putAll(transferToMapForMatch("hrpi_empposorgrel.hrpi_empposorgrel.", empposorgrel));
            }

            // 职位/工作经历
            DynamicObject empjobrelDy = getEmpjobrelByEmployeeId(employeeId);
            if (ObjectUtils.isNotEmpty(empjobrelDy)) {
                params.put("hrpi_empjobrel", empjobrelDy);
                params.putAll(transferToMapForMatch("hrpi_empjobrel.hrpi_empjobrel.", empjobrelDy));
            }

            // 中层信息
            DynamicObject empcadreDy = getEmpcadreByEmployeeId(employeeId);
            if (ObjectUtils.isNotEmpty(empcadreDy)) {
                params.put("hrpi_empcadre", empcadreDy);
                params.putAll(transferToMapForMatch("hrpi_empcadre.hrpi_empcadre.", empcadreDy));
            }
        } catch (Throwable e) {
            // 保护一下核心功能，不影响其他功能
            LOGGER.error(e);
        }
        return params;
    }

    /**
     * 把实体的数据转换成map
     * @param prefix
     * @param attachInfoDy
     * @return
     */
    private Map<String, Object> transferToMapForMatch(String prefix, DynamicObject attachInfoDy) {
        // Null input gives an immutable empty map; callers only pass it to putAll, so immutability
        // is harmless.
        if (attachInfoDy == null) {
            return Collections.emptyMap();
        }
        DataEntityPropertyCollection properties = attachInfoDy.getDataEntityType().getProperties();
        Map<String, Object> attachInfoMap = new HashMap<>(properties.size());
        // Basedata fields are stored by reference id under "<name>.id", e.g. property "position"
        // gives prefix + "position.id". Multi-language text is reduced to its current-locale
        // string, and every other field is stored raw.
        for (IDataEntityProperty property : properties) {
            if (property instanceof BasedataProp) {
                String key = property.getName() + ".id";
                attachInfoMap.put(prefix + key, attachInfoDy.get(key));
            } else if (property instanceof MuliLangTextProp) {
                attachInfoMap.put(prefix + property.getName(), attachInfoDy.getLocaleString(property.getName()).getLocaleValue());
            } else {
                attachInfoMap.put(prefix + property.getName(), attachInfoDy.get(property.getName()));
            }
        }
        return attachInfoMap;
    }

    /**
     * 通过用户获取员工模型信息
     * @param userId
     * @return
     */
    public Map<String, Object> getPersonModelIdByUserId(long userId){
        // The service result wraps its payload under "data"; a null result maps to null.
        Map<String,Object> result = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(APP_ID,
                HRPI_PERSONSERVICE,
                "getPersonModelIdByUserId", new Object[]{userId});
        return result == null ? null : (Map<String, Object>) result.get("data");
    }

    /**
     * 获取员工基本信息
     * @param employeeId
     * @return
     */
    public DynamicObject getEmpentrel(Long employeeId) {
        Map<String, Object> empentrelInfo = (Map<String, Object>) HRMServiceHelper.invokeHRMPService(APP_ID,
                "IHRPIEmployeeService", "getEmpentrel", new Object[]{employeeId});
        long empentrelId = ObjectUtils.getLongValOfObject(empentrelInfo.get("id"));
        // An id of 0 from the RPC means no employee record, so null is returned. Otherwise the
        // full entity is loaded by that id.
        if (empentrelId == 0) {
            return null;
        } else {
            // 获取员工全量数据
            HRBaseServiceHelper hrpiEmpentrel = new HRBaseServiceHelper("hrpi_empentrel");
            return hrpiEmpentrel.loadSingle(empentrelId);
        }
    }

    public List<Map<String, Object>> listBatchEmployeeAttachs(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        return (List<Map<String, Object>>)
                // 1、 服务id，2、服务接口名ID，3、方法名,4、方法参数值序列
                HRMServiceHelper.invokeHRMPService(APP_ID,
                        "IHRPIEmployeeService",
                        "listBatchEmployeeAttachs",
                        new Object[]{employeeIds, qFilter, attachEntityName});
    }

    public Map<Long, Map<String, Object>> getCurrentAttachInfoByEmployeeIds(List<Long> employeeIds, QFilter qFilter, String attachEntityName) {
        // Current-version and business status "1" are always required; a caller filter is only
        // ANDed on and cannot widen them.
        QFilter currentFilter = new QFilter("iscurrentversion", "=", "1");
        // 1 代表生效
        currentFilter.and(new QFilter("businessstatus", "=", "1"));
        if (qFilter != null) {
            currentFilter.and(qFilter);
        }
        List<Map<String, Object>> rpcData = listBatchEmployeeAttachs(employeeIds, currentFilter, attachEntityName);
        if (CollectionUtils.isEmpty(rpcData)) {
            return Collections.emptyMap();
        }
        // Records are keyed by their employee id; if an employee has several, the later one in the
        // RPC list wins.
        return rpcData.stream().collect(Collectors.toMap(empAttachInfoMap -> ObjectUtils.getLongValOfObject(empAttachInfoMap.get("employee")), empAttachInfoMap -> empAttachInfoMap, (oldValue, newValue) -> newValue));
    }

    /**
     * Filters on employee, current version and business status "1"; unlike the position lookup, it
     * does not require isprimary.
     */
    public DynamicObject getEmpjobrelByEmployeeId(Long employeeId) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empjobrel");
        return serviceHelper.loadDynamicObject(new QFilter[]{
                new QFilter("employee", "=", employeeId),
                new QFilter("iscurrentversion", "=", "1"),
                new QFilter("businessstatus", "=", "1")});

    }

    public DynamicObject getEmpcadreByEmployeeId(Long employeeId) {
        // Queries a one-element employee list with no extra filter, so only the default
        // current/effective filters apply.
        Map<Long, Map<String, Object>> empcadresMap = getCurrentAttachInfoByEmployeeIds(Lists.newArrayList(employeeId), null, "hrpi_empcadre");
        if (ObjectUtils.isEmpty(empcadresMap) || ObjectUtils.isEmpty(empcadresMap.get(employeeId))) {
            return null;
        }
        // The RPC map gives only the cadre record id; the full entity is then loaded by that id.
        Long cadreInfoId = ObjectUtils.getLongValOfObject(empcadresMap.get(employeeId).get("id"));
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empcadre");
        return serviceHelper.loadSingle(cadreInfoId);
    }

    public DynamicObject getEmpposorgrelByEmployeeId(Long employeeId, String properties) {
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrpi_empposorgrel");
        QFilter idFilter = new QFilter("employee", "=", employeeId);
        // Only the primary, current-version position relation is matched; no business-status
        // filter is applied here.
        QFilter qFilter = new QFilter("isprimary", "=", "1");
        qFilter.and("iscurrentversion", "=", "1");
        DynamicObject empposorgrel;
        // An empty properties string loads the full entity, otherwise queryOne reads just the
        // listed fields.
        if (ObjectUtils.isEmpty(properties)) {
            empposorgrel = serviceHelper.loadDynamicObject(
                    new QFilter[]{idFilter, qFilter});
        } else{
            empposorgrel = serviceHelper.queryOne(
                    properties,
                    new QFilter[]{idFilter, qFilter});
        }
        return empposorgrel;
    }

    /**
     * Static, and unlike the other calls it goes through DispatchServiceHelper with the cloud id,
     * returning the raw service map.
     */
    public static Map<String, Object> queryPersonInfoByUserIds(List<Long> userIds) {
        return (Map<String, Object>) DispatchServiceHelper.invokeBizService(CLOUD_ID,APP_ID, HRPI_PERSONSERVICE, FUNCTION_QUERYPERSONINFOBYUSERIDS, new Object[] { userIds });
    }

}
