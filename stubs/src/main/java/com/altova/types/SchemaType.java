/*
 * Stand-in for com.altova.types.SchemaType, part of the Altova XML data-binding runtime,
 * which Maven Central does not serve: a small working replacement over the
 * JDK's DOM.
 */
package com.altova.types;

import java.io.Serializable;

/**
 * A value of an XML Schema simple type.
 */
public interface SchemaType extends Serializable {

    /** @return whether the value is absent */
    boolean isNull();
}
