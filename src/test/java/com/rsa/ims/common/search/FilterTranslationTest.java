package com.rsa.ims.common.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.common.search.Simple;
import com.rsa.ims.admin.impl.SearchFilterHandlerImpl;

/**
 * Search filters of the admin API become the WHERE clause of a prepared statement for the internal
 * store (FilterSQL) and a search filter for a directory (FilterLDAP).
 */
public class FilterTranslationTest {

    private static final Map<String, String> COLUMNS = new HashMap<String, String>();
    private static final Map<String, String> LDAP_ATTRS = new HashMap<String, String>();

    @BeforeClass
    public static void mappings() {
        COLUMNS.put( "userID", "LOGIN_UID" );
        COLUMNS.put( "lastName", "LAST_NAME" );
        LDAP_ATTRS.put( "lastName", "sn" );
        LDAP_ATTRS.put( "EXUID", "objectGUID" );
        // the case-insensitive columns, as the server context configures them
        CaseInsensitiveColumnLocator locator = new CaseInsensitiveColumnLocator();
        locator.setCiColumnNames( Collections.singletonList( "IMS_PRINCIPAL.LOGIN_UID" ) );
        // The UPPER(...) folding expected below applies to LOGIN_UID because this column is listed
        // here.
        locator.initialize();
    }

    @After
    public void defaultBatch() {
        // The batch size is static; it is reset after each test so a smaller value does not carry
        // into others.
        FilterSQLAbstract.setMaxInBatchForTest( 500 );
    }

    @Test
    public void sqlMapsColumnsFoldsCaseAndEscapesLikeWildcards() {
        // "UserId" differs in case from the key "userID" yet maps to LOGIN_UID. The empty filter
        // inside the OR drops out of the SQL.
        Filter f = Filter.and( Filter.equal( "UserId", "JDoe" ), Filter.or( Filter.like( "lastName", "o_k*" ), Filter.empty() ) );
        FilterSQL sql = new FilterSQL( f, "IMS_PRINCIPAL", COLUMNS );
        assertEquals( " WHERE (UPPER(IMS_PRINCIPAL.LOGIN_UID) = UPPER(?) AND IMS_PRINCIPAL.LAST_NAME LIKE ? ESCAPE ?) ",
            sql.getSQLCondition() );
        // '_' is escaped with '/', and '*' becomes '%'. The escape character is bound as the third
        // argument.
        assertEquals( Arrays.<Object> asList( "JDoe", "o/_k%", "/" ), sql.getSQLArguments() );
    }

    @Test
    public void sqlSplitsLargeInSetsIntoBatches() {
        // With batches of 2, three values give IN (?,?) OR IN (?), and four values give two full
        // batches.
        FilterSQLAbstract.setMaxInBatchForTest( 2 );
        FilterSQL odd = new FilterSQL( Filter.in( "lastName", Arrays.asList( "a", "b", "c" ) ), "IMS_PRINCIPAL", COLUMNS );
        assertEquals( " WHERE IMS_PRINCIPAL.LAST_NAME IN (?,?) OR IMS_PRINCIPAL.LAST_NAME IN (?) ", odd.getSQLCondition() );
        FilterSQL full = new FilterSQL( Filter.in( "lastName", Arrays.asList( "a", "b", "c", "d" ) ), "IMS_PRINCIPAL", COLUMNS );
        assertEquals( " WHERE IMS_PRINCIPAL.LAST_NAME IN (?,?) OR IMS_PRINCIPAL.LAST_NAME IN (?,?) ", full.getSQLCondition() );
        assertEquals( Arrays.<Object> asList( "a", "b", "c", "d" ), full.getSQLArguments() );
        FilterSQL none = new FilterSQL( Filter.in( "lastName", Collections.emptyList() ), "IMS_PRINCIPAL", COLUMNS );
        // An empty set gives 1=0, which matches no row, instead of "IN ()".
        assertEquals( " WHERE 1=0 ", none.getSQLCondition() );
    }

    @Test
    public void sqlLooksUpExtendedAttributesInTheExtensionTable() {
        Filter f = Filter.equal( "nickName", "bob" );
        ( (Simple) f.getComp() ).setCore( false );
        FilterSQL sql = new FilterSQL( f, "IMS_PRINCIPAL", "IMS_PRINCIPAL_EXT", COLUMNS, null );
        assertEquals( " WHERE EXISTS (SELECT * FROM IMS_PRINCIPAL_EXT E WHERE E.PHYSICAL_NAME=? AND "
            + "E.PRINCIPAL_ID=IMS_PRINCIPAL.ID AND E.STRING_VALUE = ?) ", sql.getSQLCondition() );
        // The physical name is bound before the value, following the placeholder order.
        assertEquals( Arrays.<Object> asList( "nickName", "bob" ), sql.getSQLArguments() );
    }

    @Test
    public void sqlTestsPresenceOfAnExtendedAttributeByItsRow() {
        Filter f = Filter.present( "nickName" );
        ( (Simple) f.getComp() ).setCore( false );
        FilterSQL sql = new FilterSQL( f, "IMS_PRINCIPAL", "IMS_PRINCIPAL_EXT", COLUMNS, null );
        assertEquals( " WHERE EXISTS (SELECT * FROM IMS_PRINCIPAL_EXT E WHERE E.PHYSICAL_NAME=? AND "
            + "E.PRINCIPAL_ID=IMS_PRINCIPAL.ID AND E.PHYSICAL_NAME IS NOT NULL) ", sql.getSQLCondition() );
        // Presence needs only the row, so only the name is bound.
        assertEquals( Arrays.<Object> asList( "nickName" ), sql.getSQLArguments() );
    }

    @Test
    public void sqlRefusesAttributeNamesThatWouldInjectText() {
        try {
            // The attribute name is checked when the condition is built; ';' throws rather than
            // reaching SQL.
            new FilterSQL( Filter.equal( "a;drop", "x" ) ).getSQLCondition();
            fail( "attribute name with ';' accepted" );
        } catch ( UnexpectedDataStoreException expected ) {
        }
    }

    @Test
    public void ldapEscapesValuesAndNegatesStrictComparisons() {
        Filter f = Filter.and( Filter.equal( "lastName", "O(Brien)*" ), Filter.not( Filter.present( "mail" ) ) );
        // Parentheses in the value become \28 and \29, while '*' stays a wildcard. Absence becomes
        // (!(mail=*)).
        assertEquals( "(&(sn=O\\28Brien\\29*)(!(mail=*)))", new FilterLDAP( f, null, LDAP_ATTRS ).toString() );
        Filter g = Filter.or( Filter.greater( "age", "5" ), Filter.less( "age", "9" ), Filter.in( "lastName", Arrays.asList( "x", "y" ) ) );
        // Strict comparisons become negated <= and >=, so age > 5 is !(age<=5). An IN set becomes
        // an OR of equalities.
        assertEquals( "(|(|(!(age<=5))(!(age>=9)))(|(sn=x)(sn=y)))", new FilterLDAP( g, null, LDAP_ATTRS ).toString() );
        // octet-string escapes of the external id stay as given
        assertEquals( "(objectGUID=\\0a\\28b\\29)", new FilterLDAP( Filter.equal( "EXUID", "\\0a(b)" ), null, LDAP_ATTRS ).toString() );
    }

    @Test
    public void ldapEnableFlagFollowsTheDirectoryKind() {
        // Arguments are value, isAD and isNative. A directory that is neither gets a term matching
        // every entry, whatever the value.
        assertEquals( "(!(userAccountControl:1.2.840.113556.1.4.803:=2))", enabled( true, true, true ) );
        assertEquals( "(userAccountControl:1.2.840.113556.1.4.803:=2)", enabled( false, true, true ) );
        assertEquals( "(ENABLE_FLAG=true)", enabled( false, false, true ) );
        assertEquals( "(!(ENABLE_FLAG=true))", enabled( true, false, true ) );
        assertEquals( "(objectclass=*)", enabled( true, false, false ) );
    }

    @Test
    public void enableAndLockoutTermsMoveWithTheOperatorThatJoinsThem() {
        // enabled, not locked out, named Smith or Jones: the two flags stay joined by AND
        SearchFilterHandlerImpl handler = new SearchFilterHandlerImpl( Filter.and( Filter.equal( "ENABLE_FLAG", true ),
            Filter.or( Filter.equal( "lastName", "Smith" ), Filter.equal( "lastName", "Jones" ) ), Filter.equal( "LOCKOUT_FLAG", false ) ), Filter.empty() );
        handler.reassembleSearchFilters( false, false );
        // The two flags move into the system filter, joined by AND and appended to the empty
        // system filter; the lastName terms are left out.
        assertEquals( Filter.and( Filter.empty(), Filter.and( Filter.equal( "ENABLE_FLAG", true ), Filter.equal( "LOCKOUT_FLAG", false ) ) ).toString(),
            handler.getSystemFilter().toString() );
        // disabled or locked out: the two flags stay joined by OR
        handler = new SearchFilterHandlerImpl( Filter.or( Filter.equal( "ENABLE_FLAG", false ), Filter.equal( "LOCKOUT_FLAG", true ) ), Filter.empty() );
        handler.reassembleSearchFilters( false, false );
        assertEquals( Filter.and( Filter.empty(), Filter.or( Filter.equal( "ENABLE_FLAG", false ), Filter.equal( "LOCKOUT_FLAG", true ) ) ).toString(),
            handler.getSystemFilter().toString() );
    }

    private static String enabled( boolean value, boolean isAD, boolean isNative ) {
        return new FilterLDAP( Filter.equal( "ENABLE_FLAG", value ), null, LDAP_ATTRS, isAD, isNative ).toString();
    }
}
