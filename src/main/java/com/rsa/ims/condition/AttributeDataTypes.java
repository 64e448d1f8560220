/*
 * Maps a variable name to a single-character attribute type code.
 */
package com.rsa.ims.condition;

public interface AttributeDataTypes {
    char getAttributeType(String varName);
}
