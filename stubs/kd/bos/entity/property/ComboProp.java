/*
 * Stand-in for the platform: a combo field with its items, value to caption, in declared order.
 */
package kd.bos.entity.property;

import java.util.Map;

public class ComboProp extends FieldProp {
    private final Map<String, String> comboItems;

    public ComboProp(String name, Object defValue, Map<String, String> comboItems) {
        super(name, defValue);
        this.comboItems = comboItems;
    }

    public Map<String, String> getComboItems() {
        return comboItems;
    }
}
