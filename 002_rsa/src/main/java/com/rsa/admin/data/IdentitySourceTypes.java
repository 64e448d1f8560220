package com.rsa.admin.data;

import com.rsa.common.IMSConstantsDefinition;

/**
 * Defines fields that accessible from IMS SDK
 */
public abstract class IdentitySourceTypes implements IMSConstantsDefinition{

    /**
     * An Active Directory editable identity source type.
     */
    public static final int TYPE_AD = 0;


    /**
     * An iPlanet editable identity source type.
     */
    public static final int TYPE_IPLANET = 1;

    /**
     * A database editable identity source type.
     * @see #TYPE_ORACLE
     * @see #TYPE_SYBASE
     * @see #TYPE_SQLSERVER
     * @see #TYPE_MYSQL
     * @see #TYPE_POSTGRESQL
     */
    public static final int AT_LEAST_SQL = 9;

    /**
     * An Oracle database editable identity source type.
     */
    public static final int TYPE_ORACLE = 10;


    /**
     * A Sybase database editable identity source type.
     */
    public static final int TYPE_SYBASE = 11;

    /**
     * A Microsoft SQL Server database editable identity source type.
     */
    public static final int TYPE_SQLSERVER = 12;


    /**
     * A MySQL database editable identity source type.
     */
    public static final int TYPE_MYSQL = 13;


    /**
     * A PostgreSQL database editable identity source type.
     */
    public static final int TYPE_POSTGRESQL = 14;

    /**
     * Stored as the decimal string of a negative signed int; the value is -2147483646, not its
     * unsigned form.
     */
    @Deprecated
    public static final String ADS_GROUP_TYPE_GLOBAL_GROUP = Integer.toString(-2147483646);

    /**
     * Kept as the decimal string of a negative int, matching the other group-type constants.
     */
    @Deprecated
    public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = Integer.toString(-2147483644);
    @Deprecated
    public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = Integer.toString(-2147483640);

    /**
     * Together with the abstract modifier, the private constructor prevents instances and
     * subclasses outside this class; only the constants are meant for use.
     */
    private IdentitySourceTypes(){
        // hide the default constructor
    }
}
