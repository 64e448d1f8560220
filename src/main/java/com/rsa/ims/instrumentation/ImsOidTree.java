/*
 * Adds SNMP object identifier constants to the OID tree, plus accessors for the two prefix nodes.
 * IMS sits below RSA, which lies under the standard private-enterprises arc .1.3.6.1.4.1. Each
 * table appends one sub-identifier to IMS, so CACHE_TABLE is the IMS string followed by ".7".
 */
package com.rsa.ims.instrumentation;

import com.ireasoning.protocol.snmp.OIDTreeNode;

public interface ImsOidTree extends OidTree {

  public final static String RSA = ".1.3.6.1.4.1.2197";

  public final static String IMS = RSA + ".20";

  public final static String CACHE_TABLE = IMS + ".7";

  public final static String DATASOURCE_TABLE = IMS + ".8";

  public final static String LICENSE_TABLE = IMS + ".18";

  public final static String FEATURE_TABLE = IMS + ".19";

  public final static String STRATEGY_TABLE = IMS + ".20";

  public final static String INSTANCE_TABLE = IMS + ".21";

  public final static String NODE_TABLE = IMS + ".22";

  public final static String CONFIG_TABLE = IMS + ".24";

  public final static String DATAFILEUSAGE_TABLE = IMS + ".25";

  public OIDTreeNode getRsaNode();

  public OIDTreeNode getImsNode();
}
