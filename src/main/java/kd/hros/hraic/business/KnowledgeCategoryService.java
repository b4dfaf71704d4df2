/*
 * Checks depth limits for nodes of the hraic_klcategory entity and loads the categories the
 * current user may see. All of this goes through one shared HRBaseServiceHelper. For the
 * permission query, the hrcs data permission service returns the user's admin orgs, and that
 * answer is turned into conditions ORed onto a base filter.
 */
package kd.hros.hraic.business;

import com.google.common.collect.Lists;

import java.util.HashMap;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

public class KnowledgeCategoryService {
    private static final Log LOG= LogFactory.getLog(KnowledgeCategoryService.class);
    /**
     * Helper bound to hraic_klcategory; every query in this class uses it.
     */
    private HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hraic_klcategory");

    /**
     * 限制节点等级
     */
    public boolean levelLimit(String parentNodeId, int maxLevel) {
        // This fixed id is accepted without a query, whatever maxLevel is. It is compared before
        // parsing because it is not a number. Any other id must parse as a long or Long.parseLong
        // throws.
        if (StringUtils.equals(parentNodeId, "8609760E-EF83-4775-A9FF-CCDEC7C0B689")) {
            return true;
        }

        QFilter[] qFilter = {new QFilter("id", QCP.equals, Long.parseLong(parentNodeId))};
        String props = String.join(",", "level", "id", "number", "longnumber");
        DynamicObject[] dynamicObjects = serviceHelper.query(props, qFilter);
        if (dynamicObjects.length > 0) {
            long level = dynamicObjects[0].getLong("level");
            // The comparison is strict: a parent at level 3 with maxLevel 3 gives false, and level
            // 2 gives true. An id that matches no row falls through to true.
            return level < maxLevel;
        }
        return true;
    }

    /**
     * 限制节点等级
     */
    public boolean levelLimit(DynamicObject currDyn, int maxLevel) {
        if (currDyn != null) {
            long curLevel = currDyn.getLong("level");
            // This checks the node's own level, so equality passes: level 3 with maxLevel 3 gives
            // true. A null object also passes.
            return curLevel <= maxLevel;
        }
        return true;
    }

    /**
     * 带权限分类目录
     */
    public List<DynamicObject> getWithPermission(){

        RequestContext requestContext = RequestContext.get();
        long userId = requestContext.getCurrUserId();
        LOG.info("【getWithPermission】，userId:{}",userId);

        // 有权限组织
        AuthorizedOrgResult res = (AuthorizedOrgResult) HRMServiceHelper.invokeHRMPService(
                "hrcs",
                "IHRCSBizDataPermissionService",
                "getUserAdminOrgs",
                new Object[]{userId, "hraic","hraic_klcategory","47150e89000000ac", "adminorg", new HashMap<>()});

        // The base condition id = 1010 keeps that row in the result whatever the permission answer
        // is. When res is null, nothing is ORed on and only that row can come back.
        QFilter qFilter = new QFilter("id","=",1010L);

        if (res != null) {
            boolean hasAllOrgPerm = res.isHasAllOrgPerm();
            if (hasAllOrgPerm){
                // The condition "1" = 1 holds for every row, so a user with all-org permission
                // gets every category.
                qFilter.or("1","=",1);
            } else {
                List<Long> hasPermOrgs = res.getHasPermOrgs();
                // Otherwise a row is added when its adminorg id is among the orgs the permission
                // service returned.
                qFilter.or("adminorg.id", QCP.in,hasPermOrgs);
            }
        }

        String props = String.join(",", "level","id","parent","number","name","longnumber");
        // Rows are sorted by level ascending and then by newest createtime within each level, so
        // shallower categories come first.
        DynamicObject[] dynamicObjects = serviceHelper.query(props,new QFilter[]{qFilter},"level asc,createtime desc");
        return Lists.newArrayList(dynamicObjects);
    }

}
