/*
 * Stand-in for the platform: a field that references a record of another entity.
 */
package kd.bos.entity.property;

public class BasedataProp extends FieldProp {

    public BasedataProp(String name, Object defValue) {
        super(name, defValue);
    }
}
