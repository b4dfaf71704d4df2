/*
 * Stand-in for the platform: a plain field of an entity type, with an optional default value.
 */
package kd.bos.entity.property;

import kd.bos.dataentity.metadata.IDataEntityProperty;

public class FieldProp implements IDataEntityProperty {
    private final String name;
    private final Object defValue;

    public FieldProp(String name, Object defValue) {
        this.name = name;
        this.defValue = defValue;
    }

    @Override
    public String getName() {
        return name;
    }

    public Object getDefValue() {
        return defValue;
    }
}
