/*
 * Stand-in for the maker's certificate library class com.rsa.certj.cert.AttributeValueAssertion,
 * which Maven Central does not serve.
 */
package com.rsa.certj.cert;

/**
 * One attribute of a distinguished name: its type number (0 for the common
 * name, -1 for others), its object identifier (the DER contents octets),
 * the string type it is written in, and its value.
 */
public class AttributeValueAssertion {

    /** Type number of the common name. */
    public static final int COMMON_NAME = 0;
    /** Type number of attributes with no number here. */
    public static final int OTHER = -1;
    /** Contents octets of the common name's object identifier, 2.5.4.3. */
    public static final byte[] COMMON_NAME_OID = { 0x55, 0x04, 0x03 };

    private final int type;
    private final byte[] oid;
    private final int valueType;
    private final String value;

    /**
     * @param type type number
     * @param oid contents octets of the attribute's object identifier
     * @param valueType string type of the value
     * @param value the value
     */
    public AttributeValueAssertion(int type, byte[] oid, int valueType, String value) {
        this.type = type;
        this.oid = oid.clone();
        this.valueType = valueType;
        this.value = value;
    }

    public int getAttributeType() {
        return type;
    }

    public byte[] getOID() {
        return oid.clone();
    }

    public int getValueType() {
        return valueType;
    }

    public String getStringAttribute() {
        return value;
    }

    /** @return the object identifier in dotted form */
    String dottedOID() {
        StringBuilder sb = new StringBuilder();
        int first = oid[0] & 0xff;
        int i = 1;
        if (first < 128) {
            sb.append(first / 40).append('.').append(first % 40);
        } else {
            long v = 0;
            i = 0;
            do {
                v = (v << 7) | (oid[i] & 0x7f);
            } while ((oid[i++] & 0x80) != 0);
            sb.append(v < 80 ? v / 40 : 2).append('.').append(v < 80 ? v % 40 : v - 80);
        }
        long v = 0;
        for (; i < oid.length; i++) {
            v = (v << 7) | (oid[i] & 0x7f);
            if ((oid[i] & 0x80) == 0) {
                sb.append('.').append(v);
                v = 0;
            }
        }
        return sb.toString();
    }

    /** @return the contents octets of a dotted object identifier */
    static byte[] oidBytes(String dotted) {
        String[] arcs = dotted.split("\\.");
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        writeArc(out, Long.parseLong(arcs[0]) * 40 + Long.parseLong(arcs[1]));
        for (int i = 2; i < arcs.length; i++) {
            writeArc(out, Long.parseLong(arcs[i]));
        }
        return out.toByteArray();
    }

    private static void writeArc(java.io.ByteArrayOutputStream out, long v) {
        int n = 0;
        byte[] septets = new byte[10];
        do {
            septets[n++] = (byte) (v & 0x7f);
            v >>>= 7;
        } while (v != 0);
        for (int i = n - 1; i >= 0; i--) {
            out.write(septets[i] | (i > 0 ? 0x80 : 0));
        }
    }
}
