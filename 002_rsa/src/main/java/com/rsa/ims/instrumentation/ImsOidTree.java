/*
 * Defines the OID strings for each SNMP table the agent serves, all under the IMS prefix, which
 * itself lies under the prefix held by the RSA constant, plus accessors for OID tree nodes. The
 * table classes pass their OID string together with getRootNode() to their base constructor.
 */
package com.rsa.ims.instrumentation;

import com.ireasoning.protocol.snmp.OIDTreeNode;

public interface ImsOidTree
{
    public final static String RSA                =  ".1.3.6.1.4.1.2197";
    public final static String IMS                =  ".1.3.6.1.4.1.2197.20";
    public final static String PRODUCT_TABLE      =  ".1.3.6.1.4.1.2197.20.6";
    public final static String CACHE_TABLE        =  ".1.3.6.1.4.1.2197.20.7";
    public final static String DATASOURCE_TABLE   =  ".1.3.6.1.4.1.2197.20.8";
    public final static String LICENSE_TABLE      =  ".1.3.6.1.4.1.2197.20.18";
    public final static String FEATURE_TABLE      =  ".1.3.6.1.4.1.2197.20.19";
    public final static String STRATEGY_TABLE     =  ".1.3.6.1.4.1.2197.20.20";
    public final static String INSTANCE_TABLE     =  ".1.3.6.1.4.1.2197.20.21";
    public final static String NODE_TABLE         =  ".1.3.6.1.4.1.2197.20.22";
    public final static String PATCH_TABLE        =  ".1.3.6.1.4.1.2197.20.23";
    public final static String CONFIG_TABLE       =  ".1.3.6.1.4.1.2197.20.24";
    public final static String DATAFILEUSAGE_TABLE =  ".1.3.6.1.4.1.2197.20.25";

    /**
     * The tables shown all register from the root node with a full OID string, never from the
     * other two nodes.
     */
    public OIDTreeNode getRootNode();
    public OIDTreeNode getRsaNode();
    public OIDTreeNode getImsNode();

}
