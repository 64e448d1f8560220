/*
 * Holds the string keys that name attribute categories: built-in and custom RADIUS attributes,
 * custom principal attributes, and a token category with variants for each kind of software token.
 * As interface constants with literal values, they are compile-time constants that get inlined
 * into every class that uses them.
 */
package com.rsa.authmgr.admin.attributemgt.data;

/**
 * Attribute constants
 *
 */
public interface AMAttributeConstants  {
    public static final String CATEGORY_RADIUS_BUILTIN = "RADIUS_BUILTIN";
    public static final String CATEGORY_RADIUS_CUSTOM = "RADIUS_CUSTOM";
    public static final String CATEGORY_PRINCIPAL_CUSTOM = "PRINCIPAL_CUSTOM";
    public static final String CATEGORY_TOKEN = "TOKEN";
    public static final String CATEGORY_TOKEN_SOFT_PC =  "TOKEN_SOFT_PC";
    /**
     * Unlike the other values, this one keeps the CATEGORY_ prefix, so any string match must use
     * it exactly as written.
     */
    public static final String CATEGORY_TOKEN_SOFT_TOOLBAR = "CATEGORY_TOKEN_SOFT_TOOLBAR";
    public static final String CATEGORY_TOKEN_SOFT_PALM = "TOKEN_SOFT_PALM";
    public static final String CATEGORY_TOKEN_SOFT_BB = "TOKEN_SOFT_BB";
    public static final String CATEGORY_TOKEN_SOFT_MOBILE = "TOKEN_SOFT_MOBILE";
    public static final String CATEGORY_TOKEN_SOFT_SIM = "TOKEN_SOFT_SIM";
}
