/*
 * Identifies a variable by its name together with a byte tag, dec. Equality and hashing use both
 * fields, so the same name with different dec values counts as two different variables.
 */
package com.rsa.ims.condition.scope;

class ScopeVariable {
    private String name;

    private byte dec;

    ScopeVariable(String name, byte dec) {
        this.name = name;
        this.dec = dec;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getDec() {
        return dec;
    }

    public void setDec(byte dec) {
        this.dec = dec;
    }

    @Override
    public String toString() {
        // A zero dec is left out of the text, so ("x", 0) prints "x" and ("x", 2) prints "x:2".
        return dec == 0 ? name : name + ":" + dec;
    }

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof ScopeVariable))
            return false;
        ScopeVariable other = (ScopeVariable) obj;
        return (dec == other.dec)
                && (name == null ? other.name == null : name
                        .equals(other.name));
    }

    public int hashCode() {
        // Equal variables produce equal strings and so equal hashes; ("x",12) and ("x1",2) both
        // give "x12" and collide, but equals still tells them apart.
        return (name + dec).hashCode();
    }
}
