/*
 * A named Data value that is never marked as a reference. The one-argument constructor gives type
 * -1 and a null value, and setValue replaces only the value, not the type.
 */
package com.callebex.tfn.gl.client.report.calc;

public class Variable extends Data {
    private String name = "";

    public static Variable createVariable(String name, int datatype, Object value) {
        return new Variable(name, datatype, value);
    }

    public Variable(String name) {
        this(name, -1, null);
    }

    public Variable(String name, int datatype, Object value) {
        super(datatype, value);
        this.name = name;
        this.setRef(false);
    }

    public String getName() {
        return this.name;
    }

    public void setValue(Object obj) {
        super.setDatavalue(obj);
    }
}
