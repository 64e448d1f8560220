package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.ConnectionException;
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
 * Identity Source access layer for LDAP.  Provides methods for interacting with
 * identity sources over LDAP.
 */
public class IdentitySourceAccessLDAP extends BaseAccessLDAP {
    /**
     * Separates the entries of the object class lists configured on an identity source.
     */
    private static final String DELIMITER = ",";

    /**
     * This method checks the LDAP filters on the identity source.
     */
    public void checkFilters(IdentitySource is) throws InvalidArgumentException {

        // check whether the Perform Schema Check box is checked before running this method.
        if (!is.isCheckSchema()) {
            // With schema checking off, neither filter is validated and no connection is opened.
            return; // no big deal, return.
        }

        // no filters have been passed in
        if (StringUtils.isEmpty(is.getPrincipalFilter()) && StringUtils.isEmpty(is.getGroupFilter())) {
            // Returning before getConnection means a source with no filters never needs to be
            // reachable.
            return;
        }

        // get a connection to the sytem.
        LdapConnection ldapConn = this.getConnection(is, false);
        // One context serves both the principal and the group check. It must be closed exactly
        // once on every path, and the two finally blocks share that job.
        DirContext ctx = ldapConn.getDirContext();

        // Should we clean up and close the ctx before throwing the InvalidArgumentException?
        boolean cleanup = true;

        // search controls will only return the first result.
        SearchControls sc = new SearchControls();
        // One match is enough to prove the filter parses and the base DN resolves, so the count
        // limit keeps the check cheap.
        sc.setCountLimit(1);
        // The search limit is held in seconds while SearchControls takes milliseconds, so a limit
        // of 30 becomes 30000.
        sc.setTimeLimit(is.getSearchLimit() * 1000);
        // Asking only for "dn" keeps the server from sending entry attributes that are never read.
        sc.setReturningAttributes(new String[] {"dn"});

        try {
            // check the principal filter.
            if (StringUtils.isNotEmpty(is.getPrincipalFilter()) && StringUtils.isNotEmpty(is.getPrincipalBaseDN())) {
                // The principal check runs only when both the filter and its base DN are set; a
                // filter with no base DN is skipped, not rejected.
                sc.setSearchScope(is.getPrincipalSearchScope());
                // Adding the DN as one component of a CompositeName stops JNDI from splitting it
                // on "/" characters, so the whole string reaches the LDAP provider as a single
                // name.
                Name compName = new CompositeName().add(is.getPrincipalBaseDN());
                // The returned enumeration is never read; only an exception from the call itself
                // marks the filter as invalid.
                ctx.search(compName, is.getPrincipalFilter(), sc);
            }
            // Reached only on success, so the context stays open for the group check; on any
            // failure the finally block closes it before the exception leaves.
            cleanup = false;
        } catch (IllegalStateException e) {
            // A filter syntax error and an unreachable base DN both end up as the same
            // invalid-filter error, and the log keeps the base DN so the two can be told apart.
            TRACE_LOG.log(Level.ERROR, "Principal filter check failed. Filter: " + is.getPrincipalFilter()
                    + ", Principal Base DN: " + is.getPrincipalBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source principal search filter: "
                    + is.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER", new Object[] {is
                    .getPrincipalFilter()});
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR, "Principal filter check failed. Filter: " + is.getPrincipalFilter()
                    + ", Principal Base DN: " + is.getPrincipalBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source principal search filter: "
                    + is.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER", new Object[] {is
                    .getPrincipalFilter()});
        } finally {
            // The context is closed here only on failure, because the group search below still
            // needs it.
            if (cleanup) {
                this.getAccessUtils().closeContext(ctx);
            }
        }

        // The shared SearchControls keeps its count, time and returned-attribute settings; only
        // the scope is reset for groups.
        try {
            // check the group filter.
            if (StringUtils.isNotEmpty(is.getGroupFilter()) && StringUtils.isNotEmpty(is.getGroupBaseDN())) {
                sc.setSearchScope(is.getGroupSearchScope());
                Name compName = new CompositeName().add(is.getGroupBaseDN());
                // As with the principal search, the results are discarded and only a thrown
                // exception counts.
                ctx.search(compName, is.getGroupFilter(), sc);
            }
        } catch (IllegalStateException e) {
            TRACE_LOG.log(Level.ERROR, "Group filter check failed. Filter: " + is.getGroupFilter()
                    + ", Group Base DN: " + is.getGroupBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source group search filter: " + is.getGroupFilter(),
                    "INVALID_IDENTITY_SOURCE_FILTER", new Object[] {is.getGroupFilter()});
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR, "Group filter check failed. Filter: " + is.getGroupFilter()
                    + ", Group Base DN: " + is.getGroupBaseDN(), e);
            // also can indicate that your filter is wrong not only your baseDN
            throw new InvalidArgumentException("Invalid identity source group search filter: " + is.getGroupFilter(),
                    "INVALID_IDENTITY_SOURCE_FILTER", new Object[] {is.getGroupFilter()});
        } finally {
            // This close always runs, so the context opened above is released on every path
            // through the method.
            this.getAccessUtils().closeContext(ctx);
        }
    }

    /**
     * this method is to check whether an attribute is valid for principal or group.
     * 
     * @param identitySource
     * @param resourceType
     * @param attributeName
     * @return
     * @throws InvalidArgumentException
     * @throws UnexpectedDataStoreException
     */
    public boolean checkPhysicalAttribute(IdentitySource identitySource, String resourceType, String attributeName)
            throws InvalidArgumentException, UnexpectedDataStoreException {
        
        // valid ends up true only if the attribute is found in a class and is not binary.
        boolean valid = false;
        String objClass = null;
        
        // Only "PRINCIPAL" and "GROUP" are accepted, and the match is case-sensitive; a null
        // resourceType throws NullPointerException.
        if (resourceType.equals("PRINCIPAL")) {
            objClass = identitySource.getPrincipalObjectclass();
        } else if (resourceType.equals("GROUP")) {
            objClass = identitySource.getGroupObjectclass();
        } else {
            throw new InvalidArgumentException("Unknown object class: " + resourceType,
                    "INVALID_CONDITION_UNSUPPORTED_TYPE", new Object[] {resourceType});

        }

        // The object class setting is a comma-separated list, e.g. "person,inetOrgPerson" gives
        // two tokens.
        StringTokenizer st = new StringTokenizer(objClass, DELIMITER);

        // get a connection to read the schema of the identity source
        LdapConnection ldapConn = this.getConnection(identitySource, false);
        // The connection is opened only after resourceType is accepted, so an unknown type fails
        // without contacting the server.
        DirContext ctx = ldapConn.getDirContext();

        try {
            // The tokenizer is used up by this call, so any later pass over the same classes needs
            // a new one.
            valid = this.hasAttribute(ctx, st, attributeName);

            // if the attribute is not in the object classes, check the AD system auxiliary classes
            if (!valid && identitySource.isAD()) {
                // A fresh tokenizer is needed because hasAttribute already consumed the first one.
                st = new StringTokenizer(objClass, DELIMITER);
                // The AD auxiliary-class path runs only for AD sources, and only after the direct
                // class check found nothing.
                valid = this.checkADSystemAuxiliaryClasses(ctx, identitySource, st, attributeName);
            }
            // attributes with byte array values are not allowed
            if (valid) {
                // A binary-syntax attribute is reported as not valid even when the schema lists
                // it.
                valid = !this.isAttributeTypeByteArray(ctx, attributeName);
            }
        } catch (NamingException ne) {
            // The audit arguments are the source name, resource type and attribute name, in that
            // order.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                    new String[] {identitySource.getName(), resourceType, attributeName});
            // Every schema failure, including an unknown object class name, becomes an
            // UnexpectedDataStoreException after the audit entry.
            throw new UnexpectedDataStoreException(ne);

        } finally {
            // Closing in finally covers the valid, invalid and exception paths alike.
            this.getAccessUtils().closeContext(ctx);
        }
        return valid;

    }

    /**
     * a common method to check Object classes schema.
     * 
     * @param ctx
     * @param st StringTokenizer
     * @param attributeName attribute
     * @return boolean
     * @throws NamingException NamingException
     */
    private boolean hasAttribute(DirContext ctx, StringTokenizer st, String attributeName) throws NamingException {

        // An attribute allowed either as optional ("may") or required ("must") counts as belonging
        // to the class.
        String[] attrSchemas = {"may", "must"};

        // retrieve schema of the identity source.
        DirContext schema = ctx.getSchema("");

        // The first class that lists the attribute ends the search; the order of classes only
        // changes how many lookups are made.
        while (st.hasMoreTokens()) {
            // Tokens are used as given, with no trimming. A class name the schema does not define
            // makes lookup throw, which ends the whole check.
            String oc = st.nextToken();
            // lookup object class definition
            DirContext personSchema = (DirContext) schema.lookup("ClassDefinition/" + oc);
            // retrieve the definition of the object class
            Attributes personAttrs = personSchema.getAttributes("");

            // go through all different attribute types in object class schema
            for (String attr : attrSchemas) {
                // Only the "may" and "must" lists of each named class are read. Superclasses are
                // not followed, so an inherited attribute is found only if its class is also
                // configured.
                Attribute attrValue = personAttrs.get(attr);
                if (attrValue != null) {
                    NamingEnumeration<?> attrValues = attrValue.getAll();
                    while (attrValues.hasMoreElements()) {
                        String value = (String) attrValues.next();
                        // Attribute names are compared without regard to case.
                        if (value.equalsIgnoreCase(attributeName)) {
                            return true;
                        }
                    } // end while(attrValues.hasMoreElements())
                } // end if(attrValue != null)
            } // end for(String attr : attrSchemas)
        } // end while(st.hasMoreTokens())
        return false;
    }

    /**
     * chechk whether an attribute in identity source is multi-valued or not.
     * 
     * @param identitySource the identity source
     * @param attributeName the name of attribute to check
     * @return true if the attribute store multi-valued attribute otherwise false
     * @throws DataNotFoundException if the attribute could not be found in the schema
     * @throws UnexpectedDataStoreException for other LDAP exceptions.
     */
    public boolean isAttributeMultiValued(IdentitySource identitySource, String attributeName)
            throws UnexpectedDataStoreException, DataNotFoundException {
        LdapConnection ldapConn = this.getConnection(identitySource, false);
        DirContext ctx = ldapConn.getDirContext();
        // An attribute definition with no SINGLE-VALUE entry is treated as multi-valued.
        boolean multiValued = true;
        // NameNotFoundException is a NamingException, so its catch has to stay ahead of the
        // general one; Java rejects the reverse order as unreachable.
        try {
            multiValued = this.isAttributeMultiValued(ctx, attributeName);
        } catch (NameNotFoundException nfe) {
            // A missing attribute definition is reported as not-found rather than as a data store
            // failure, so callers can show it as a mapping error.
            throw new DataNotFoundException("Attribute not found in schema.", "COREMGT_INVALID_ATTRIBUTE_MAPPING",
                    new Object[] {attributeName});
        } catch (NamingException ne) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String[] {identitySource.getName(), attributeName});
            // Any other naming failure is audited with the source and attribute names before being
            // rethrown.
            throw new UnexpectedDataStoreException(ne);
        } finally {
            this.getAccessUtils().closeContext(ctx);
        }
        return multiValued;
    }

    /**
     * check whether an attribute is single-valued or multi-valued.
     * 
     * @param ctx DirContext
     * @param attributeName the attribute to check
     * @return True if the attribute store multi-valued attribute
     * @throws NamingException if an exception occurs for ldap operations.
     */
    private boolean isAttributeMultiValued(DirContext ctx, String attributeName) throws NamingException {
        // retrieve schema of the identity source.
        DirContext schema = ctx.getSchema("");

        // lookup attribute definition
        DirContext attrDef = (DirContext) schema.lookup("AttributeDefinition/" + attributeName);
        // retrieve the definition of the attribute
        Attributes attrDefs = attrDef.getAttributes("");

        if (null != attrDefs) {
            NamingEnumeration<? extends Attribute> attrDefsNe = attrDefs.getAll();
            while (attrDefsNe.hasMoreElements()) {
                Attribute attr = attrDefsNe.next();
                // Only the first SINGLE-VALUE entry is read; any value other than "true" means
                // multi-valued.
                if (attr.getID().equalsIgnoreCase("SINGLE-VALUE")) {
                    // attr.get() reads only the first value of SINGLE-VALUE, which is compared
                    // without regard to case.
                    if (((String) attr.get()).equalsIgnoreCase("true")) {
                        return false;
                    } else {
                        return true;
                    }
                }
            }
        }
        // This is also the result when the schema returns no attributes for the definition.
        return true;
    }

    /**
     * check whether the attribute is the byte array
     * 
     * @param ctx DirContext
     * @param attributeName attribute name
     * @return true if the value of the attribute is in byte array
     * @throws NamingException fail to read value
     */
    private boolean isAttributeTypeByteArray(DirContext ctx, String attributeName) throws NamingException {
        String syntax = null;
        String value = null;
        // retrieve schema of the identity source.
        DirContext schema = ctx.getSchema("");

        // lookup attribute definition
        DirContext attrDef = (DirContext) schema.lookup("AttributeDefinition/" + attributeName);
        // retrieve the definition of the attribute
        Attributes attrDefs = attrDef.getAttributes("");

        if (null != attrDefs) {
            NamingEnumeration<? extends Attribute> attrDefsNe = attrDefs.getAll();
            while (attrDefsNe.hasMoreElements()) {
                Attribute attr = attrDefsNe.next();
                // Only the first SYNTAX entry decides; an attribute with no syntax entry is
                // treated as not binary.
                if (attr.getID().equalsIgnoreCase("SYNTAX")) {
                    // attr.get() returns only the first SYNTAX value.
                    value = (String) attr.get();
                    // "1.3.6.1.4.1.1466.115.121.1.5"(Binary), "1.3.6.1.4.1.1466.115.121.1.23"(Fax)
                    // and "1.3.6.1.4.1.1466.115.121.1.28"(JPEG) are treated as byte arrays.
                    syntax = value;
                    // The comparison is exact, so a syntax value with a length suffix or extra
                    // spaces will not match.
                    if (syntax.equals("1.3.6.1.4.1.1466.115.121.1.5")
                            || syntax.equals("1.3.6.1.4.1.1466.115.121.1.23")
                            || syntax.equals("1.3.6.1.4.1.1466.115.121.1.28")) {
                        return true;
                    } else {
                        // Any other syntax ends the scan at once, so later entries are not
                        // examined.
                        return false;
                    }
                }
            }
        }

        // This is also reached when the definition has no SYNTAX entry.
        return false;
    }

    /**
     * get schema naming context
     * 
     * @param ctx
     * @param is
     * @return String
     * @throws NamingException NamingException
     */
    private String getADSchemaDN(DirContext ctx, IdentitySource is) throws NamingException {
        // An empty base with object scope reads the server's root entry, where schemaNamingContext
        // is published.
        String base = "";
        String filter = "(objectClass=*)";

        SearchControls sc = new SearchControls();
        // The seconds-to-milliseconds product is an int, so a limit above 2147483 seconds would
        // overflow.
        sc.setTimeLimit(is.getSearchLimit() * 1000);
        sc.setSearchScope(SearchControls.OBJECT_SCOPE);
        // Object scope on the empty base returns at most the root entry itself.
        NamingEnumeration<SearchResult> answer = ctx.search(base, filter, sc);
        if (answer.hasMoreElements()) {
            SearchResult sr = answer.next();
            Attributes attributes = sr.getAttributes();
            Attribute schemaAttrib = attributes.get("schemaNamingContext");
            // Only the first value of schemaNamingContext is returned.
            return (String) schemaAttrib.get();
        }
        // With no root entry found, the empty base is returned and later schema lookups run from
        // the root.
        return base;
    }

    /**
     * check whether the attribute is in AD system auxiliary class
     * 
     * @param ctx DirContext
     * @param is IdentitySource
     * @param st StringTokenizer
     * @param attributeName String
     * @return boolean
     * @throws NamingException NamingException
     */
    private boolean checkADSystemAuxiliaryClasses(DirContext ctx, IdentitySource is, StringTokenizer st,
            String attributeName) throws NamingException {
        // retrieve the schema naming context of AD identity source.
        String schemaDN = getADSchemaDN(ctx, is);
        // Each configured object class is looked up first by its cn under the schema DN, and only
        // if that fails by its display name.
        while (st.hasMoreTokens()) {
            // The configured class name becomes the cn of a schema entry: class "user" under
            // schema DN "cn=schema,dc=ex" is read as "cn=user,cn=schema,dc=ex". Any
            // NamingException here falls through to the display-name search.
            String oc = st.nextToken();
            Attributes schemaAttr = null;
            try {
                // 1st level lookup schema DN
                schemaAttr = ctx.getAttributes("cn=" + oc + "," + schemaDN);
            } catch (NamingException ne) {
                // if not found in schemaDN, search schemaDN with LDAPDisplayName
                BasicAttributes basicAttrib = new BasicAttributes("LDAPDisplayName", oc);
                // This overload searches only the direct children of the schema DN for an exact
                // LDAPDisplayName match, and only the first hit is used.
                NamingEnumeration<SearchResult> se = ctx.search(schemaDN, basicAttrib);
                if (se.hasMoreElements()) {
                    SearchResult result = se.next();
                    schemaAttr = result.getAttributes();
                } else {
                    // A class that cannot be found either way is skipped, not treated as an error.
                    continue;
                }

            }
            // check the attribute system auxiliary class (systemAuxiliaryClass)
            Attribute aux = schemaAttr.get("systemAuxiliaryClass");
            // A class with no systemAuxiliaryClass value adds nothing. The auxiliary classes' own
            // auxiliary classes are not followed.
            if (null != aux) {
                NamingEnumeration<?> sysAuxAttribs = aux.getAll();
                // Only the system may- and must-contain lists of each auxiliary class are
                // requested and checked.
                String[] attributes = {"systemMayContain", "systemMustContain"};
                while (sysAuxAttribs.hasMoreElements()) {
                    String attribType = (String) sysAuxAttribs.nextElement();
                    BasicAttributes basicAttrib = new BasicAttributes("LDAPDisplayName", attribType);

                    // Only the two listed attributes come back, and again only direct children of
                    // the schema DN are searched.
                    NamingEnumeration<SearchResult> se = ctx.search(schemaDN, basicAttrib, attributes);
                    Attributes reqAttributes = null;
                    // An auxiliary class name with no schema entry is skipped; only the first
                    // matching entry is read.
                    if (se.hasMoreElements()) {
                        reqAttributes = se.next().getAttributes();
                        // checking each filtered required attribute value with the attribute name passed in
                        for (int i = 0; i < attributes.length; i++) {
                            Attribute auxAttrib = reqAttributes.get(attributes[i]);
                            if (null != auxAttrib) {
                                NamingEnumeration<?> reqValues = auxAttrib.getAll();

                                while (reqValues.hasMoreElements()) {
                                    String reqValue = (String) reqValues.next();
                                    // As in hasAttribute, names are compared without regard to
                                    // case.
                                    if (reqValue.equalsIgnoreCase(attributeName)) {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The result is false when no configured class resolves or when none of their system
        // auxiliary classes lists the attribute.
        return false;
    }

    /**
     * Takes an array of IdentitySource objects and a GUID object which has a DN in its ID. Walks through the LDAP,
     * non-internal identity sources that belong to a security domain and returns the first one whose principal or
     * group BaseDN is an ancestor of the DN and on which the DN exists.
     * 
     * @param identitySources an IdentitySource array to walk through
     * @param dn the GUID to use for matching to IdentitySource BaseDNs
     * @return returns a reference to the IdentitySource whose BaseDN is an ancestor of the GUID DN
     * @throws DataNotFoundException if no matching IdentitySource is found
     */
    public IdentitySource getIdentitySourceWithDN(IdentitySource[] identitySources, GUID dn)
            throws DataNotFoundException, UnexpectedDataStoreException {

        // cycle through the array of identity sources we have
        for (int i = 0; i < identitySources.length; i++) {
            // check to see if the identity source is LDAP and not internal
            if (identitySources[i].isLDAP() && !identitySources[i].isInternal()
                    && identitySources[i].getSecurityDomainGuid() != null) {
                // The first source that both covers the DN and holds the entry wins, so the order
                // of the array sets priority.
                IdentitySource is = checkISDN(identitySources[i], dn);
                // null covers a DN outside both base DNs, a missing entry and an unreachable
                // source. An UnexpectedDataStoreException from any one source ends the loop
                // instead.
                if (is != null) {
                    return is;
                }
            }
        }
        // The audit event and exception are raised only after every candidate source has been
        // tried.
        AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                ReasonKey.UNEXPECTED_LDAP_EXCEPTION,
                new String[] {"DN didn't match any identity source that is reachable in system.", dn.toString()});
        // Both lookup methods use the key "DATA_NOT_FOUND_1" with the DN string as its only
        // argument.
        throw new DataNotFoundException("DN didn't match any identity source that is reachable in system.",
                "DATA_NOT_FOUND_1", new Object[] {dn.toString()});
    }

    /**
     * <p>
     * Takes a GUID object which has a DN in its ID. Will return a reference to the IdentitySource object where this DN
     * belongs. Walks through all identity sources in system and attempts to match the DN against each Basedn suffix and
     * then will attempt to search the DN on the target identity source. If we found an entry in the target identity
     * source, we consider the DN belongs to that identity source. If the DN didn't match any Basedn suffix or the
     * lookup of DN on Basedn suffix didn't find an entry, a DataNotFoundException is thrown.
     * </p>
     * <p>
     * Identity sources that cannot be connected to are skipped and a warning is logged.
     * </p>
     * 
     * @param identitySources an IdentitySource array to walk through
     * @param dn the GUID to use for matching to IdentitySource BaseDNs
     * @return returns a reference to the IdentitySource where the GUID DN exists.
     * @throws DataNotFoundException if matching IdentitySource is not found in any identity source.
     */
    public IdentitySource fetchISWithDN(IdentitySource[] identitySources, GUID dn) throws DataNotFoundException,
            UnexpectedDataStoreException {

        // cycle through the array of identity sources we have
        for (int i = 0; i < identitySources.length; i++) {
            // check to see if the identity source is LDAP and not internal
            if (identitySources[i].isLDAP() && !identitySources[i].isInternal()) {
                // Unlike getIdentitySourceWithDN, sources with no security domain are tried as
                // well.
                IdentitySource is = checkISDN(identitySources[i], dn);
                // null has the same meaning as in getIdentitySourceWithDN, and the first source
                // that matches is returned.
                if (is != null) {
                    return is;
                }
            }
        }
        AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                ReasonKey.UNEXPECTED_LDAP_EXCEPTION, new String[] {"DN didn't match any identity sources in system.",
                        dn.toString()});
        throw new DataNotFoundException("DN didn't match any identity sources in system.", "DATA_NOT_FOUND_1",
                new Object[] {dn.toString()});
    }

    /**
     * Takes a GUID object which has a DN in its ID. Returns the given identity source if its principal or group
     * BaseDN is an ancestor of the DN and the DN exists on it; otherwise returns null.
     */
    private IdentitySource checkISDN(IdentitySource identitySource, GUID dn) throws UnexpectedDataStoreException {
        LdapConnection ldapConn;
        try {
            // Only ConnectionException is turned into a skip. Once a connection is made, its
            // context is closed by the finally block below.
            ldapConn = this.getConnection(identitySource, false);
        } catch (ConnectionException e) {
            // should not throw ConnectionException at this point. Just in case
            // we'll log it as warning.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.WARN,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] {"Cannot connect to identity source.",
                            identitySource.getName()});
            // A source that cannot be reached is skipped so the caller can go on to the next one.
            return null;
        }
        DirContext ctx = ldapConn.getDirContext();
        IdentitySource result;
        try {
            // The server's parser gives LDAP names indexed from the rightmost RDN, so startsWith
            // tests for a shared suffix. For example, "cn=a,ou=people,dc=x" starts with
            // "ou=people,dc=x", which makes that base DN an ancestor. An empty base DN parses to
            // an empty name, and every DN starts with an empty name.
            NameParser parser = ctx.getNameParser("");

            // The DN is parsed with the server's own name parser so that the prefix test below
            // follows LDAP name rules and ignores spacing.
            Name objectDN = parser.parse(dn.getId());

            // quick compare to check the dn chain first, avoid lookup first and then check chain.
            if (!objectDN.startsWith(parser.parse(identitySource.getPrincipalBaseDN()))
                    && !objectDN.startsWith(parser.parse(identitySource.getGroupBaseDN()))) {
                // A DN under neither base DN is rejected without a lookup on the server.
                return null;
            }

            // check the dn chain passed, then check whether dn exist in the system.
            try {
                // getAttributes doesn't return null but throws NameNotFoundException
                ctx.getAttributes(objectDN);
                // Reaching this line means the entry exists, because getAttributes throws when it
                // does not.
                result = identitySource;
            } catch (NameNotFoundException nfe) {
                // The DN lies under a base DN but has no entry here, so null lets the caller move
                // on to the next source; the finally block still closes the context.
                return null;
                // may happen. Just move on.
            } catch (PartialResultException e) {
                // A partial result, such as an unfollowed referral, is taken to mean the entry is
                // not on this source.
                return null;
                // may happen. Just move on.
            }

        } catch (NamingException e) {
            // Any other naming failure, including an unparsable DN, stops the whole walk over the
            // sources.
            throw new UnexpectedDataStoreException(e);
        } finally {
            this.getAccessUtils().closeContext(ctx);
        }
        // result is set only when the entry was found; every other path has already returned or
        // thrown.
        return result;
    }

    /**
     * Attempt to lookup the dn given as a parameter. If it fails we consider it to have failed dn;otherwise returns
     * true.
     */
    public boolean lookupDN(IdentitySource identitySource, String dnToCheck) throws InvalidArgumentException,
            UnexpectedDataStoreException {
        // With no failover forced, the normal connection choice is used.
        return this.lookupDN(identitySource, dnToCheck, false);
    }

    /**
     * Attempt to lookup the dn given as a parameter. If this method
     * fails we consider it to have failed dn; otherwise returns true.
     * 
     * @param identitySource identity source
     * @param dnToCheck the DN to check
     * @param forceFailover if force to pass through the failover sequence
     * @throws InvalidArgumentException if dnToCheck is invalid
     * @throws UnexpectedDataStoreException if unexpected naming exception occurs
     * @return returns true or false indicating the existence of the dn on the identitySource
     */
    public boolean lookupDN(IdentitySource identitySource, String dnToCheck, boolean forceFailover)
            throws InvalidArgumentException, UnexpectedDataStoreException {

        LdapConnection ldapConn = this.getConnection(identitySource, false, forceFailover);
        DirContext ctx = ldapConn.getDirContext();
        // Either building the CompositeName or the lookup can raise InvalidNameException. It is a
        // NamingException, so its catch must stay ahead of the general one.
        try {
            // As in checkFilters, the DN is one CompositeName component, so a "/" inside it is not
            // taken as a separator.
            Name compName = new CompositeName().add(dnToCheck);
            // Only whether the lookup succeeds matters; the returned object is not used.
            ctx.lookup(compName);
        } catch (InvalidNameException e) {
            // A syntax error in the DN is the caller's fault, so it becomes an argument error
            // rather than a false result.
            throw new InvalidArgumentException("the specified DN syntax is invalid", "IDENTITY_SOURCE_DN_INVALID");

        } catch (NamingException e) {
            // Do not flush exception. Only return true and false.
            if (e instanceof NameNotFoundException) {
                TRACE_LOG.log(Level.ERROR, "Base DN: '" + dnToCheck + "' failed to lookup", e);
            } else if (e instanceof PartialResultException) {
                TRACE_LOG.log(Level.ERROR, "Base DN: '" + dnToCheck + "' failed to lookup", e);
            } else if (e instanceof ReferralException) {
                TRACE_LOG.log(Level.ERROR, "Base DN: '" + dnToCheck + "' failed to lookup", e);
            } else {
                // Only the not-found, partial-result and referral failures turn into false; any
                // other failure is still thrown.
                throw new UnexpectedDataStoreException(e);
            }
            // This is reached only for the three logged failure types; the finally block still
            // closes the context before false is returned.
            return false;
        } finally {
            this.getAccessUtils().closeContext(ctx);
        }

        // true means the lookup returned without throwing.
        return true;
    }

    /**
     * Get the provider URL from the directory context of given identity source.
     * 
     * @param identitySource
     * @return
     */
    public String getURL(IdentitySource identitySource) throws UnexpectedDataStoreException {
        // This uses the user connection rather than the admin connection used by the other
        // methods, so the URL returned is that connection's provider URL.
        LdapConnection ldapConn = this.getUserConnection(identitySource, false);
        DirContext ctx = ldapConn.getDirContext();
        Hashtable<?, ?> env;
        // The environment is read while the context is open; the finally block closes the context
        // right after.
        try {
            env = ctx.getEnvironment();
        } catch (NamingException e) {
            throw new UnexpectedDataStoreException("Caught NamingException on retrieve URL for identity source "
                    + identitySource.getName());
        } finally {
            this.getAccessUtils().closeContext(ctx);
        }

        // Gives null when the environment is missing or has no provider URL.
        return env == null ? null : (String) env.get(Context.PROVIDER_URL);
    }

    /**
     * This method will query the identity source for the object with the specified DN and return the value used as the
     * partner exuid mapping in the identity source. Returns null if the object does not exist or if the object exists
     * and there is no value associated with the mapped partner exuid attribute.
     * 
     * @param is the identity source to query
     * @param dn the distinguished name of the object to lookup
     * 
     * @return returns a string value of the exuid attribute mapped to the partner exuid attribute in the identity
     *         source
     * @throws UnexpectedDataStoreException if an error occurs accessing the identity source
     */
    public String getExternalIdentifierForDN(IdentitySource is, String dn) throws UnexpectedDataStoreException {

        LdapConnection conn = this.getConnection(is, false);
        DirContext ctx = conn.getDirContext();

        try {
            // The mapped exuid name is used three times below: in the binary list, in the returned
            // attributes and to read the result.
            String exuidAttribute = is.getPrincipalMapExuid();

            // add the exuid attribute to the binary attribute list. Preserve the existing list.
            String binaryAttrs = (String)ctx.getEnvironment().get("java.naming.ldap.attributes.binary");
            // Without the exuid attribute in the binary list, JNDI would decode an octet value as
            // a String and break the GUID conversion.
            ctx.addToEnvironment("java.naming.ldap.attributes.binary",
                constructBinaryAttrSetting(exuidAttribute, binaryAttrs));
            
            // cn is requested alongside the exuid attribute, and the object scope returns at most
            // the one named entry.
            String[] retAttrs = {"cn", exuidAttribute};

            SearchControls sc = new SearchControls();
            // This is the same seconds-to-milliseconds conversion as in checkFilters; a limit of
            // 10 becomes 10000.
            sc.setTimeLimit(is.getSearchLimit() * 1000);
            sc.setSearchScope(SearchControls.OBJECT_SCOPE);
            sc.setReturningAttributes(retAttrs);

            // The DN is wrapped as a single CompositeName component, so a "/" in it is not read as
            // a composite name separator.
            Name n = new CompositeName().add(dn);

            // Grab the object from the directory if it exists.
            NamingEnumeration<SearchResult> grp = ctx.search(n, "(objectclass=*)", sc);

            Object val = null;

            // Search returned the object.
            while (grp.hasMoreElements()) {
                SearchResult sr = grp.next();
                Attributes attrs = sr.getAttributes();
                Attribute guid = attrs.get(exuidAttribute);

                // If it is null then the entry exists and the attribute does not.
                if (guid != null) {
                    val = guid.get();

                    if (val != null) {
                        if (val instanceof String) {
                            // A String value is turned back into bytes with the platform default
                            // charset before the GUID conversion.
                            return this.getAccessUtils().guid2String(((String) val).getBytes());
                        }

                        // A value that is not a String is cast to byte[], which depends on the
                        // binary-attribute setting made above for this same attribute name.
                        byte[] buf = (byte[]) val;

                        return this.getAccessUtils().guid2String(buf);
                    }
                }
            }
        } catch (NameNotFoundException nfe) {
            // A DN that does not exist means there is no object, so null is returned.
            return null;
        } catch (NamingException ne) {
            // Any other naming failure is thrown as a data store error.
            throw new UnexpectedDataStoreException(ne);
        } finally {
            this.getAccessUtils().closeContext(ctx);
        }

        // Here can be:
        // a) There was no object in LDAP
        // b) Object in LDAP didn't have the values requested
        return null;
    }

    /**
     * Constructs the attribute setting for the Binary Attributes parameter.
     * 
     * @param exuidAttribute The string name of the attribute to add to the binary list
     * @param existingVal The starting list of attributes to act upon.
     * @return a string value
     */
    protected static String constructBinaryAttrSetting(String exuidAttribute, String existingVal) {
        // shortcuts
        if (StringUtils.isEmpty(existingVal)) {
            // With no existing list the result is just the new attribute, which may itself be
            // empty or null.
            return exuidAttribute;
        }

        if (StringUtils.isEmpty(exuidAttribute)) {
            // With a non-empty list and no exuid name, the list is kept as it is: "objectGUID"
            // stays "objectGUID".
            return existingVal;
        }

        // contains or not?
        if (!existingVal.toLowerCase().contains(exuidAttribute.toLowerCase())) {
            // The binary attribute list is space-separated, e.g. "objectGUID" plus "ms-Foo" gives
            // "objectGUID ms-Foo".
            return existingVal + " " + exuidAttribute;
        } else {
            // The check is a case-insensitive substring test, so a name that appears inside a
            // longer listed name is treated as already present.
            return existingVal;
        }
    }

    /**
     * 
     * @param is to validate object classes
     * @throws InvalidArgumentException
     */
    public void validateObjectClasses(IdentitySource is) throws InvalidArgumentException, UnexpectedDataStoreException {

        // check whether the Perform Schema Check box is
        // checked before running this method.
        if (!is.isCheckSchema()) {
            // With schema checking off, object classes are not checked and may be left empty.
            return; // no big deal, return.
        }
        // Object Classes are not optional
        if (StringUtils.isEmpty(is.getPrincipalObjectclass())) {
            // Both lists are required; the principal list is checked first, so only one error is
            // reported at a time.
            throw new InvalidArgumentException("No principal object classes have been specified",
                    "PRINCIPAL_OBJECT_CLASS_REQUIRED");
        } else if (StringUtils.isEmpty(is.getGroupObjectclass())) {
            // This is reached only when the principal list is present.
            throw new InvalidArgumentException("No group object classes have been specified",
                    "GROUP_OBJECT_CLASS_REQUIRED");
        }

        // The split uses the same comma as DELIMITER, and StringTokenizer drops empty tokens.
        // "person,,top" yields two classes, and a value made only of commas passes the emptiness
        // check above but yields no tokens, so nothing is looked up.
        StringTokenizer stringTokenizer = new StringTokenizer(is.getPrincipalObjectclass(), ",");
        // The connection is opened only after both lists pass the emptiness checks, so a missing
        // list is rejected without contacting the server.
        LdapConnection conn = this.getConnection(is, false);
        DirContext ctx = conn.getDirContext();
        try {
            DirContext schema = null;
            String objectClass;

            try {
                schema = ctx.getSchema("");
                // objectClass starts as null so that the error messages below can use it.
                objectClass = null;
            } catch (NamingException e) {
                AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[0]);
                // A failure to read the schema is audited and reported as a data store error, not
                // as an invalid class.
                throw new UnexpectedDataStoreException("Unexpected exception while retrieving directory schema", e);
            }

            while (stringTokenizer.hasMoreTokens()) {
                try {
                    // Tokens are not trimmed, so "person, top" gives the second class as " top"
                    // with a leading space. objectClass keeps the last token read, so the error
                    // message names the class that failed.
                    objectClass = stringTokenizer.nextToken();
                    // Only whether the definition exists is tested; its contents are not read.
                    schema.lookup("ClassDefinition/" + objectClass);
                } catch (NamingException e) {
                    // Any NamingException from the lookup, not only a missing definition, is
                    // reported as this invalid-class error.
                    throw new InvalidArgumentException("The principal object class " + objectClass + " is invalid",
                            "PRINCIPAL_OBJECT_CLASS_INVALID", new Object[] {objectClass});
                }
            }

            // The group classes are checked only after every principal class has passed.
            stringTokenizer = new StringTokenizer(is.getGroupObjectclass(), ",");
            while (stringTokenizer.hasMoreTokens()) {
                try {
                    objectClass = stringTokenizer.nextToken();
                    schema.lookup("ClassDefinition/" + objectClass);

                } catch (NamingException e) {
                    throw new InvalidArgumentException("The group object class " + objectClass + " is invalid",
                            "GROUP_OBJECT_CLASS_INVALID", new Object[] {objectClass});
                }
            }
        } finally {
            // The context is closed whether the check passes or fails.
            this.getAccessUtils().closeContext(ctx);
        }
    }
}
