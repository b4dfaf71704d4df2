/*
 * Checks KnowledgeCategoryService against stored records: which categories a user may see given
 * the admin-org permission answer, and which level limits pass. It also checks how KlTreeListUtils
 * walks a tree. The permission service is registered by name through DispatchServiceHelper and
 * answers from a map keyed by user id. The current user is set on the RequestContext before each
 * getWithPermission call.
 */
package kd.hros.hraic.business;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.tree.TreeNode;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.hr.hbp.common.model.AuthorizedOrgResult;

import org.junit.jupiter.api.Test;

class KnowledgeCategoryServiceTest {
    private final KnowledgeCategoryService service = new KnowledgeCategoryService();

    /**
     * Builds a permission answer from the all-orgs flag plus the listed org ids.
     */
    private static AuthorizedOrgResult permission(boolean all, Long... orgs) {
        AuthorizedOrgResult result = new AuthorizedOrgResult();
        result.setHasAllOrgPerm(all);
        result.setHasPermOrgs(Arrays.asList(orgs));
        return result;
    }

    private List<Object> categoryIdsFor(long userId) {
        // The service call takes no user argument, so the user is put on the shared request
        // context first.
        RequestContext.getOrCreate().setCurrUserId(userId);
        return service.getWithPermission().stream().map(DynamicObject::getPkValue).collect(Collectors.toList());
    }

    @Test
    void categoriesFollowTheUsersAdminOrgPermission() {
        DynamicObject hrOrg = TestData.save("haos_adminorg", "number", "HR");
        DynamicObject itOrg = TestData.save("haos_adminorg", "number", "IT");
        // Level 1 with no admin org, and a fixed id so the test can name it. It appears for every
        // user below, including one with no permission answer.
        TestData.save("hraic_klcategory", "id", 1010L, "level", 1, "createtime", new Date(1000L));
        DynamicObject older = TestData.save("hraic_klcategory", "level", 2, "adminorg", hrOrg, "createtime", new Date(2000L));
        DynamicObject newer = TestData.save("hraic_klcategory", "level", 2, "adminorg", itOrg, "createtime", new Date(3000L));
        DynamicObject deeper = TestData.save("hraic_klcategory", "level", 3, "adminorg", hrOrg, "createtime", new Date(4000L));
        Map<Long, AuthorizedOrgResult> permissions = new HashMap<>();
        permissions.put(1L, permission(true));
        permissions.put(2L, permission(false, hrOrg.getLong("id")));
        // The anonymous object is found by method name and signature, so the parameter list must
        // match what the service calls.
        DispatchServiceHelper.registerService("IHRCSBizDataPermissionService", new Object() {
            public AuthorizedOrgResult getUserAdminOrgs(long userId, String app, String entity, String permItem,
                                                        String orgField, Map<String, Object> params) {
                return permissions.get(userId);
            }
        });

        // The expected order is by level ascending and, within a level, newer createtime first:
        // the level-2 record created at 3000 comes before the one created at 2000.
        assertEquals(Arrays.asList(1010L, newer.getPkValue(), older.getPkValue(), deeper.getPkValue()), categoryIdsFor(1L));
        // User 2 is limited to the HR org, so the IT category drops out while the level-3 HR
        // category stays.
        assertEquals(Arrays.asList(1010L, older.getPkValue(), deeper.getPkValue()), categoryIdsFor(2L));
        // User 3 has no map entry, so the permission service answers null and only the level-1
        // record is left.
        assertEquals(Collections.singletonList(1010L), categoryIdsFor(3L));
    }

    @Test
    void levelLimits() {
        DynamicObject second = TestData.save("hraic_klcategory", "level", 2);
        DynamicObject third = TestData.save("hraic_klcategory", "level", 3);

        // A string id of no stored record passes, even with limit 0.
        assertTrue(service.levelLimit("8609760E-EF83-4775-A9FF-CCDEC7C0B689", 0));
        // The id overload passes only while the stored level is below the limit: level 2 passes at
        // 3, and level 3 fails.
        assertTrue(service.levelLimit(String.valueOf(second.getPkValue()), 3));
        assertFalse(service.levelLimit(String.valueOf(third.getPkValue()), 3));
        assertTrue(service.levelLimit("-1", 3));
        // The record overload allows the level to equal the limit: level 3 passes at 3, level 4
        // fails, and null passes.
        assertTrue(service.levelLimit(third, 3));
        assertFalse(service.levelLimit(TestData.save("hraic_klcategory", "level", 4), 3));
        assertTrue(service.levelLimit((DynamicObject) null, 3));
    }

    @Test
    void treeListCollectsEveryDescendant() {
        // Root 0 has children 1 and 2, node 1 has child 3, and node 3 has child 4. The expected 1,
        // 2, 3, 4 lists each node's direct children before any of their descendants and leaves out
        // the root.
        TreeNode root = new TreeNode("0");
        TreeNode a = new TreeNode("1");
        TreeNode b = new TreeNode("2");
        TreeNode c = new TreeNode("3");
        TreeNode d = new TreeNode("4");
        root.addChild(a);
        root.addChild(b);
        a.addChild(c);
        c.addChild(d);

        List<Long> ids = new ArrayList<>();
        KlTreeListUtils.getAllChildIds(root, ids);
        assertEquals(Arrays.asList(1L, 2L, 3L, 4L), ids);
        List<TreeNode> children = new ArrayList<>();
        KlTreeListUtils.getAllChildren(root, children);
        assertEquals(Arrays.asList(a, b, c, d), children);
        // Node 4 has no children, so nothing is added. The list is appended to, never cleared, and
        // keeps its four ids.
        KlTreeListUtils.getAllChildIds(d, ids);
        assertEquals(4, ids.size());
    }
}
