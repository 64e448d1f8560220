/*
 * Declares access to the root node of an SNMP OID tree.
 */
package com.rsa.ims.instrumentation;

import com.ireasoning.protocol.snmp.OIDTreeNode;

public interface OidTree {
  public OIDTreeNode getRootNode();
}
