/*
 * Collects every descendant of a tree node into a list the caller passes in, recursing through
 * getChildren(). One method stores the ids parsed as Long and the other stores the node objects.
 * Each node's direct children are appended before the recursion goes into any of them.
 */
package kd.hros.hraic.business;

import java.util.List;

import kd.bos.entity.tree.TreeNode;

import org.apache.commons.collections.CollectionUtils;

public class KlTreeListUtils {

    /**
     * 获取所有的子节点id
     */
    public static void getAllChildIds(TreeNode treeNode, List<Long> childIds) {
        // A null node or a node with no children ends the recursion and leaves the list unchanged.
        // Example: a root with children A and B, where A has child C, yields A, B, C. A child id
        // that is not numeric makes Long.parseLong throw.
        if (null == treeNode || CollectionUtils.isEmpty(treeNode.getChildren())){
            return;
        }

        //添加子节点
        treeNode.getChildren().forEach(child -> childIds.add(Long.parseLong(child.getId())));

        //遍历子集
        List<TreeNode> children = treeNode.getChildren();
        for (TreeNode child : children) {
            getAllChildIds(child,childIds);
        }
    }



    /**
     * 获取所有的子节点
     */
    public static void getAllChildren(TreeNode treeNode, List<TreeNode> children) {
        if (null == treeNode || CollectionUtils.isEmpty(treeNode.getChildren())){
            return;
        }

        //添加子节点
        List<TreeNode> childrenNodes = treeNode.getChildren();
        // The list is appended to and never cleared, so reusing a list across calls keeps the
        // earlier entries.
        children.addAll(childrenNodes);

        //遍历子集
        for (TreeNode child : childrenNodes) {
            getAllChildren(child,children);
        }
    }
}
