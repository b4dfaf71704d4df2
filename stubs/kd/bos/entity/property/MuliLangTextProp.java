/*
 * Stand-in for the platform: a multi-language text field.
 */
package kd.bos.entity.property;

public class MuliLangTextProp extends FieldProp {

    public MuliLangTextProp(String name, Object defValue) {
        super(name, defValue);
    }
}
