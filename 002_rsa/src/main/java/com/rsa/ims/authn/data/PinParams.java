/*
 * Plain mutable holder for PIN constraints. Each field has its own getter and setter with no
 * validation, so no ordering between min and max and no non-negative counts are enforced. toString
 * prints every field except system, which is masked.
 */
package com.rsa.ims.authn.data;

/**
 * Holds the constraints of a PIN.
 */
public class PinParams {

    /**
     * Like every int field here, this stays 0 until its setter runs, and setters store any value
     * as given.
     */
    private int min;
    private int max;
    private int selectable;
    private int alphanumeric;
    /**
     * Only reference-typed field, so it is null until setSystem is called.
     */
    private String system;
    private int minAlphabetic;
    private int minNumeric;
    private int minSpecial;

    public int getMin() { return min; }
    public int getMax() { return max; }
    public int getSelectable() { return selectable; }
    public int getAlphanumeric() { return alphanumeric; }
    public String getSystem() { return system; }
    public int getMinAlphabetic() { return minAlphabetic; }
    public int getMinNumeric() { return minNumeric; }
    public int getMinSpecial() { return minSpecial; }

    public void setMin(int value) { min = value; }
    public void setMax(int value) { max = value; }
    public void setSelectable(int value) { selectable = value; }
    public void setAlphanumeric(int value) { alphanumeric = value; }
    public void setSystem(String value) { system = value; }
    public void setMinAlphabetic(int minAlphabetic) { this.minAlphabetic = minAlphabetic; }
    public void setMinNumeric(int minNumeric) { this.minNumeric = minNumeric; }
    public void setMinSpecial(int minSpecial) { this.minSpecial = minSpecial; }

    /**
     * This object masks the system before presenting it (for security reasons)
     * {@inheritDoc}
     */
    public String toString() {
        // System always prints as four asterisks whatever its value, even null, so neither its
        // content nor its length appears in the output.
        return "[PinParams Min = " + min + ", Max = " + max + ", Selectable = "
                + selectable + ", Alphanumeric = " + alphanumeric
                + ", System = ****" + ", minAlphabetic = " + minAlphabetic + ", minNumeric = " + minNumeric + ", minSpecial = " + minSpecial + "]";
    }
}
