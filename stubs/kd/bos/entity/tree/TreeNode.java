/*
 * Stand-in for the platform: a tree node with its id and children (null while it has none).
 */
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;

public class TreeNode {
    private final String id;
    private List<TreeNode> children;

    /** Host side: a node with that id. */
    public TreeNode(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    /** Host side: adds a child node. */
    public void addChild(TreeNode child) {
        if (children == null) {
            children = new ArrayList<>();
        }
        children.add(child);
    }
}
