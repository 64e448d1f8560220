/*
 * Shared string constants naming the attribute categories and the domain object types that
 * attributes attach to, read through the interface without any instance.
 */
package com.rsa.authmgr.internal.admin.attributemgt;

/**
* AttributeConstants includes category and domain object types for attributes
*/
public interface AttributeConstants
{
  // Attribute categories
  String CATEGORY_RADIUS_BUILTIN = "RADIUS_BUILTIN";
  String CATEGORY_RADIUS_CUSTOM = "RADIUS_CUSTOM";
  String CATEGORY_PRINCIPAL_CUSTOM = "PRINCIPAL_CUSTOM";
  String CATEGORY_TOKEN_CUSTOM = "TOKEN_CUSTOM";
  /**
   * Holds the same string as OBJECT_TYPE_TOKEN, so a bare value cannot tell the token category
   * from the token object type.
   */
  String CATEGORY_TOKEN = "TOKEN";
  String CATEGORY_TOKEN_SOFT_PC = "TOKEN_SOFT_PC";
  String CATEGORY_TOKEN_SOFT_TOOLBAR = "CATEGORY_TOKEN_SOFT_TOOLBAR";
  String CATEGORY_TOKEN_SOFT_PALM = "TOKEN_SOFT_PALM";
  String CATEGORY_TOKEN_SOFT_BB = "TOKEN_SOFT_BB";
  String CATEGORY_TOKEN_SOFT_MOBILE = "TOKEN_SOFT_MOBILE";
  String CATEGORY_TOKEN_SOFT_SIM = "TOKEN_SOFT_SIM";
  // Domain Objects
  String OBJECT_TYPE_TOKEN = "TOKEN";
  String OBJECT_TYPE_PRINCIPAL = "PRINCIPAL";
}
