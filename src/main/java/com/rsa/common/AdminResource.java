/*
 * Names the kinds of administrable resource as shared string constants, which any implementing
 * class sees unqualified along with those of IMSConstantsDefinition. Most values repeat the
 * constant's name, but three do not. Code that compares stored or received values must therefore
 * go through the constants rather than their names.
 */
package com.rsa.common;

/**
 * Interface containing the elements of resources elements
 * which share the same attributes
 * 
 */
public interface AdminResource extends IMSConstantsDefinition
{
    public static final String ATTRIBUTE = "ATTRIBUTE";
    public static final String ATTRIBUTE_CATEGORY = "ATTRIBUTE_CATEGORY";
    public static final String PRINCIPAL = "PRINCIPAL";
    public static final String GROUP = "GROUP";
    public static final String ADMIN_ROLE = "ADMIN_ROLE";
    /**
     * The value is "DOMAIN", not the constant's name, so SECURITY_DOMAIN and
     * SECURITY_DOMAIN_MAPPINGS do not share a prefix in their values.
     */
    public static final String SECURITY_DOMAIN = "DOMAIN";
    public static final String IDENTITY_SOURCE = "IDENTITY_SOURCE";
    public static final String PASSWORD_POLICY = "PASSWORD_POLICY";
    public static final String LOCKOUT_POLICY = "LOCKOUT_POLICY";
    public static final String SELFSERVICE_POLICY = "SELFSERVICE_POLICY";
    public static final String QUES_POLICY = "QUES_POLICY";
    public static final String RBA_POLICY = "RBA_POLICY";
    public static final String SESSION_MANAGEMENT = "SESSION_MANAGEMENT";
    /**
     * Stored as the longer "AUTHENTICATION_GRADE".
     */
    public static final String AUTH_GRADE = "AUTHENTICATION_GRADE";
    public static final String LOG = "LOG";
    public static final String REPORT = "REPORT";
    /**
     * The value is the short "ALL", unlike the constant's name.
     */
    public static final String ALL_ADMIN_RESOURCE = "ALL";
    public static final String CONSOLE_PREFERENCE = "CONSOLE_PREFERENCE";
    public static final String REPORT_QUERY = "REPORT_QUERY";
    public static final String AUDIT_QUERY = "AUDIT_QUERY";
    public static final String REPORT_JOB = "REPORT_JOB";
                                                            
    public static final String TRUST = "TRUST";
    public static final String SECURITY_QUESTIONS_LIST = "SECURITY_QUESTIONS_LIST";
    public static final String CONFIGURATION = "CONFIGURATION";
    public static final String SECURITY_DOMAIN_MAPPINGS = "SECURITY_DOMAIN_MAPPINGS";
    public static final String LINK = "LINK";
                                                         
    public static final String WEBTIER_DEPLOYMENT = "WEBTIER_DEPLOYMENT";
    public static final String WEBTIER_DEPLOYMENT_PACKAGE = "WEBTIER_DEPLOYMENT_PACKAGE";
                                                          
    public static final String KEY = "KEY";
    public static final String STS_POLICY = "STS_POLICY";
                                                             
}
