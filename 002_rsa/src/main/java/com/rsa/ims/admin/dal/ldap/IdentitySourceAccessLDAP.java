/*
 * Validates and queries an identity source's LDAP directory. Most methods follow the same pattern:
 * get a connection from the inherited getConnection or getUserConnection, take its DirContext, run
 * schema lookups or searches, and close the context in a finally block. Schema checks read
 * getSchema("") under the ClassDefinition/ and AttributeDefinition/ paths. For Active Directory
 * sources, checkPhysicalAttribute also searches the schemaNamingContext container for system
 * auxiliary classes. Naming failures become InvalidArgumentException, DataNotFoundException or
 * UnexpectedDataStoreException, some after an audit log entry. No state is kept between calls;
 * each call opens and closes its own context.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.PartialResultException;
import javax.naming.ReferralException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides data access functionality for the IdentitySource class on an LDAP data store.
 */
public class IdentitySourceAccessLDAP extends BaseAccessLDAP
{
    /**
     * Runs the principal and group search filters of the identity source once to check that they are valid.
     */
    public void checkFilters(final IdentitySource pIdentitySource) throws InvalidArgumentException
    {
        // When schema checking is off for the source, no directory call is made and the filters
        // are accepted unchecked.
        if (!pIdentitySource.isCheckSchema()) return;

        // A connection is opened only if at least one filter is set; a filter whose base DN is
        // empty is later skipped without any search.
        if (!StringUtils.isEmpty(pIdentitySource.getPrincipalFilter()) || !StringUtils.isEmpty(pIdentitySource.getGroupFilter()))
        {
            LdapConnection lConnection = getConnection(pIdentitySource, false);
            DirContext ldapContext = lConnection.getDirContext();

            // the context is closed here only if the principal check did not complete
            boolean exceptionThrown = true;
            // One SearchControls object serves both probes, and only the scope changes between
            // them. The count limit of 1 and the single requested attribute keep each search
            // small, because only whether the server rejects the filter matters here.
            SearchControls searchCtls = new SearchControls();
            searchCtls.setCountLimit(1);
            // getSearchLimit is treated as seconds and converted to the milliseconds JNDI expects;
            // for example a limit of 30 becomes 30000. A value of 0 means no time limit in JNDI.
            searchCtls.setTimeLimit(pIdentitySource.getSearchLimit() * 1000);
            searchCtls.setReturningAttributes(new String[] { "dn" });
            try
            {
                if (StringUtils.isNotEmpty(pIdentitySource.getPrincipalFilter()) && StringUtils.isNotEmpty(pIdentitySource.getPrincipalBaseDN()))
                {
                    searchCtls.setSearchScope(pIdentitySource.getPrincipalSearchScope());
                    // The returned enumeration is never iterated, so only exceptions raised by the
                    // search call itself are caught below.
                    ldapContext.search(pIdentitySource.getPrincipalBaseDN(), pIdentitySource.getPrincipalFilter(), searchCtls);
                }
                // Reached only when no exception occurred, so the finally block leaves the context
                // open for the group probe below.
                exceptionThrown = false;
            }
            catch (IllegalStateException lException)
            {
                // The filter and base DN are logged with the cause, but the error reported to the
                // caller names only the filter. IllegalStateException and NamingException are
                // handled identically.
                traceLog.log(Level.ERROR, "Principal filter check failed. Filter: " + pIdentitySource.getPrincipalFilter() + ", Principal Base DN: " + pIdentitySource.getPrincipalBaseDN(), lException);
                throw new InvalidArgumentException("Invalid identity source principal search filter: " + pIdentitySource.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER",
                        new String[] { pIdentitySource.getPrincipalFilter() });
            }
            catch (NamingException lException)
            {
                traceLog.log(Level.ERROR, "Principal filter check failed. Filter: " + pIdentitySource.getPrincipalFilter() + ", Principal Base DN: " + pIdentitySource.getPrincipalBaseDN(), lException);
                throw new InvalidArgumentException("Invalid identity source principal search filter: " + pIdentitySource.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER",
                        new String[] { pIdentitySource.getPrincipalFilter() });
            }
            finally
            {
                // On failure the context is closed here because the group block will not run; on
                // success, closing is left to that block's finally.
                if (exceptionThrown)
                {
                    closeContext(ldapContext);
                }
            }

            try
            {
                // Same probe for the group filter, reusing the still-open context and the controls
                // with the group scope set.
                if (StringUtils.isNotEmpty(pIdentitySource.getGroupFilter()) && StringUtils.isNotEmpty(pIdentitySource.getGroupBaseDN()))
                {
                    searchCtls.setSearchScope(pIdentitySource.getGroupSearchScope());
                    ldapContext.search(pIdentitySource.getGroupBaseDN(), pIdentitySource.getGroupFilter(), searchCtls);
                }
            }
            catch (IllegalStateException lException)
            {
                traceLog.log(Level.ERROR, "Group filter check failed. Filter: " + pIdentitySource.getGroupFilter() + ", Group Base DN: " + pIdentitySource.getGroupBaseDN(), lException);
                throw new InvalidArgumentException("Invalid identity source group search filter: " + pIdentitySource.getGroupFilter(), "INVALID_IDENTITY_SOURCE_FILTER", new String[] { pIdentitySource.getGroupFilter() });
            }
            catch (NamingException lException)
            {
                traceLog.log(Level.ERROR, "Group filter check failed. Filter: " + pIdentitySource.getGroupFilter() + ", Group Base DN: " + pIdentitySource.getGroupBaseDN(), lException);
                throw new InvalidArgumentException("Invalid identity source group search filter: " + pIdentitySource.getGroupFilter(), "INVALID_IDENTITY_SOURCE_FILTER",
                        new String[] { pIdentitySource.getGroupFilter() });
            }
            finally
            {
                // Once the group step is reached, the context is always closed here, whether or
                // not a group search actually ran.
                closeContext(ldapContext);
            }
        }
    }

    /**
     * Checks whether the attribute belongs to the principal or group object classes and is not binary.
     */
    public boolean checkPhysicalAttribute(final IdentitySource pIdentitySource, final String pObjectClassType, String pAttributeName) throws InvalidArgumentException, UnexpectedDataStoreException
    {
        // The result passes through three stages: found in a listed class; otherwise, for AD
        // sources, found through auxiliary classes; then turned back to false if the attribute has
        // one of the binary syntaxes.
        boolean result = false;
        StringTokenizer sTokenizer;
        LdapConnection lConnection;
        DirContext ldapContext;
        String objectClassList;

        //
        // determine which class (inetOrgPerson, groupOfUniqueNames, etc) we're talking about
        //
        if (pObjectClassType.equals("PRINCIPAL"))
        {
            // The object class setting is a comma-separated list of class names, split by the
            // tokenizer below.
            objectClassList = pIdentitySource.getPrincipalObjectclass();
        }
        else if (pObjectClassType.equals("GROUP"))
        {
            objectClassList = pIdentitySource.getGroupObjectclass();
        }
        else
        {
            // Only the exact, case-sensitive strings PRINCIPAL and GROUP are accepted, and
            // anything else fails before a connection is opened.
            throw new InvalidArgumentException("Unknown object class: " + pObjectClassType, "INVALID_CONDITION_UNSUPPORTED_TYPE", new String[] { pObjectClassType });
        }

        // StringTokenizer skips empty tokens but does not trim, so spaces around the commas stay
        // part of the class names that are looked up.
        sTokenizer = new StringTokenizer(objectClassList, ",");

        lConnection = getConnection(pIdentitySource, false);
        ldapContext = lConnection.getDirContext();

        //
        // Try to get the description of the attribute from the LDAP schema
        //
        try
        {
            // hasAttribute consumes sTokenizer. That is why the auxiliary class check below builds
            // a fresh tokenizer over the same list.
            result = hasAttribute(ldapContext, sTokenizer, pAttributeName);

            if (!result && pIdentitySource.isAD())
            {
                //
                // May be an auxiliary class, let's see if we can find a match
                //
                result = checkADSystemAuxiliaryClasses(ldapContext, new StringTokenizer(objectClassList, ","), pAttributeName);
            }

            if (result)
            {
                // A match is cancelled when isAttributeTypeByteArray recognises the attribute's
                // syntax, so binary-valued attributes never count as usable.
                result = !isAttributeTypeByteArray(ldapContext, pAttributeName);
            }

            return result;
        }
        catch (NamingException lException)
        {
            // The audit entry records the source name, the class type and the attribute before the
            // failure is wrapped for the caller.
            auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, lException, pIdentitySource.getName(), pObjectClassType, pAttributeName);
            throw new UnexpectedDataStoreException(lException);
        }
        finally
        {
            closeContext(ldapContext);
        }
    }

    /**
     * Checks whether any of the schema class definitions in the tokenizer lists the attribute as optional or required.
     */
    private boolean hasAttribute(DirContext pCtx, StringTokenizer pTokenizer, String pAttributeName) throws NamingException
    {
        String[] attrIndex =
                { "may", "must" }; // optional and required attribute lists of a class definition
        String className;
        Object three;
        Object two;
        Object one;

        // The schema root is fetched once and each class is looked up as ClassDefinition/<name>.
        // An unknown class name therefore throws NamingException to the caller rather than being
        // skipped.
        DirContext dirContext = pCtx.getSchema("");
        while (pTokenizer.hasMoreTokens())
        {
            className = pTokenizer.nextToken();
            Attributes classInfo = ((DirContext) dirContext.lookup("ClassDefinition/" + className)).getAttributes("");
            for (String idx : attrIndex)
            {
                // A class definition without a may or must list returns null here and is passed
                // over.
                one = classInfo.get(idx);
                if (one != null)
                {
                    two = ((Attribute) one).getAll();

                    while (((NamingEnumeration<?>) two).hasMore())
                    {
                        three = ((NamingEnumeration<?>) two).next();

                        // Names are compared ignoring case, so for example givenName in the schema
                        // matches a requested givenname.
                        if (((String) three).equalsIgnoreCase(pAttributeName))
                        {
                            // Returns on the first match and leaves the remaining tokens unread.
                            return true;
                        }
                    }
                }
            }
        }

        // False when no listed class names the attribute, including when the list yields no
        // tokens.
        return false;
    }

    /**
     * Checks in the schema of the identity source whether the attribute may hold several values.
     */
    public boolean isAttributeMultiValued(final IdentitySource pIdentitySource, final String pAttributeName) throws UnexpectedDataStoreException, DataNotFoundException
    {
        boolean result = false;
        // The work is done by the private overload of the same name; this method only opens and
        // closes the context and converts its failures.
        LdapConnection lConnection = getConnection(pIdentitySource, false);
        DirContext ldapContext = lConnection.getDirContext();

        try
        {
            result = isAttributeMultiValued(ldapContext, pAttributeName);
            return result;
        }
        catch (NameNotFoundException lNfe)
        {
            // An attribute with no AttributeDefinition entry makes the schema lookup throw
            // NameNotFoundException, which is reported as an invalid attribute mapping naming the
            // attribute.
            throw new DataNotFoundException("Attribute not found in schema.", "COREMGT_INVALID_ATTRIBUTE_MAPPING", pAttributeName);
        }
        catch (NamingException lException)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, lException, pIdentitySource.getName(), pAttributeName);
            throw new UnexpectedDataStoreException(lException);
        }
        finally
        {
            closeContext(ldapContext);
        }
    }

    /**
     * Reads the SINGLE-VALUE flag of the attribute definition in the schema.
     */
    private boolean isAttributeMultiValued(DirContext pCtx, String pAttributeName) throws NamingException
    {
        DirContext schema = pCtx.getSchema("");

        // The attribute name goes straight into the schema path; for example, cn is read from
        // AttributeDefinition/cn.
        Attributes attrInfo = ((DirContext) schema.lookup("AttributeDefinition/" + pAttributeName)).getAttributes("");
        if (attrInfo != null)
        {
            for (NamingEnumeration<? extends Attribute> ne = attrInfo.getAll(); ne.hasMore();)
            {
                Attribute attr = ne.next();
                // The SINGLE-VALUE entry is matched ignoring case. A first value of "true" (any
                // case) yields false, and any other value yields true.
                if (attr.getID().equalsIgnoreCase("SINGLE-VALUE"))
                {
                    String singleValuedAttr = (String) attr.get();
                    if (singleValuedAttr.equalsIgnoreCase("true"))
                    {
                        return false;
                    }
                    return true;
                }
            }
        }

        // this cannot be determined from the schema - assume multi valued.
        return true;
    }

    /**
     * Reads the SYNTAX entry of the attribute definition and returns true only for the three
     * syntaxes marked below. Any other syntax, or a definition with no SYNTAX entry, gives false,
     * while a missing definition throws NamingException to the caller.
     */
    private boolean isAttributeTypeByteArray(DirContext pCtx, String pAttributeName) throws NamingException
    {
        Attributes attrInfo = ((DirContext) pCtx.getSchema("").lookup("AttributeDefinition/" + pAttributeName)).getAttributes("");
        if (attrInfo != null)
        {
            for (NamingEnumeration<? extends Attribute> ne = attrInfo.getAll(); ne.hasMore();)
            {
                Attribute attr = ne.next();
                if (attr.getID().equalsIgnoreCase("SYNTAX"))
                {
                    // Only the first SYNTAX value is read, and it is compared by exact string
                    // equality.
                    String syntaxAttr = (String) attr.get();

                    if (syntaxAttr.equals("1.3.6.1.4.1.1466.115.121.1.5"))
                        return true; // Binary
                    if (syntaxAttr.equals("1.3.6.1.4.1.1466.115.121.1.23"))
                        return true; // Fax
                    if (syntaxAttr.equals("1.3.6.1.4.1.1466.115.121.1.28"))
                        return true; // JPEG

                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Reads schemaNamingContext from the root entry: an object-scope search on the empty name with
     * an any-class filter returns only that entry. If the search yields nothing, the empty string
     * is returned.
     */
    private String getADSchemaDN(DirContext pCtx) throws NamingException
    {
        String result = "";
        String filter = "(objectClass=*)";
        SearchControls ctls = new SearchControls();
        ctls.setSearchScope(SearchControls.OBJECT_SCOPE);
        // The empty result string doubles as the search base, which addresses the root entry.
        NamingEnumeration<?> answer = pCtx.search(result, filter, ctls);
        if (answer.hasMore())
        {
            SearchResult sr = (SearchResult) answer.next();
            result = (String) sr.getAttributes().get("schemaNamingContext").get();
        }
        return result;
    }

    /**
     * Checks whether the attribute is contained in one of the system auxiliary classes of the given
     * Active Directory classes.
     *
     * @param pCtx the directory context
     * @param pTokenizer the object class names
     * @param pAttributeName the attribute to look for
     * @return true if an auxiliary class may or must contain the attribute
     */
    private boolean checkADSystemAuxiliaryClasses(DirContext pCtx, StringTokenizer pTokenizer, String pAttributeName) throws NamingException
    {
        /*
         * get the adsi schema naming context.
         */
        String adSchemaDN = getADSchemaDN(pCtx);

        String className;

        while (pTokenizer.hasMoreTokens())
        {
            className = pTokenizer.nextToken();

            Attributes classInfo = null;
            // Each class is first read directly as cn=<name> under the schema DN. If that read
            // fails, a search for an entry whose LDAPDisplayName equals the name is tried, and the
            // class is skipped when the search finds nothing.
            try
            {
                classInfo = pCtx.getAttributes("cn=" + className + "," + adSchemaDN);
            }
            catch (NamingException N)
            {
                // The attribute-matching form of search examines the entries directly under the
                // schema DN and keeps the first hit.
                NamingEnumeration<SearchResult> lResults = pCtx.search(adSchemaDN, new BasicAttributes("LDAPDisplayName", className));
                if (lResults.hasMore())
                {
                    SearchResult SResult = (SearchResult) lResults.next();
                    classInfo = SResult.getAttributes();
                }
                else
                    continue;
            }
            // Classes without systemAuxiliaryClass contribute nothing and are skipped. Only direct
            // auxiliary classes are examined, not their own auxiliary classes.
            Attribute attr = classInfo.get("systemAuxiliaryClass");
            if (null == attr)
                continue;

            NamingEnumeration<?> ne = attr.getAll();

            // Only the system lists of each auxiliary class are requested and compared.
            String[] lAttributesToReturn =
                    { "systemMayContain", "systemMustContain" };

            while (ne.hasMore())
            {
                String auxClassName = (String) ne.nextElement();
                // Each auxiliary class is located by display name. Only its first hit is
                // inspected, and an auxiliary class with no hit is passed over.
                NamingEnumeration<SearchResult> lResults = pCtx.search(adSchemaDN, new BasicAttributes("LDAPDisplayName", auxClassName), lAttributesToReturn);
                SearchResult lSearchResult = null;
                if (lResults.hasMore())
                {
                    lSearchResult = (SearchResult) lResults.next();
                    classInfo = lSearchResult.getAttributes();
                    for (int k = 0; k < lAttributesToReturn.length; k++)
                    {
                        attr = classInfo.get(lAttributesToReturn[k]);
                        if (null != attr)
                        {
                            NamingEnumeration<?> lNe = attr.getAll();
                            while (lNe.hasMore())
                            {
                                Object o = lNe.next();
                                // Compared ignoring case, as in hasAttribute; the first match ends
                                // the whole scan.
                                if (((String) o).equalsIgnoreCase(pAttributeName))
                                    return true;
                            }
                        }
                    }
                }
            }
        }
        // False once every listed class and each of its direct auxiliary classes have been checked
        // without a match.
        return false;
    }

    /**
     * Finds the identity source that holds the entry whose DN is the GUID's id. Candidates are
     * LDAP, non-internal sources with a security domain, tried in array order. A source matches
     * when the DN lies under its principal or group base DN and the entry can be read there, and
     * the first match is returned. Unreachable sources are audited as warnings and skipped; other
     * naming errors abort the search; and no match ends in an audit entry and
     * DataNotFoundException.
     */
    public IdentitySource getIdentitySourceWithDN(IdentitySource[] pIdentitySources, GUID pGUID) throws DataNotFoundException, UnexpectedDataStoreException
    {
        IdentitySource [] lIdentitySources = pIdentitySources;
        for (int i = 0; i < lIdentitySources.length; i++)
        {
            if (!lIdentitySources[i].isLDAP() || lIdentitySources[i].isInternal() || (lIdentitySources[i].getSecurityDomainGuid() == null))
            {
                continue;
            }

            LdapConnection lConnection = null;
            try
            {
                lConnection = getConnection(lIdentitySources[i], false);
            }
            catch (ConnectionException lException)
            {
                auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, "Cannot connect to identity source.", lIdentitySources[i].getName());
                continue;
            }

            DirContext lContext = lConnection.getDirContext(); 
            NameParser lNameParser;
            try
            {
                lNameParser = lContext.getNameParser("");
                // JNDI parsed names store DN components from the right, so startsWith tests
                // whether the entry lies under a base DN. For example, uid=a,ou=People,dc=x starts
                // with ou=People,dc=x.
                Name lGuid = lNameParser.parse(pGUID.getId());
                // An empty base DN parses to an empty name, which every DN starts with.
                if (lGuid.startsWith(lNameParser.parse(lIdentitySources[i].getPrincipalBaseDN())) || lGuid.startsWith(lNameParser.parse(lIdentitySources[i].getGroupBaseDN())))
                {

                    /* getAttributes() checks that the entry exists on this identity source. */
                    try
                    {
                        lContext.getAttributes(lGuid);
                    }
                    catch (NameNotFoundException | PartialResultException e)
                    {
                        // A missing entry or a partial result moves on to the next source; the
                        // finally block still closes this context before the loop continues.
                        continue;
                    }
                    return lIdentitySources[i];
                }
            }
            catch (NamingException lException)
            {
                // Any other naming error, such as an unparsable DN or base DN, stops the whole
                // search instead of trying the remaining sources.
                throw new UnexpectedDataStoreException(lException);
            }
            finally
            {
                closeContext(lContext);
            }
        }
        auditLog.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, "DN didn't match any identity source that is reachable in system.", pGUID.toString());
        throw new DataNotFoundException("DN didn't match any identity source that is reachable in system.", "DATA_NOT_FOUND_1", pGUID.toString());
    }

    /**
     * @param pIdentitySource describes the location where searching will occur
     * @param pDN is a dn to be looked-up
     * @return true if a dn is exists on identity source. false otherwise.
     */
    public boolean lookupDN(IdentitySource pIdentitySource, String pDN) throws InvalidArgumentException, UnexpectedDataStoreException
    {
        return lookupDN(pIdentitySource, pDN, false);
    }

    /**
     * @param pIdentitySource describes the location where searching will occur
     * @param pDN is a dn to be looked-up
     * @param pUseUserCredentials passed on when obtaining the connection
     * @return true if a dn is exists on identity source. false otherwise.
     */
    public boolean lookupDN(IdentitySource pIdentitySource, String pDN, boolean pUseUserCredentials)
            throws InvalidArgumentException, UnexpectedDataStoreException
    {
        LdapConnection lConnection = getConnection(pIdentitySource, false, pUseUserCredentials);

        DirContext lContext = lConnection.getDirContext();
        try
        {
            // lookup checks both the DN syntax and whether the entry exists; the returned object
            // is discarded.
            lContext.lookup(pDN);
        }
        catch (InvalidNameException error)
        {
            throw new InvalidArgumentException("the specified DN syntax is invalid", "IDENTITY_SOURCE_DN_INVALID");
        }
        catch (NamingException lException)
        {
            // Missing entries, partial results and referrals all mean the DN does not exist on
            // this source, rather than an error.
            if (lException instanceof NameNotFoundException ||
                    lException instanceof PartialResultException ||
                    lException instanceof ReferralException)
                return false;

            throw new UnexpectedDataStoreException(lException);
        }
        finally
        {
            closeContext(lContext);
        }

        // Reached only when lookup returned without an exception.
        return true;
    }

    /**
     * Returns the provider URL from the environment of a user connection's context, or null when
     * the environment or that entry is absent.
     */
    public String getURL(IdentitySource pIds) throws UnexpectedDataStoreException
    {
        LdapConnection lUserCxn = getUserConnection(pIds, false);
        DirContext lCtx = lUserCxn.getDirContext();

        Hashtable<?, ?> lHash;
        try
        {
            lHash = lCtx.getEnvironment();
        }
        catch (NamingException lEx)
        {
            // The NamingException is not attached as a cause; only the source name is kept in the
            // message.
            throw new UnexpectedDataStoreException("Caught NamingException on retrieve URL for identity source " + pIds.getName());
        }
        finally
        {
            closeContext(lCtx);
        }

        // The table is read after the finally block has closed the context.
        String url = lHash == null ? null : (String) lHash.get(Context.PROVIDER_URL);
        return url;
    }

    /**
     * Reads the external identifier attribute of the entry with the given DN.
     */
    public String getExternalIdentifierForDN(final IdentitySource pIdentitySource, final String pDN)
            throws DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException
    {
        LdapConnection lConnection = getConnection(pIdentitySource, false);
        DirContext lContext = lConnection.getDirContext();

        try
        {
            // The attribute read is the principal mapping's external identifier attribute
            // configured on the source.
            String lExternalIdentifierAttr = pIdentitySource.getPrincipalMapExuid();

            // Need to set as a 'binary' while we run this query.
            String currentBinaryCnxOption =
                    (String) lContext.getEnvironment().get("java.naming.ldap.attributes.binary");

            // Adding the attribute to the space-separated binary attribute list makes JNDI return
            // its values as byte[] instead of strings. The change is applied to this context
            // before the search.
            String binaryToSet = constructBinaryAttrSetting(lExternalIdentifierAttr, currentBinaryCnxOption);
            lContext.addToEnvironment("java.naming.ldap.attributes.binary", binaryToSet);

            NamingEnumeration<?> idSearch = null;

            String[] attrNames =
                { "cn", lExternalIdentifierAttr };
            String searchFilter = "(objectclass=*)";

            SearchControls lControls = new SearchControls();

            lControls.setSearchScope(SearchControls.OBJECT_SCOPE);
            lControls.setReturningAttributes(attrNames);

            // Wrapping the DN as a single CompositeName component keeps characters such as / in
            // the DN from being read as composite name separators.
            CompositeName lCompName = new CompositeName();
            lCompName.add(pDN);
            // Object scope with an any-class filter reads only the entry itself and returns cn and
            // the identifier attribute.
            idSearch = lContext.search(lCompName, searchFilter, lControls);

            // There should only be one result.

            while (idSearch.hasMoreElements())
            {
                Object idatObject = idSearch.next();
                // Entries without the identifier attribute, or whose first value is null, are
                // passed over; only the first value of the attribute is used.
                Attribute idatAttribute = ((SearchResult) idatObject).getAttributes().get(lExternalIdentifierAttr);

                if (idatAttribute != null)
                {
                    Object idatValue = idatAttribute.get();

                    if (idatValue != null)
                    {
                        // idatValue is a string UUID or a binary guid

                        if (idatValue instanceof String)
                        {
                            // A string value is first converted to bytes in the platform default
                            // charset. A byte[] value, expected once the binary setting applies,
                            // goes to guid2String unchanged.
                            return (guid2String(((String) idatValue).getBytes()));
                        }
                        else
                        {
                            return (guid2String((byte[]) idatValue));
                        }
                    }
                }
            }

            // We go here, if no value could be retrieved.

            return (null);
        }

        catch (NamingException nex)
        {
            // Any naming error, including one for a DN that does not exist, is wrapped as
            // UnexpectedDataStoreException.
            throw new UnexpectedDataStoreException(nex);
        }

        finally
        {
            closeContext(lContext);
        }
    }

    /**
     * Adds the attribute to the setting of attributes that LDAP returns as binary, unless it is already there.
     * 
     * @param pAttr is the name of the attribute to add
     * @param pCurrentBinarySetting is the current setting for binary attributes
     * @return the new setting
     */
    protected static String constructBinaryAttrSetting(String pAttr, String pCurrentBinarySetting)
    {
        // An empty or null current setting returns pAttr alone, even when pAttr is itself empty.
        if (StringUtils.isEmpty(pCurrentBinarySetting))
            return pAttr;
        if (StringUtils.isEmpty(pAttr))
            return pCurrentBinarySetting;
        // The presence test is a case-insensitive substring match. For example, current
        // "objectGUID" with pAttr "GUID" is returned unchanged, while current "objectSid" with
        // "objectGUID" gives "objectSid objectGUID".
        if (!pCurrentBinarySetting.toLowerCase().contains(pAttr.toLowerCase()))
            return pCurrentBinarySetting + " " + pAttr;
        return pCurrentBinarySetting;
    }

    /**
     * Validates the object classes specified in an identity source
     */
    public void validateObjectClasses(final IdentitySource pIdentitySource) throws InvalidArgumentException, UnexpectedDataStoreException
    {
        // Skipped entirely when schema checking is off for the source.
        if (!pIdentitySource.isCheckSchema()) return;

        // Both class lists must be non-empty before any connection is opened.
        if (StringUtils.isEmpty(pIdentitySource.getPrincipalObjectclass()))
        {
            throw new InvalidArgumentException("No principal object classes have been specified", "PRINCIPAL_OBJECT_CLASS_REQUIRED");
        }

        if (StringUtils.isEmpty(pIdentitySource.getGroupObjectclass()))
        {
            throw new InvalidArgumentException("No group object classes have been specified", "GROUP_OBJECT_CLASS_REQUIRED");
        }

        String lClassName = null;
        StringTokenizer lClassesTokenizer = new StringTokenizer(pIdentitySource.getPrincipalObjectclass(), ",");

        LdapConnection lConnection = getConnection(pIdentitySource, false);
        DirContext lContext = lConnection.getDirContext();
        try
        {

            DirContext lSchema = null;
            try
            {
                // Failing to read the schema is audited as an unexpected store error, whereas a
                // class missing from the schema below is reported as invalid input.
                lSchema = lContext.getSchema("");
            }
            catch (NamingException lException)
            {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL, ReasonKey.UNEXPECTED_LDAP_EXCEPTION, lException);
                throw new UnexpectedDataStoreException("Unexpected exception while retrieving directory schema", lException);
            }

            while (lClassesTokenizer.hasMoreTokens())
            {
                try
                {
                    // nextToken sits inside the try so that lClassName names the class whose
                    // lookup failed; the first invalid class stops validation.
                    lClassName = lClassesTokenizer.nextToken();
                    lSchema.lookup("ClassDefinition/" + lClassName);
                }
                catch (NamingException lException)
                {
                    throw new InvalidArgumentException("The principal object class " + lClassName + " is invalid", "PRINCIPAL_OBJECT_CLASS_INVALID");
                }
            }

            // All principal classes are checked before any group class, with a fresh tokenizer
            // over the group list.
            lClassesTokenizer = new StringTokenizer(pIdentitySource.getGroupObjectclass(), ",");
            while (lClassesTokenizer.hasMoreTokens())
            {
                try
                {
                    lClassName = lClassesTokenizer.nextToken();
                    lSchema.lookup("ClassDefinition/" + lClassName);
                }
                catch (NamingException lException)
                {
                    throw new InvalidArgumentException("The group object class " + lClassName + " is invalid", "GROUP_OBJECT_CLASS_INVALID");
                }
            }
        }
        finally
        {
            closeContext(lContext);
        }
    }
}
