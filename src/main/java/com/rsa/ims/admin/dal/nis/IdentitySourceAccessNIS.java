/*
 * Validates an identity source's settings against the schema and data of its NIS-backed directory,
 * and reads connection details from that directory. Each public method takes a pooled connection
 * from the inherited getConnection and uses its DirContext for schema lookups or searches. It then
 * closes that context through getAccessUtils in a finally block, so no context outlives one call.
 * Schema checks read class definitions under "ClassDefinition/" and attribute definitions under
 * "AttributeDefinition/" of the root schema. Naming failures while testing filters or object
 * classes become InvalidArgumentException, a missing attribute definition becomes
 * DataNotFoundException, and other directory failures become UnexpectedDataStoreException, mostly
 * after an audit event.
 */
package com.rsa.ims.admin.dal.nis;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.connectionpool.manager.NISConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

import org.apache.commons.lang.StringUtils;

/**
 * Identity source access for NIS directories.
 */
public class IdentitySourceAccessNIS extends BaseAccessNIS {

    /**
     * Separator for the comma-separated object class lists parsed by validateObjectClasses;
     * checkPhysicalAttribute uses the same literal directly.
     */
    private static final String DELIMITER = ",";

    /**
     * Proves that the configured principal and group filters are accepted by the directory by
     * running each as a real search and discarding the results; any failure is reported as an
     * invalid filter. Nothing happens when schema checking is off or both filters are empty, and a
     * filter whose base DN is empty is not tested.
     */
    public void checkFilters(IdentitySource is) throws InvalidArgumentException {

        if (!is.isCheckSchema()) {
            return; // skip schema check
        }

        if (StringUtils.isEmpty(is.getPrincipalFilter()) && StringUtils.isEmpty(is.getGroupFilter())) {
            return; // no filters to check
        }

        // get directory context for identity source
        NISConnection nisConn = getConnection(is.getGroupPoolName(), is);
        // The group pool's connection serves both the principal test and the group test.
        DirContext ctx = nisConn.getDirContext();
        // Stays true until the principal test succeeds, so the first finally closes the context
        // only on failure and leaves it open for the group test, whose finally always closes it.
        boolean cleanup = true;

        SearchControls sc = new SearchControls();
        // At most one entry is requested, since only whether the search is accepted matters; the
        // time limit turns the configured seconds into milliseconds (30 becomes 30000), and only
        // cn is asked for, so entries carry no other attributes.
        sc.setCountLimit(1);
        sc.setTimeLimit(is.getSearchLimit() * 1000);
        sc.setReturningAttributes(new String[] { "cn" });
        try {
            if (StringUtils.isNotEmpty(is.getPrincipalFilter()) && StringUtils.isNotEmpty(is.getPrincipalBaseDN())) {
                sc.setSearchScope(is.getPrincipalSearchScope());
                Name compName = new CompositeName().add(is.getPrincipalBaseDN());
                // The returned enumeration is ignored; a malformed filter or base DN shows up only
                // as the exception thrown here.
                ctx.search(compName, is.getPrincipalFilter(), sc);
            }

            cleanup = false;
        } catch (IllegalStateException e) {
            // IllegalStateException and NamingException are handled alike: logged with the filter
            // and base DN, then mapped to the same InvalidArgumentException, which carries the
            // filter as its message argument.
            TRACE_LOG.log(Level.ERROR,
                    "Principal filter check failed. Filter: " + is.getPrincipalFilter() + ", Principal Base DN: "
                            + is.getPrincipalBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source principal search filter: "
                    + is.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER", new Object[] { is.getPrincipalFilter() });
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR,
                    "Principal filter check failed. Filter: " + is.getPrincipalFilter() + ", Principal Base DN: "
                            + is.getPrincipalBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source principal search filter: "
                    + is.getPrincipalFilter(), "INVALID_IDENTITY_SOURCE_FILTER", new Object[] { is.getPrincipalFilter() });
        } finally {
            if (cleanup) {
                getAccessUtils().closeContext(ctx);
            }
        }

        try {
            if (StringUtils.isNotEmpty(is.getGroupFilter()) && StringUtils.isNotEmpty(is.getGroupBaseDN())) {
                sc.setSearchScope(is.getGroupSearchScope());
                Name compName = new CompositeName().add(is.getGroupBaseDN());
                // Reuses sc with only the scope changed, so the count, time and attribute limits
                // set above apply here too.
                ctx.search(compName, is.getGroupFilter(), sc);

            }

        } catch (IllegalStateException e) {
            TRACE_LOG.log(Level.ERROR,
                    "Group filter check failed. Filter: " + is.getGroupFilter() + ", Group Base DN: "
                            + is.getGroupBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source group search filter: " + is.getGroupFilter(),
                    "INVALID_IDENTITY_SOURCE_FILTER", new Object[] { is.getGroupFilter() });
        } catch (NamingException e) {
            TRACE_LOG.log(Level.ERROR,
                    "Group filter check failed. Filter: " + is.getGroupFilter() + ", Group Base DN: "
                            + is.getGroupBaseDN(), e);
            throw new InvalidArgumentException("Invalid identity source group search filter: " + is.getGroupFilter(),
                    "INVALID_IDENTITY_SOURCE_FILTER", new Object[] { is.getGroupFilter() });
        } finally {
            getAccessUtils().closeContext(ctx);
        }
    }

    /**
     * Tells whether attributeName can be mapped for a resource type: true only when one of the
     * type's configured object classes lists it as may or must and its schema syntax is not one of
     * the binary kinds. resourceType must be exactly "PRINCIPAL" or "GROUP", and each picks its
     * own object classes and connection pool.
     */
    public boolean checkPhysicalAttribute(IdentitySource identitySource, String resourceType, String attributeName)
            throws InvalidArgumentException, UnexpectedDataStoreException {

        boolean valid = false;
        String objClass = null, pool = null;

        if (resourceType.equals("PRINCIPAL")) {
            objClass = identitySource.getPrincipalObjectclass();
            pool = identitySource.getUserPoolName();
        } else if (resourceType.equals("GROUP")) {
            objClass = identitySource.getGroupObjectclass();
            pool = identitySource.getGroupPoolName();
        } else {
            throw new InvalidArgumentException("Unknown object class: " + resourceType,
                    "INVALID_CONDITION_UNSUPPORTED_TYPE", new Object[] { resourceType });
        }

        // Object classes are comma-separated; for example "person,posixAccount" yields two tokens,
        // which hasAttribute checks in that order.
        StringTokenizer st = new StringTokenizer(objClass, ",");

        // get directory context for identity source
        NISConnection nisConn = getConnection(pool, identitySource);
        DirContext ctx = nisConn.getDirContext();

        try {
            valid = hasAttribute(ctx, st, attributeName);
            if (valid) {
                // The syntax lookup runs only after the attribute is found, so an attribute absent
                // from every class returns false without it.
                valid = !isAttributeTypeByteArray(ctx, attributeName);
            }

        } catch (NamingException ne) {
            // Any schema failure, including an object class missing from the schema, is audited
            // with the source name, resource type and attribute, then rethrown as
            // UnexpectedDataStoreException.
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne, new String[] { identitySource.getName(), resourceType,
                            attributeName });
            throw new UnexpectedDataStoreException(ne);
        } finally {
            getAccessUtils().closeContext(ctx);
        }

        return valid;

    }

    /**
     * hasAttribute determines if a given attribute is in the may/must attributeDefinitions
     * 
     * @param ctx
     *            Directory context
     * @param st
     *            Object classes
     * @param attributeName
     *            Attribute to check
     * @return true if attribute is in may/must lists
     * @throws NamingException
     */
    private boolean hasAttribute(DirContext ctx, StringTokenizer st, String attributeName) throws NamingException {
        String[] attrSchemas = { "may", "must" };
        DirContext schema = ctx.getSchema("");
        DirContext personSchema;
        Attributes personAttrs;
        Attribute attribute;
        NamingEnumeration<?> attrEnum;

        while (st.hasMoreTokens()) {
            String oc = st.nextToken();
            // An object class absent from the schema makes lookup throw, which ends the whole scan
            // instead of skipping that class.
            personSchema = (DirContext) schema.lookup("ClassDefinition/" + oc);
            personAttrs = personSchema.getAttributes("");

            for (String attr : attrSchemas) {
                attribute = personAttrs.get(attr);
                if (attribute != null) {
                    attrEnum = attribute.getAll();
                    while (attrEnum.hasMoreElements()) {
                        // Matching ignores case and stops at the first hit, so "UID" matches a
                        // listed "uid"; may is checked before must, but either gives true.
                        if (((String) attrEnum.next()).equalsIgnoreCase(attributeName)) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Public form of the single- or multi-value check, run on the group pool's connection. A
     * missing attribute definition becomes DataNotFoundException, and any other naming failure
     * becomes an audited UnexpectedDataStoreException.
     */
    public boolean isAttributeMultiValued(IdentitySource identitySource, String attributeName)
            throws UnexpectedDataStoreException, DataNotFoundException {

        // get directory context for identity source
        NISConnection nisConn = getConnection(identitySource.getGroupPoolName(), identitySource);
        DirContext ctx = nisConn.getDirContext();
        boolean multiValued = true;

        try {
            multiValued = isAttributeMultiValued(ctx, attributeName);
        } catch (NameNotFoundException nfe) {
            // Attribute not found
            throw new DataNotFoundException("Attribute not found in schema.", "COREMGT_INVALID_ATTRIBUTE_MAPPING",
                    new Object[] { attributeName });
        } catch (NamingException ne) {
            AUDIT_LOG.logSystemEvent(SystemActionKey.READ_IDENTITY_SOURCE, Result.FAIL,
                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                    new String[] { identitySource.getName(), attributeName });
            throw new UnexpectedDataStoreException(ne);
        } finally {
            getAccessUtils().closeContext(ctx);
        }

        return multiValued;
    }

    /**
     * isAttributeMultiValued determines if a given attribute is single or multi valued
     * 
     * @param ctx
     *            Directory context
     * @param attributeName
     *            Attribute to check
     * @return true if attribute is multi-valued
     * @throws NamingException
     */
    private boolean isAttributeMultiValued(DirContext ctx, String attributeName) throws NamingException {
        DirContext schema = ctx.getSchema("");
        // A name with no definition makes lookup throw NameNotFoundException, which the public
        // overload turns into DataNotFoundException.
        DirContext attrDef = (DirContext) schema.lookup("AttributeDefinition/" + attributeName);
        Attributes attrDefs = attrDef.getAttributes("");
        Attribute attr;

        if (attrDefs != null) {
            NamingEnumeration<? extends Attribute> attrDefsNe = attrDefs.getAll();
            String value;

            while (attrDefsNe.hasMoreElements()) {
                attr = attrDefsNe.next();
                // Only the first SINGLE-VALUE attribute counts: "true" in any case gives false and
                // any other value gives true. When the flag is absent, control falls through to
                // true, so multi-valued is the default.
                if (attr.getID().equalsIgnoreCase("SINGLE-VALUE")) {
                    value = (String) attr.get();
                    if (value.equalsIgnoreCase("true")) {
                        return false;
                    } else {
                        return true;
                    }
                }

            }
        }
        return true;
    }

    /**
     * isAttributeTypeByteArray determines if a given attribute is a byte array, i.e. its syntax is Binary, Fax or
     * JPEG.
     * 
     * @param ctx
     *            Directory context
     * @param attributeName
     *            Attribute to check
     * @return true if attribute is byte array
     * @throws NamingException
     */
    private boolean isAttributeTypeByteArray(DirContext ctx, String attributeName) throws NamingException {
        DirContext schema = ctx.getSchema("");
        DirContext attrDef = (DirContext) schema.lookup("AttributeDefinition/" + attributeName);
        Attributes attrDefs = attrDef.getAttributes("");
        Attribute attr;
        String value;

        if (attrDefs != null) {
            NamingEnumeration<? extends Attribute> attrDefsNe = attrDefs.getAll();

            while (attrDefsNe.hasMoreElements()) {
                attr = attrDefsNe.next();
                // Only the first SYNTAX attribute decides, and its value must equal one of the
                // three listed identifiers exactly; an absent SYNTAX or any other value gives
                // false.
                if (attr.getID().equalsIgnoreCase("SYNTAX")) {
                    value = (String) attr.get();
                    if (value.equals("1.3.6.1.4.1.1466.115.121.1.5")
                            || value.equals("1.3.6.1.4.1.1466.115.121.1.23")
                            || value.equals("1.3.6.1.4.1.1466.115.121.1.28")) {
                        // 1.3.6.1.4.1.1466.115.121.1.5 = Binary
                        // 1.3.6.1.4.1.1466.115.121.1.23 = Fax
                        // 1.3.6.1.4.1.1466.115.121.1.28 = JPEG
                        return true;
                    } else {
                        return false;
                    }
                }

            }
        }
        return false;
    }

    /**
     * Returns the provider URL from a user-pool context's environment, or null when the context
     * has no environment or no such entry.
     */
    public String getURL(IdentitySource identitySource) throws UnexpectedDataStoreException {
        String url;

        // get directory context for identity source
        NISConnection nisConn = getConnection(identitySource.getUserPoolName(), identitySource);
        DirContext ctx = nisConn.getDirContext();
        Hashtable<?, ?> env;

        try {
            // The environment is fetched before the finally closes the context, and the URL is
            // read from that map afterwards.
            env = ctx.getEnvironment();
        } catch (NamingException e) {
            throw new UnexpectedDataStoreException("Caught NamingException on retrieve URL for identity source "
                    + identitySource.getName());
        } finally {
            getAccessUtils().closeContext(ctx);
        }

        url = env == null ? null : (String) env.get(Context.PROVIDER_URL);
        return url;
    }

    /**
     * Method to get the binary external UID attribute setting in the LDAP, that is going to be added to the list of
     * binary attributes.
     * 
     * @param exuidAttribute
     * @param existingVal
     * @return String value of external UID attribute.
     */
    protected static String constructBinaryAttrSetting(String exuidAttribute, String existingVal) {

        // Builds a space-separated attribute list. An empty side yields the other side unchanged,
        // and exuidAttribute is appended only when the existing text does not already contain it,
        // ignoring case. For example, "photo" with "uuid" gives "photo uuid", while "photo UUID"
        // with "uuid" stays "photo UUID".
        if (StringUtils.isEmpty(existingVal)) {
            return exuidAttribute;
        } else if (StringUtils.isEmpty(exuidAttribute)) {
            return existingVal;
        } else if (!(existingVal.toLowerCase().contains((exuidAttribute.toLowerCase()))))
            return existingVal + " " + exuidAttribute;
        return existingVal;
    }

    /**
     * Validate objectClasses for an identity source against its directory server.
     * 
     * @param is
     *            IdentitySource
     * @throws InvalidArgumentException
     *             if no object classes are specified or object class is invalid
     * @throws UnexpectedDataStoreException
     *             unexpected exception while retrieving directory schema
     */
    public void validateObjectClasses(IdentitySource is) throws InvalidArgumentException, UnexpectedDataStoreException {

        // With schema checking off nothing is validated, not even that the object class lists are
        // present.
        if (!is.isCheckSchema())
            return; // skip schema check

        if (StringUtils.isEmpty(is.getPrincipalObjectclass())) {
            throw new InvalidArgumentException("No principal object classes have been specified",
                    "PRINCIPAL_OBJECT_CLASS_REQUIRED");
        }
        if (StringUtils.isEmpty(is.getGroupObjectclass())) {
            throw new InvalidArgumentException("No group object classes have been specified",
                    "GROUP_OBJECT_CLASS_REQUIRED");
        }

        // Tokens split on DELIMITER only, so "a,b" yields "a" and "b"; the schema is read once and
        // shared by both loops.
        StringTokenizer stringTokenizer = new StringTokenizer(is.getPrincipalObjectclass(), DELIMITER);
        NISConnection conn = getConnection(is.getGroupPoolName(), is);
        DirContext ctx = conn.getDirContext();

        try {
            DirContext schema = null;
            String objectClass = null;

            try {
                schema = ctx.getSchema("");
            } catch (NamingException e) {
                // A schema that cannot be read counts as a directory failure: it is audited and
                // raised as UnexpectedDataStoreException instead of being blamed on the settings.
                AUDIT_LOG.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, e, new String[] {});
                throw new UnexpectedDataStoreException("Unexpected exception while retrieving directory schema", e);
            }

            while (stringTokenizer.hasMoreTokens()) {
                try {
                    objectClass = stringTokenizer.nextToken();
                    // Only lookup success matters here. The first missing class throws with its
                    // name, so later classes, and for a principal failure the whole group list, go
                    // unchecked.
                    schema.lookup("ClassDefinition/" + objectClass);
                } catch (NamingException e) {
                    throw new InvalidArgumentException("The principal object class " + objectClass + " is invalid",
                            "PRINCIPAL_OBJECT_CLASS_INVALID", new Object[] { objectClass });
                }
            }

            stringTokenizer = new StringTokenizer(is.getGroupObjectclass(), DELIMITER);
            while (stringTokenizer.hasMoreTokens()) {
                try {
                    objectClass = stringTokenizer.nextToken();
                    schema.lookup("ClassDefinition/" + objectClass);
                } catch (NamingException e) {
                    throw new InvalidArgumentException("The group object class " + objectClass + " is invalid",
                            "GROUP_OBJECT_CLASS_INVALID", new Object[] { objectClass });
                }
            }
        } finally {
            getAccessUtils().closeContext(ctx);
        }
    }

}
