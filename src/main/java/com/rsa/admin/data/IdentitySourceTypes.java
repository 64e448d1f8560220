package com.rsa.admin.data;

import com.rsa.common.IMSConstantsDefinition;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Defines the different built-in identity source types that the
 * Authentication Manager supports.
 */
public abstract class IdentitySourceTypes
    implements IMSConstantsDefinition
{

    /** The collection of valid types. */
    private static final Collection<Integer> VALID_TYPES;

    /** The collection of valid LDAP types. */
    private static final Collection<Integer> LDAP_TYPES;

    /** The collection of valid SQL types. */
    private static final Collection<Integer> SQL_TYPES;

    /** Group type global */
	@Deprecated
	public static final  String ADS_GROUP_TYPE_GLOBAL_GROUP = Integer.toString(0x80000002);
	/** Group type Domain Local  */
	@Deprecated
	public static final String ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP = Integer.toString(0x80000004);
	/** Group type universal */
	@Deprecated
	public static final String ADS_GROUP_TYPE_UNIVERSAL_GROUP = Integer.toString(0x80000008);

    /** Microsoft's Active Directory. */
    public static final int TYPE_AD = 0;

    /** iPlanet ldap Server. */
    public static final int TYPE_IPLANET = 1;
    /** SunONE ldap Server. */
    public static final int TYPE_SUNONE = 1;
    /** ODS directory server, same value as TYPE_SUNONE. */
    public static final int TYPE_ODS = 1;
    /** Microsoft ADAM. */
    public static final int TYPE_ADAM = 2;

    /** OpenLDAP Directory Server. */
    public static final int TYPE_OPENLDAP = 3;

    /** NIS identity source. */
    public static final int TYPE_NIS = 4;

    /** An identity source internal to the Authentication Manager. */
	public static final int TYPE_LOCALIS = 5;

	/** The starting point for SQL type mapping */
	public static final int AT_LEAST_SQL = 9;

    /** Relational database types. */
    public static final int TYPE_ORACLE = 10;
    /**
     * These SQL constants sit above AT_LEAST_SQL, which is 9. Only the set membership below
     * decides whether isSql is true.
     */
    public static final int TYPE_SYBASE = 11;
    public static final int TYPE_SQLSERVER = 12;
    public static final int TYPE_MYSQL = 13;
    public static final int TYPE_POSTGRESQL = 14;
    public static final int TYPE_HSQL = 15;
	public static final int TYPE_DB2 = 16;

	/** The last type value defined in this class. */
	public static final int LAST_TYPE_VALUE = TYPE_DB2;

    /**
     * The sets are filled once when the class loads, before any of the static checks can run.
     */
    static
    {
        Set<Integer> valid = new HashSet<Integer>();
        Set<Integer> ldap = new HashSet<Integer>();
        Set<Integer> sql = new HashSet<Integer>();
        // LDAP Types
        valid.add(Integer.valueOf(TYPE_AD));
        // TYPE_IPLANET, TYPE_SUNONE and TYPE_ODS are all 1, so adding one of them covers all
        // three.
        valid.add(Integer.valueOf(TYPE_IPLANET));
        valid.add(Integer.valueOf(TYPE_ADAM));
        valid.add(Integer.valueOf(TYPE_OPENLDAP));
        // Only these four are LDAP types. NIS and LOCALIS are valid but neither LDAP nor SQL.
        ldap.add(Integer.valueOf(TYPE_AD));
        ldap.add(Integer.valueOf(TYPE_IPLANET));
        ldap.add(Integer.valueOf(TYPE_ADAM));
        ldap.add(Integer.valueOf(TYPE_OPENLDAP));
        // End LDAP Types
        valid.add(Integer.valueOf(TYPE_NIS));
        // NIS and LOCALIS go only into the valid set.
        valid.add(Integer.valueOf(TYPE_LOCALIS));
        // SQL Types
        valid.add(Integer.valueOf(TYPE_ORACLE));
        valid.add(Integer.valueOf(TYPE_SYBASE));
        valid.add(Integer.valueOf(TYPE_SQLSERVER));
        valid.add(Integer.valueOf(TYPE_MYSQL));
        valid.add(Integer.valueOf(TYPE_POSTGRESQL));
        valid.add(Integer.valueOf(TYPE_HSQL));
		valid.add(Integer.valueOf(TYPE_DB2));
        sql.add(Integer.valueOf(TYPE_ORACLE));
        sql.add(Integer.valueOf(TYPE_SYBASE));
        sql.add(Integer.valueOf(TYPE_SQLSERVER));
        sql.add(Integer.valueOf(TYPE_MYSQL));
        sql.add(Integer.valueOf(TYPE_POSTGRESQL));
        sql.add(Integer.valueOf(TYPE_HSQL));
		sql.add(Integer.valueOf(TYPE_DB2));
        // End SQL Types
        VALID_TYPES = Collections.unmodifiableSet(valid);
        LDAP_TYPES = Collections.unmodifiableSet(ldap);
        SQL_TYPES = Collections.unmodifiableSet(sql);
    }

    /** Prevent instances. */
    private IdentitySourceTypes()
    {
        // never called
    }

    /**
     * Does this value represent an SQL type.
     * @param type possible type
     * @return true if it is an SQL type
     */
    public static boolean isSql(final int type)
    {
        // Boxing the int is needed because the sets hold Integer. Values such as -1 or 9 give
        // false.
        return SQL_TYPES.contains(Integer.valueOf(type));
    }

    /**
     * Does this value represent an LDAP type.
     * @param type possible type
     * @return true if it is an LDAP type
     */
    public static boolean isLdap(final int type)
    {
        return LDAP_TYPES.contains(Integer.valueOf(type));
    }

    /**
     * Is this type valid.
     * @param type the type to be checked
     * @return true if the type is valid
     */
    public static boolean isValid(final int type)
    {
        // This is true for 0 to 5 and for 10 to 16. Values 6 to 9 are not valid.
        return VALID_TYPES.contains(Integer.valueOf(type));
    }

}
