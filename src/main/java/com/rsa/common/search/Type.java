package com.rsa.common.search;

/**
 * This interface represents a type of primitive filter modeled
 * in the filter tree. Common filter types include EQUALITY,
 * FUZZY, etc.
 */
public interface Type extends Visitor {
}
