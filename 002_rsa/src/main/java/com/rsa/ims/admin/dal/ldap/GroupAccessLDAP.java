/*
 * Reads, creates, updates, deletes and searches group entries in an LDAP directory described by an
 * IdentitySource, converting between directory attributes and GroupAccessDTO objects. JNDI
 * NamingExceptions become DataNotFound, Duplicate, InvalidArgument or UnexpectedDataStore
 * exceptions, usually after an audit event is written. Most methods take a pooled connection, work
 * on its DirContext and close that context in a finally block; searchGroup instead leaves it open
 * when a SearchContext is passed, so a paged search can resume across calls. linkMembers and
 * unlinkMembers turn GUID lists into one add or remove Modification routed through updateGroup,
 * and use getDirectMembers to build clearer errors. When isAD() is true, membership is read
 * through ranged member values and through tokenGroups SIDs resolved back to DNs; a group's
 * identity is always its DN wrapped in a DNGUID.
 */
package com.rsa.ims.admin.dal.ldap;

import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.SearchContext;
import com.rsa.ims.admin.dal.GroupAccess;
import com.rsa.ims.admin.dal.GroupAccessDTO;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.DNGUID;
import com.rsa.ims.common.TimestampHelper;
import com.rsa.ims.common.ldap.DN;
import com.rsa.ims.common.ldap.DNHelper;
import com.rsa.ims.common.search.FilterLDAP;
import com.rsa.ims.connectionpool.manager.LdapConnection;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.auditsys.SystemActionKey;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.PartialResultException;
import javax.naming.SizeLimitExceededException;
import javax.naming.TimeLimitExceededException;
import javax.naming.directory.Attribute;
import javax.naming.directory.AttributeInUseException;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.NoSuchAttributeException;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.PagedResultsResponseControl;
import javax.naming.ldap.Rdn;

/**
 * DAL implementation for LDAP support of group data.
 *
 */
public class GroupAccessLDAP extends BaseAccessLDAP
    implements GroupAccess
{
    /**
     * Attribute ID holding the object classes. It is filled from the configured class list when a
     * group is created, and always requested by the attribute-list lookupGroup so that
     * checkGroupObjectClass has values to test.
     */
    private static final String GROUP_OC_ATTR = "objectclass";

    /**
     * Page size given to every PagedResultsControl in searchGroup. The server returns at most this
     * many entries per round trip, plus a cookie for the next page.
     */
    private static final int PAGED_RESULTS_SIZE = 500;

    /**
     * Method lookupGroup
     *
     * @param identitySource IN
     * @param groupId IN
     * @return GroupAccessDTO
     * @throws DataNotFoundException
     */
    public GroupAccessDTO lookupGroup(IdentitySource identitySource, GUID groupId)
        throws DataNotFoundException
    {
        // Reads every attribute of the entry whose DN is groupId.getId(), rejects it unless it is
        // a group, and copies the name, an AD groupType and each attribute named as a value in the
        // group mappings into the DTO.
        GroupAccessDTO groupDTO = new GroupAccessDTO();
        List<com.rsa.ims.admin.Attribute> groupAttributes = new ArrayList<com.rsa.ims.admin.Attribute>();

        // false asks for a connection without write access. The context is closed in finally on
        // every path, including thrown exceptions.
        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        // lookup a group by GUID, if not found then this will throw a NameNotFoundException
        try {
            // groupId.getId() holds a DN string, and the context's parser turns it into a Name. A
            // missing entry surfaces here as NameNotFoundException and is reported as
            // GROUP_NOT_FOUND_LDAP.
            Attributes ldapAttributes = dirContext.getAttributes(dirContext.getNameParser("").parse(
                groupId.getId()));
            NamingEnumeration mappedEleEnum = ldapAttributes.getAll();

            // Runs before the loop, so a non-group entry fails with DataNotFoundException before
            // any attribute is copied.
            checkGroupObjectClass(identitySource, groupId, ldapAttributes);
            // get attributes that are mapped to IMS
            while (mappedEleEnum.hasMoreElements()) {
                Attribute mappedAttr = (Attribute)mappedEleEnum.nextElement();
                // IDs are lower-cased before comparison, and the DTO attribute keeps this
                // lower-case name whatever case the server returned.
                String imsMappedAttrName = mappedAttr.getID()
                    .toLowerCase();
                // The naming attribute fills only the DTO's name field and is not added to the
                // attribute list. Only its first value is taken.
                if (imsMappedAttrName.equals(identitySource.getGroupMapName())) {
                    groupDTO.setName((String)mappedAttr.get());
                    continue;
                } else if (identitySource.isAD() && imsMappedAttrName.equalsIgnoreCase("groupType")) {
                    String adType = (String)mappedAttr.get();
                    if (isValidGroupType(adType)) {
                        groupDTO.setADGroupType(adType);
                        continue;
                    } else {
                        throw new DataNotFoundException("Invalid AD Group Type, return not found", "GROUP_TYPE_INVALID_LDAP",
                                                        groupId.toString());
                    }
                }

                // Mapping values are tested both in the server's case and lower-cased. A mapping
                // written as 'Description' or as 'description' therefore matches an ID returned as
                // 'Description'.
                if (identitySource.getGroupMappings()
                    .containsValue(mappedAttr.getID())
                    || identitySource.getGroupMappings()
                    .containsValue(imsMappedAttrName))
                {
                    com.rsa.ims.admin.Attribute groupAttr = new com.rsa.ims.admin.Attribute();
                    groupAttr.setName(imsMappedAttrName);
                    // Every value is copied, so a multi-valued attribute yields one DTO attribute
                    // holding several values.
                    NamingEnumeration valueEnum = mappedAttr.getAll();
                    List<Object> values = new ArrayList<Object>();
                    while (valueEnum.hasMoreElements()) {
                        values.add(valueEnum.nextElement());
                    }

                    // need to check against string type only attributes, but
                    // result will be String array, so attribute values doesn't
                    // need any conversion
                    groupAttr.setValues(values.toArray(new String[0]));
                    groupAttributes.add(groupAttr);
                }
            }
            // Attributes not listed in the mappings are dropped. The array is empty, not null,
            // when none match.
            groupDTO.setAttributes((com.rsa.ims.admin.Attribute[])groupAttributes
                .toArray(new com.rsa.ims.admin.Attribute[groupAttributes.size()]));
        }
        catch (PartialResultException pre) {
            // A partial result, such as an unfollowed referral, is audited only as a warning but
            // still reaches the caller as not found.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pre,
                                        identitySource.getName(), groupId.toString());
            throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP",
                                            groupId.toString());
        }
        catch (NameNotFoundException nnfe) {
            // A missing entry is audited as a failure, with the raw DN, before becoming
            // DataNotFoundException.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nnfe,
                                        identitySource.getName(), groupId.getId());
            throw new DataNotFoundException("", "GROUP_NOT_FOUND_LDAP",
                                            groupId.toString());
        }
        catch (NamingException nce) {
            // Any other directory failure is audited and wrapped unchanged, so callers can inspect
            // the original cause.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nce,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(nce);
        }
        finally {
            closeContext(dirContext);
        }
        // The GUID is rebuilt from the requested DN, not from a name returned by the server, so
        // its text matches what the caller passed.
        groupDTO.setGuid(new DNGUID(groupId.getId()));
        return groupDTO;
    }


    /**
     * Method addGroup
     *
     * @param identitySource IN
     * @param group IN
     * @throws UnexpectedDataStoreException
     * @throws DuplicateDataException
     * @throws InvalidArgumentException
     */
    public GUID addGroup(IdentitySource identitySource, GroupAccessDTO group)
        throws UnexpectedDataStoreException, DuplicateDataException,
               InvalidArgumentException
    {
        // A null group pool name fails at once, before any attribute is built or any connection is
        // taken.
        if (identitySource.getGroupPoolName() == null) {
            throw new UnexpectedDataStoreException("identity source group pool name = null");
        }

        // Build group objectclass attribute
        Attribute ocAttribute = new BasicAttribute(GROUP_OC_ATTR);
        // The configured object class string is comma-separated, and each token becomes one value:
        // 'groupOfNames,top' gives 'groupOfNames' and 'top'. Tokens are not trimmed, so a space
        // after a comma is kept in the value.
        StringTokenizer st = new StringTokenizer(
            identitySource.getGroupObjectclass(), ",");
        while (st.hasMoreTokens()) {
            ocAttribute.add(st.nextToken());
        }

        // true makes attribute IDs case-insensitive, so a later put with a differently cased ID
        // replaces the earlier attribute instead of adding a second one.
        BasicAttributes groupAttributes = new BasicAttributes(true);
        groupAttributes.put(ocAttribute);

        // The name is mandatory because it is stored in the mapped name attribute and also forms
        // the RDN value of the new DN.
        if (group.getName() != null && !group.getName().equals("")) {
            groupAttributes.put(identitySource.getGroupMapName(), group.getName());
        }
        else {
            throw new UnexpectedDataStoreException("Name required for group create");
        }

        // An explicit AD group type must be one of the accepted constants. When none is given, a
        // non-empty default from the identity source is validated and used. If neither is set, no
        // groupType is sent; on non-AD sources the type is ignored.
        if (group.getADGroupType() != null && !group.getADGroupType().equals("") &&
            identitySource.isAD())
        {
            if (isValidGroupType(group.getADGroupType())) {
                groupAttributes.put("groupType",
                                    group.getADGroupType());
            } else {
                throw new InvalidArgumentException("An invalid group type was specified.",
                                                   "GROUP_TYPE_INVALID_LDAP_ARG");
            }
        } else if (identitySource.isAD() && identitySource.getDefaultADGroupType() != null &&
                   !identitySource.getDefaultADGroupType().equals(""))
        {
            /*
             * if AD and no group type specified, use the set default group type in identity source
             */
             if (isValidGroupType(identitySource.getDefaultADGroupType())) {
                 groupAttributes.put("groupType",
                                     identitySource.getDefaultADGroupType());
             } else {
                 throw new InvalidArgumentException("An invalid default group type is set in the identity source.",
                                                    "GROUP_TYPE_INVALID_LDAP_ARG");
             }
        }

        /*
         * SamAccountName attribute must be set in AD
         * It must also be set to the group name
         */
        if (identitySource.getGroupRequiredAttribute() != null &&
            identitySource.getGroupRequiredAttributeValue() != null)
        {
            // cn receives the value already stored under the attribute named by
            // getGroupRequiredAttributeValue(), and is used only as the argument of the length
            // error below.
            Object cn = null;
            try {
                cn = groupAttributes.get(identitySource.getGroupRequiredAttributeValue()).get();
            } catch (NamingException ne) {
                throw new UnexpectedDataStoreException(ne);
            }
            // Check for SamAccountName max length.
            if (identitySource.isAD() &&
                identitySource.getGroupRequiredAttribute().equalsIgnoreCase("samaccountname") &&
                identitySource.getGroupRequiredAttributeValue().equalsIgnoreCase("cn"))
            {
                // A 21-character name is rejected here before anything is written; a 20-character
                // name passes.
                if (group.getName().length() > 20) {
                    throw new InvalidArgumentException("samaccountname attribute limited to 20 characters", "GROUP_SAMACCOUNTNAME_LENGTH", cn);
                }
                //Cannot contain these chars / \ [ ] : ; | = , + * ? < >
                if (group.getName().matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>].*")) {
                    throw new InvalidArgumentException("Group samaccountname attribute cannot contain " +
                                                       "these chars: / \\ [ ] : ; | = , + * ? < >",
                                                       "GROUP_SAMACCOUNTNAME_BADCHARS", group.getName());
                }

            }
            // The required attribute is set to the group name itself, not to the value read into
            // cn.
            groupAttributes.put(identitySource.getGroupRequiredAttribute(),
                                group.getName());
        }

        // Caller-supplied attributes are added after the name, type and required attribute, so one
        // with the same ID, ignoring case, replaces the earlier value in the attribute set.
        com.rsa.ims.admin.Attribute[] gAttribs = group.getAttributes();
        if (null != gAttribs) {
            for (com.rsa.ims.admin.Attribute ga : gAttribs) {
                if (ga.getValues() != null) {
                    Object[] attrVals = ga.getValues();
                    Attribute groupAttrib = new BasicAttribute(ga.getName());
                    for (int i = 0; i < attrVals.length; i++) {
                        // Null values and empty strings are dropped, and non-string values go
                        // through typedValToString. An attribute left with no values is omitted
                        // rather than sent empty.
                        if (attrVals[i] != null) {
                            if (attrVals[i] instanceof String) {
                                if ( !attrVals[i].equals("") ) {
                                    groupAttrib.add(attrVals[i]);
                                }
                            } else {
                                groupAttrib.add(typedValToString(attrVals[i]));
                            }
                        }
                    }
                    if ( groupAttrib.size() > 0 ) {
                        groupAttributes.put(groupAttrib);
                    }
                }
            }
        }

        // Add fixed attribute key if value is not null
        if (identitySource.getGroupFixedAttribute() != null &&
            identitySource.getGroupFixedAttributeValue() != null &&
            (!identitySource.getGroupFixedAttribute().equalsIgnoreCase("groupType") ||
             (groupAttributes.get("groupType") != null)))
        {
            groupAttributes.put(identitySource.getGroupFixedAttribute(),
                                identitySource.getGroupFixedAttributeValue());
        }

        // The name passes through DNHelper.escapeDNAttributeValue before it becomes the RDN value.
        // RDN 'cn', name 'Sales' and base 'ou=groups,dc=x' give 'cn=Sales,ou=groups,dc=x', and
        // this string is also returned as the new GUID.
        String newDN = identitySource.getGroupMapRDN() + "=" +
            DNHelper.escapeDNAttributeValue(group.getName(), DN.ESCAPED_CHAR_STRING) + ","
            + identitySource.getGroupBaseDN();

        DirContext subctx = null;
        DirContext dirContext = null;
        LdapConnection pc = null;
        try {
            // true asks for a writable connection. A read-only source raises
            // ReadOnlyConnectionException, which is reported as an invalid argument naming the
            // identity source.
            pc = getGroupConnection(identitySource, true);
        }
        catch (ReadOnlyConnectionException e) {
             throw new InvalidArgumentException("Read only identity source.",
                "READ_ONLY_IDENTITY_SOURCE", identitySource.getName());
        }
        dirContext = pc.getDirContext();
        try {
            // The entry is created with all collected attributes in one operation. The returned
            // subcontext is not otherwise used and is closed in finally.
            subctx = dirContext.createSubcontext(
                dirContext.getNameParser("").parse(newDN), groupAttributes);
        }
        // DuplicateDataException if specified name already exists:
        catch (NameAlreadyBoundException nabe) {
            // An existing entry at the same DN is reported as a duplicate, with no audit event.
            throw new DuplicateDataException("duplicate group",
                                             "GROUP_DUPLICATE");
        } catch (OperationNotSupportedException onse) {
            auditLog.logSystemEvent(SystemActionKey.CREATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, onse,
                                        identitySource.getName(), group.getName());
            // On AD sources an unsupported operation reaches the caller as an invalid argument
            // with its own error key; elsewhere it is an unexpected store error.
            if (identitySource.isAD()) {
                throw new InvalidArgumentException("An error occured on group add. " +
                                                   "Please consult Windows Active Directory " +
                                                   "documentation for restrictions on this operation.",
                                                   "GROUP_AD_CREATE_ERROR");
            } else {
                throw new UnexpectedDataStoreException(onse);
            }
        } catch (NamingException ne) {
            auditLog.logSystemEvent(SystemActionKey.CREATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), group.getName());
            throw new UnexpectedDataStoreException(ne);
        }
        finally {
            // Clean up any context that was created.
            try {
                // A failure to close the subcontext is only audited, so it cannot replace the
                // result or the exception of the create.
                if (subctx != null) {
                    subctx.close();
                }
            }
            catch (NamingException ne) {
                auditLog.logSystemEvent(SystemActionKey.ACCESS_DIRECTORY, Result.FAIL,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne);
            }
            // The parent context is closed after the subcontext on every path.
            closeContext(dirContext);
        }
        // Build a GUID.
        return new DNGUID(newDN);
    }

    /**
     * Method updateGroup
     *
     * @param identitySource IN
     * @param groupId IN
     * @param modifications IN
     * @throws UnexpectedDataStoreException
     * @throws InvalidArgumentException
     * @throws ConcurrentUpdateException
     * @throws DataNotFoundException
     * @throws DuplicateDataException
     */
    public void updateGroup(IdentitySource identitySource, GUID groupId,
                            Modification[] modifications)
        throws UnexpectedDataStoreException, InvalidArgumentException,
               ConcurrentUpdateException, DataNotFoundException,
               DuplicateDataException
    {
        // Records whether any modification targets groupType. Later unsupported-operation and
        // invalid-value errors are then reported as AD argument errors instead of store errors.
        boolean adGroupTypeModified = false;

        // An empty array is refused before any connection is taken.
        if (modifications.length == 0) {
            throw new InvalidArgumentException(
                "group update requires at least one modification",
                "GROUP_UPDATE_EMPTY_MODIFICATION_SET");
        }

        // Modifications skipped below leave no item; only the first count items are sent in one
        // modifyAttributes call.
        ModificationItem[] mItems = new ModificationItem[modifications.length];

        LdapConnection pc = null;
        try {
            // A writable connection is required; a read-only source becomes an invalid argument.
            pc = getGroupConnection(identitySource, true);
        }
        catch (ReadOnlyConnectionException e) {
             throw new InvalidArgumentException("Read only identity source.",
                "READ_ONLY_IDENTITY_SOURCE", identitySource.getName());
        }
        DirContext dirContext = pc.getDirContext();

        try {
            // count is the number of items actually built. Skipped modifications leave trailing
            // null slots in mItems that are never sent.
            int count = 0;
            // Each modification is checked before the single modifyAttributes call, so one invalid
            // entry rejects the whole batch and nothing is written.
            for (int i = 0; i < modifications.length; i++) {
                // make sure we don't have a dn
                if (modifications[i].getName()
                    .equals("dn")) {
                    // The test is case-sensitive, so only the exact name 'dn' is caught here.
                    throw new InvalidArgumentException(
                        "Can't update distinguished name.",
                        "GROUP_CANT_UPDATE_DN");
                }

                // groupType is allowed only on AD sources and only with an accepted constant. The
                // check reads getValue(), cast to String, rather than the full values array.
                if (modifications[i].getName().equals("groupType")) {
                    adGroupTypeModified = true;
                    if (identitySource.isAD()) {
                        if (isValidGroupType((String) modifications[i].getValue())) {
                            ;
                        } else {
                            throw new InvalidArgumentException("An invalid group type was specified.",
                                                               "GROUP_TYPE_INVALID_LDAP_ARG");
                        }
                    } else {
                        throw new InvalidArgumentException("The group type attribute is only valid for Active Directory groups.",
                                                           "GROUP_TYPE_ONLY_AD");
                    }
                }

                // The RDN attribute cannot change here because that would rename the entry. The
                // comparison ignores case, so 'CN' matches a configured 'cn'.
                String gRDN = identitySource.getGroupMapRDN();
                // make sure we aren't trying to change the group name
                if (modifications[i]
                    .getName()
                    .toLowerCase()
                    .equals(gRDN.toLowerCase()))
                {
                    throw new InvalidArgumentException("The value of attribute " +
                                                       gRDN + " is the group's RDN and cannot be modified",
                                                       "GROUP_CANT_UPDATE_RDN",
                                                       new String[] {gRDN});
                } else if (identitySource.isAD() &&
                           modifications[i]
                           .getName()
                           .toLowerCase()
                           .equals("samaccountname"))
                {
                    // On AD the same rules as in addGroup apply to a samaccountname change: a
                    // 20-character maximum and no listed special character.
                    if ( ((String) modifications[i].getValue()).length() > 20 ) {
                        throw new InvalidArgumentException("samaccountname attribute limited to 20 " +
                                                           "characters",
                                                           "GROUP_SAMACCOUNTNAME_LENGTH",
                                                           modifications[i].getValue());
                    }
                    //Cannot contain these chars / \ [ ] : ; | = , + * ? < >
                    if ( ((String) modifications[i].getValue()).
                         matches(".*?[/\\\\\\[\\]:;|=,+\\*\\?<>].*") )
                    {
                        throw new InvalidArgumentException("Group samaccountname attribute cannot contain " +
                                                           "these chars: / \\ [ ] : ; | = , + * ? < >",
                                                           "GROUP_SAMACCOUNTNAME_BADCHARS",
                                                           modifications[i].getValue());
                    }

                }

                // Replace and remove operations continue with no values, because JNDI reads a
                // replace or remove with an empty attribute as clearing or deleting the whole
                // attribute.
                Object[] vals = modifications[i].getValues();
                // skip if values is empty and the update op doesn't
                // specifically support empty values constant to mean delete the attr
                if ( (null == vals || null == vals[0]) &&
                     modifications[i].getOperation() != DirContext.REPLACE_ATTRIBUTE &&
                     modifications[i].getOperation() != DirContext.REMOVE_ATTRIBUTE)
                {
                    continue;
                }
                // Values are filtered as in addGroup: nulls and empty strings are dropped, and
                // other types are converted with typedValToString. A replace or remove whose
                // values were all dropped is still sent, with an empty attribute.
                Attribute tItem = new BasicAttribute(modifications[i].getName());
                if (vals != null) {
                    for (int j = 0; j < vals.length; j++) {
                        if (vals[j] != null) {
                            if (vals[j] instanceof String) {
                                if ( !vals[j].equals("") ) {
                                    tItem.add(vals[j]);
                                }
                            } else {
                                tItem.add(typedValToString(vals[j]));
                            }
                        }
                    }
                }


                // The Modification's operation code is passed through unchanged as the JNDI
                // modification operation.
                mItems[count++] = new ModificationItem(
                    modifications[i].getOperation(), tItem);

                if (vals != null && vals.length > 1) {
                    for (int j = 0; j > vals.length; j++) {
                        tItem.clear();
                    }
                }
            }
            // Arrays.copyOf keeps only the first count items, so no null entries reach the server,
            // and the directory applies all of them in one request for this entry.
            dirContext.modifyAttributes(
                dirContext.getNameParser("").parse(groupId.getId()), Arrays.copyOf(mItems, count));
        }
        // NameAlreadyBound exception (duplicate attribute)
        catch (NameAlreadyBoundException nabe) {
            // A value the attribute already holds, reported as NameAlreadyBoundException or
            // AttributeInUseException, becomes DuplicateDataException without an audit event.
            // linkMembers relies on this to detect existing members.
            throw new DuplicateDataException("Group update, duplicate attribute: " +
                                             groupId.getId(), "GROUP_INVALID_ATTRIBUTE",
                                             nabe.getMessage());
        }
        catch (IllegalArgumentException iae) { 
            // An IllegalArgumentException raised while the request is parsed or sent is audited
            // and wrapped like a directory failure.
            auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iae,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(iae);
        } 
        catch (AttributeInUseException aiue) {
            throw new DuplicateDataException("Group update, duplicate attribute: " +
                                             groupId.getId(), "GROUP_INVALID_ATTRIBUTE",
                                             aiue.getMessage());
        }
        catch (NameNotFoundException nnfe) {
            // A missing entry is an unexpected store error here, not a not-found error, so link
            // and unlink callers receive UnexpectedDataStoreException.
            auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nnfe,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(nnfe);
        }
        catch (OperationNotSupportedException onse) {
            auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, onse,
                                        identitySource.getName(), groupId.getId());
            // This becomes an invalid argument only if the batch changed groupType on an AD
            // source. Otherwise the original exception is wrapped as the cause, which linkGroups
            // and unlinkMembers inspect with getCause().
            if (identitySource.isAD() && adGroupTypeModified == true) {
                throw new InvalidArgumentException("An error occured on group edit. " +
                                                   "Please consult Windows Active Directory " +
                                                   "documentation for restrictions on this operation.",
                                                   "GROUP_AD_UPDATE_ERROR");
            }
            else {
                throw new UnexpectedDataStoreException(onse);
            }
        }
        catch (javax.naming.directory.InvalidAttributeValueException iave) {
            auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iave,
                                        identitySource.getName(), groupId.getId());
            if (identitySource.isAD() && adGroupTypeModified == true) {
                throw new InvalidArgumentException("An error occured on group edit. " +
                                                   "Please consult Windows Active Directory " +
                                                   "documentation for restrictions on this operation.",
                                                   "GROUP_AD_UPDATE_ERROR");
            }
            else {
                throw new UnexpectedDataStoreException(iave);
            }
        }
        catch (NoSuchAttributeException nsae) {
            // attribute not found, we get this when removing a attribute value
            // on a sun directory for an attribute that has no value exist.
            if (!identitySource.isSunOne()) {
                // The audit event is skipped when isSunOne() is true, but the exception is still
                // wrapped. unlinkMembers checks this cause to turn the removal of a non-member
                // into DataNotFoundException.
                auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nsae,
                                            identitySource.getName(), groupId.getId());
            }
            throw new UnexpectedDataStoreException(nsae);
        }
        catch (NamingException ne) {
            // Any remaining directory error is audited with the group DN and wrapped.
            auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(ne);
        }
        finally {
            // Closed on success and on every exception path.
            closeContext(dirContext);
        }
    }


    /**
     * Deletes the entry whose DN is guid.getId() over a writable connection. A read-only source
     * gives InvalidArgumentException, and a missing entry gives DataNotFoundException without an
     * audit event. Other failures, including the server refusing to remove an entry, are audited
     * and wrapped.
     */
    public void deleteGroup(IdentitySource identitySource, GUID guid)
        throws DataNotFoundException, UnexpectedDataStoreException,
               InvalidArgumentException
    {
         // delete a group
        LdapConnection pc = null;
        try {
            pc = getGroupConnection(identitySource, true);
        }
        catch (ReadOnlyConnectionException e) {
             throw new InvalidArgumentException("Read only identity source.",
                "READ_ONLY_IDENTITY_SOURCE", identitySource.getName());
        }
        DirContext dirContext = pc.getDirContext();
        try {
            dirContext.destroySubcontext(
                dirContext.getNameParser("").parse(guid.getId()));
        }
        catch (NameNotFoundException nnfe) {
            throw new DataNotFoundException("", "GROUP_NOT_FOUND_LDAP", guid.toString());
        }
        catch (NamingException ne) {
            auditLog.logSystemEvent(SystemActionKey.DELETE_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), guid.getId());
            throw new UnexpectedDataStoreException(ne);
        }
        finally {
            closeContext(dirContext);
        }
    }

    /**
     * Searches the group base for entries that match the configured group filter combined with the
     * caller's Filter, and returns at most limit groups; limit <= 0 means no limit. With a
     * non-null SearchContext, the DirContext, enumeration, paging cookie and hasMore flag are kept
     * there and left open, so a later call with the same context continues where this one stopped.
     * Without one, everything is closed before returning.
     */
    public GroupAccessDTO[] searchGroup(IdentitySource identitySource,
                                        Filter filter, int limit,
                                        SearchContext context)
        throws UnexpectedDataStoreException
    {
        List<GroupAccessDTO> results = new ArrayList<GroupAccessDTO>();
        // smappings is the map returned by getGroupMappings(). On AD, groupType is put into it so
        // that the attribute is returned by the search and can be used by FilterLDAP.
        Map smappings = identitySource.getGroupMappings();

         if (identitySource.isAD()) {
            smappings.put("groupType", "groupType");
        }

        // getSearchLimit() is in seconds and is converted to milliseconds, so 30 becomes a 30000
        // ms server time limit.
        SearchControls sc = new SearchControls();
        sc.setCountLimit(0); // Return all results,
                             // Relies on LDAP Server to reject request if
                             // it exceeds its limit.
        sc.setTimeLimit(identitySource.getSearchLimit() * 1000); // Search time limit with LDAP server
        sc.setSearchScope(identitySource.getGroupSearchScope());
        // Only the directory-side names, the values of the mappings, are requested for each entry.
        sc.setReturningAttributes(collectionToStrings(smappings.values()));

        DirContext dirContext = null;
        NamingEnumeration searchResults = null;
        // A resumed search reuses the context's enumeration and DirContext. A fresh search takes a
        // read-only connection from the user pool, not the group pool, and stores its context for
        // later calls.
        if ( context != null ) {
            searchResults = context.getLdapResults();
            dirContext = context.getDirContext();
        }

        if ( dirContext == null ) {
            LdapConnection pc = getUserConnection(identitySource, false);
            dirContext = pc.getDirContext();
            if ( context != null ) {
                context.setDirContext(dirContext);
            }
        }

        String nneFilterString = null;
        String oc = buildObjectClassFilter(
            identitySource.getGroupObjectclass());
        // A null object class filter marks an unusable object class setting. It is audited and
        // thrown as SystemException before any search is sent.
        if (oc == null) {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.INVALID_GROUP_OBJECT_CLASSES,
                                        identitySource.getGuid().toString(),
                                        identitySource.getGroupObjectclass());
            throw new SystemException("Identity source " +
                                      identitySource.getGuid().toString() +
                                      " contains an invalid group object class string");
        }
        try {
            // resume a paged search if the context holds a cookie
            byte[] cookie = null;
            if ( context != null ) {
                cookie = context.getCookie();
            }
            // The paging control is set only when the context supports LDAP controls. A stored
            // cookie asks for the page after the last one returned, otherwise the first page is
            // requested. false marks the control non-critical, so a server without paging still
            // answers.
            if (dirContext instanceof LdapContext) {
                if ( cookie != null ) {
                    ((LdapContext) dirContext).setRequestControls(
                        new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, cookie, false) });
                } else {
                    ((LdapContext) dirContext).setRequestControls(
                        new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, false) });
                }
            }

            NameParser nparser = dirContext.getNameParser("");
            // A null or empty base DN becomes an empty LdapName, so the search starts at the
            // connection's root.
            Name dn =  getNameFromDN(nparser,identitySource.getGroupBaseDN());
            // FilterLDAP converts the caller's filter using the mappings. If it yields nothing,
            // the group filter is used alone; otherwise the two are ANDed, so
            // '(objectclass=group)' and '(cn=a*)' give '(& (objectclass=group) (cn=a*))'.
            nneFilterString = new FilterLDAP(filter, nparser, smappings).toString();
            if (nneFilterString.equals(FilterLDAP.LDAP_EMPTY)) {
                nneFilterString = identitySource.getGroupFilter();
            }
            else {
                nneFilterString = "(& " + identitySource.getGroupFilter() + " "
                    + nneFilterString + ")";
            }
            // when determining the filter it could take a long time, in order to investigate
            // performance problems, verbosity tracing is desired of the search filter
            if (traceLog.isEnabled(Level.VERBOSE)) {
                traceLog.log(Level.VERBOSE, "LDAP Search filter: "
                             + nneFilterString);
            }
            // Each pass drains the current page into results and reads the next cookie from the
            // response controls. The loop then requests another page while a cookie remains and
            // the limit is not yet reached.
            do {
                // A new search is sent when there is no enumeration yet, or when the previous one
                // is exhausted and a cookie asks for a further page. The controls re-armed at the
                // end of the last pass make that search return the next page.
                if ( searchResults == null )
                {
                    searchResults = dirContext.search(dn.toString(), nneFilterString, sc);
                    if ( context != null ) {
                        context.setLdapResults(searchResults);
                    }
                }
                else if ( !searchResults.hasMoreElements() && cookie != null )
                {
                    searchResults = dirContext.search(dn.toString(), nneFilterString, sc);
                    if ( context != null ) {
                        context.setLdapResults(searchResults);
                    }
                }

                // Stops at the limit even in mid-page. Remaining entries stay in the enumeration,
                // and with a SearchContext they are returned first on the next call.
                while ( searchResults.hasMoreElements() &&
                        (results.size() < limit || limit <= 0) )
                {
                    //Loop until limit is reached or no more results
                    SearchResult searchResult = (SearchResult)searchResults.nextElement();
                    // collect attributes from search results
                    Attributes attrs = searchResult.getAttributes();
                    GroupAccessDTO result = new GroupAccessDTO();

                    // getNameInNamespace gives the full DN, which becomes the group's GUID.
                    String mappedName = searchResult.getNameInNamespace();
                    result.setGuid(new DNGUID(mappedName.toString()));

                    // Map the attributes static, should not be any custom attributes needed
                    result.setName(getAttributeValue(attrs, identitySource.getGroupMapName()));

                    // On AD, entries whose groupType is missing or not accepted are left out and
                    // do not count toward the limit.
                    if (identitySource.isAD()) {
                        String ad_type = getAttributeValue(attrs, "groupType");
                        if (isValidGroupType(ad_type)) {
                            result.setADGroupType(ad_type);
                            results.add(result);
                        }
                    } else {
                        results.add(result);
                    }
                }

                if ( dirContext instanceof LdapContext )
                {
                    // Examine the paged results control response
                    Control[] controls = ((LdapContext)dirContext).getResponseControls();
                    // When response controls exist, the cookie is taken from the paged-results
                    // response; getCookie returns null once the server has no more pages.
                    // Receiving no controls at all is treated as paging being unsupported, which
                    // ends the loop.
                    if (controls != null) {
                        for (int i = 0; i < controls.length; i++) {
                            if (controls[i] instanceof PagedResultsResponseControl) {
                                PagedResultsResponseControl prrc =
                                    (PagedResultsResponseControl)controls[i];
                                cookie = prrc.getCookie();
                            }
                        }
                    } else {
                        cookie = null; // Does not support paged results
                    }

                    // The cookie is stored for a later call, and the request control is re-armed
                    // with it before the next search on this context.
                    if ( context != null )
                        context.setCookie(cookie);

                    ((LdapContext) dirContext).setRequestControls(
                        new Control[] { new PagedResultsControl(PAGED_RESULTS_SIZE, cookie, false) });

                    // hasMore is true while the current page still holds entries or the server
                    // offered another page, so the caller can tell whether another call would
                    // return more.
                    if ( context != null ) {
                        context.setHasMore( searchResults.hasMoreElements() ||
                                            cookie != null );
                    }
                }
            } while ( cookie != null &&
                      (results.size() < limit || limit <= 0) );
        }
        catch (PartialResultException pe) {
            // PartialResultException is reported if referential integrity is
            // not completely achieved; log it and continue
                auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                            identitySource.getName(), nneFilterString);
        }
        catch (SizeLimitExceededException slee) {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.SIZE_LIMIT_EXCEEDED_EXCEPTION, slee,
                                        identitySource.getName(), nneFilterString);
            // the results gathered so far are returned
        }
        catch (TimeLimitExceededException tlee) {
            // A time limit, unlike a size limit, discards the groups gathered so far and fails the
            // whole call.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.TIME_LIMIT_EXCEEDED_EXCEPTION, tlee,
                                        identitySource.getName(), nneFilterString);
            throw new UnexpectedDataStoreException("GROUP_SEARCH_TIME_EXCEEDED");
        }
        catch (NamingException ne) {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), nneFilterString);
            throw new UnexpectedDataStoreException(
                "exception during group search: " + nneFilterString, ne);
        }
        catch (IOException ioe) {
            // Building a PagedResultsControl can throw IOException while encoding the control; it
            // is audited and wrapped like a directory failure.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ioe,
                                        identitySource.getName(), nneFilterString);
            throw new UnexpectedDataStoreException(
                "exception during group search: " + nneFilterString, ioe);
        }
        finally
        {
            // With a SearchContext, the DirContext and enumeration stay open for the next page,
            // and closing them is left to the caller. Without one, both are closed here, and a
            // failure closing the enumeration is thrown in place of the result.
            if ( context == null )
            {
                closeContext(dirContext);
                if ( searchResults != null ) {
                    try {
                        searchResults.close();
                    } catch (NamingException ne) {
                        auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                                    ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                                    identitySource.getName(), nneFilterString);
                        throw new UnexpectedDataStoreException(
                            "exception during group search - NamingEnumeration close: " + nneFilterString, ne);
                    }
                }
            }
        }

        return (GroupAccessDTO[])results
            .toArray(new GroupAccessDTO[results.size()]);
    }


    /**
     * Adds principal DNs to the group's member attribute. The true flag selects principal-specific
     * audit keys and error codes in linkMembers.
     */
    public void linkPrincipals(IdentitySource identitySource,
                               GUID groupId, GUID[] pguids)
        throws DataNotFoundException, UnexpectedDataStoreException,
               DuplicateDataException, InvalidArgumentException
    {
        linkMembers(identitySource, groupId, pguids, true);
    }


    /**
     * Adds nested groups through the same path as linkPrincipals. On AD, a store error caused by
     * an unsupported operation is also audited under ERROR_LINK_AD_GROUPS before the same
     * exception is rethrown.
     */
    public void linkGroups(IdentitySource identitySource,
                           GUID groupId, GUID[] gguids)
        throws DataNotFoundException, UnexpectedDataStoreException,
               DuplicateDataException, InvalidArgumentException
    {
        try
        {
            linkMembers(identitySource, groupId, gguids, false);
        }
        catch (UnexpectedDataStoreException use)
        {
            // The cause is the exception that updateGroup wrapped, so this catches the directory
            // refusing the nested add on AD.
            if (identitySource.isAD() &&
                use.getCause() instanceof OperationNotSupportedException)
            {
                auditLog.logSystemEvent(SystemActionKey.UPDATE_GROUP, Result.FAIL,
                                            ReasonKey.ERROR_LINK_AD_GROUPS, use,
                                            identitySource.getName(), groupId.getId());
            }
            throw use;
        }

    }


    /**
     * Turns the target GUIDs into DN strings and sends them as one add Modification on the member
     * attribute through updateGroup, so all targets are added in a single modify request. Errors
     * are audited under the link action chosen by linkPrincipal.
     */
    private void linkMembers(IdentitySource identitySource, GUID groupId,
                             GUID[] targets, boolean linkPrincipal)
        throws DuplicateDataException, DataNotFoundException,
               InvalidArgumentException
    {
        String[] targetIds = new String[targets.length];
        // The same action key is used for every audit event written by this call.
        SystemActionKey action = linkPrincipal ?
                                 SystemActionKey.LINK_GROUP_PRINCIPAL :
                                 SystemActionKey.LINK_GROUP_GROUP;

        for (int i = 0; i < targets.length; i++)
        {
            targetIds[i] = (targets[i]).getId();
        }

        try
        {
            // The member attribute name comes from getGroupMapMember(), so the DNs are stored
            // wherever the identity source keeps group membership.
            Modification mod = Modification.add(
                identitySource.getGroupMapMember(), targetIds);
            updateGroup(identitySource, groupId,
                        new Modification[] {mod});
        }
        catch (InvalidArgumentException iae)
        {
            // Argument errors from updateGroup, such as a read-only source, are audited and
            // rethrown unchanged.
            auditLog.logSystemEvent(action, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iae,
                                        identitySource.getName(), groupId.getId());
            throw iae;
        }
        catch (ConcurrentUpdateException ce)
        {
            auditLog.logSystemEvent(action, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ce,
                                        identitySource.getName(), groupId.getId());
            // UnexpectedDataStoreException can be thrown here without being declared, so it is
            // unchecked; a concurrent update is wrapped in it.
            throw new UnexpectedDataStoreException(ce);
        }
        catch (DuplicateDataException dde)
        {
            // On a duplicate, the current direct members are read to name the offending target.
            // The first target found among them gives a specific error carrying the group and
            // target IDs. If no target matches by GUID equality, the original exception is
            // rethrown.
            GUID[] currentMembers = getDirectMembers(identitySource, groupId);

            for (GUID target : targets)
                for (GUID member : currentMembers)
                    if (member.equals(target))
                        throw new DuplicateDataException(
                            "The " + (linkPrincipal ? "principal" : "group") +
                            "is already a member of the group",
                            (linkPrincipal ? "GROUP_CANT_LINK_DUPLICATE_PRINCIPAL" :
                             "GROUP_CANT_LINK_DUPLICATE_GROUP"),
                            new String[] { groupId.getId(), target.getId() });

            throw dde;
        }
    }


    /**
     * Removes principal DNs from the member attribute, using principal-specific error codes.
     */
    public void unlinkPrincipals(IdentitySource identitySource,
                                 GUID groupId, GUID[] pguids)
        throws DataNotFoundException
    {
        unlinkMembers(identitySource, groupId, pguids, true);
    }


    /**
     * Removes nested group DNs through the same path, using group-specific error codes.
     */
    public void unlinkGroups(IdentitySource identitySource,
                             GUID groupId, GUID[] gguids)
        throws DataNotFoundException
    {
        unlinkMembers(identitySource, groupId, gguids, false);
    }


    /**
     * Removes the targets with one remove Modification on the member attribute through
     * updateGroup. When the directory refuses, it checks membership so that it can tell the caller
     * which target was not a member.
     */
    private void unlinkMembers(IdentitySource identitySource, GUID groupId,
                               GUID[] targets, boolean linkPrincipal)
        throws DataNotFoundException
    {
        String[] targetIds = new String[targets.length];
        SystemActionKey action = linkPrincipal ?
                                 SystemActionKey.LINK_GROUP_PRINCIPAL :
                                 SystemActionKey.LINK_GROUP_GROUP;

        for (int i = 0; i < targets.length; i++)
        {
            targetIds[i] = (targets[i]).getId();
        }

        try
        {
            Modification mod = Modification.remove(
                identitySource.getGroupMapMember(), targetIds);
            updateGroup(identitySource, groupId,
                        new Modification[] {mod});
        }
        catch (UnexpectedDataStoreException use)
        {
            Throwable cause = use.getCause();

            // Only an unsupported-operation cause on AD, or a missing-attribute cause when
            // isSunOne() is true, triggers the membership check. Any other store error passes
            // through unchanged.
            if ((cause instanceof OperationNotSupportedException &&
                 identitySource.isAD()) ||
                (cause instanceof NoSuchAttributeException &&
                 identitySource.isSunOne()))
            {
                // The first target missing from the direct members gives DataNotFoundException
                // with the group and target IDs. If every target is a member, the original store
                // error is rethrown, since membership was not what failed.
                GUID[] currentMembers = getDirectMembers(identitySource, groupId);

                for (GUID target : targets)
                {
                    boolean isDirectMember = false;

                    for (GUID member : currentMembers)
                    {
                        if (member.equals(target))
                        {
                            isDirectMember = true;
                            break;
                        }
                    }

                    if (!isDirectMember)
                    {
                        throw new DataNotFoundException(
                            "Cannot remove from group when not a member",
                            (linkPrincipal ? "GROUP_CANT_UNLINK_PRINCIPAL" :
                             "GROUP_CANT_UNLINK_GROUP"),
                            new String[] { groupId.getId(), target.getId() });
                    }
                }

                // All targets were group members
                throw use;
            }
            else
                throw use;
        }
        catch (InvalidArgumentException iae)
        {
            // Argument errors, unlike in linkMembers, are wrapped as UnexpectedDataStoreException,
            // which the declared throws clause allows because that exception is unchecked.
            auditLog.logSystemEvent(action, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, iae,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(iae);
        }
        catch (ConcurrentUpdateException ce)
        {
            auditLog.logSystemEvent(action, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ce,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(ce);
        }
        catch (DuplicateDataException dde)
        {
            // A duplicate reported during a removal is audited and wrapped as a store error.
            auditLog.logSystemEvent(action, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, dde,
                                        identitySource.getName(), groupId.getId());
            throw new UnexpectedDataStoreException(dde);
        }
    }


    /**
     * Returns the DNs stored in the group's member attribute, one DNGUID per value, without
     * following nested groups.
     */
    public GUID[] getDirectMembers(IdentitySource identitySource,
                                   GUID groupId)
        throws DataNotFoundException, UnexpectedDataStoreException
    {
        List<GUID> members = new ArrayList<GUID>();

        // Called only for its checks. It throws DataNotFoundException when the entry is missing or
        // is not a group, before any member read, and its result is discarded.
        lookupGroup(identitySource, groupId); // Validate group object class

        // AD has special handling here
        if (identitySource.isAD()) {
            try {
                // On AD, members are read in ranges of 1000 values through getADMembers instead of
                // one attribute read.
                return getADMembers(identitySource, groupId);
            } catch (NamingException ne) {
                throw new UnexpectedDataStoreException(ne);
            }
        }
        else {
            LdapConnection pc = getGroupConnection(identitySource, false);
            DirContext dirContext = pc.getDirContext();
            try {
                Attributes attrs = dirContext.getAttributes(
                    dirContext.getNameParser("").parse(groupId.getId()));

                NamingEnumeration mappedEleEnum = attrs.getAll();
                String members_attr = identitySource.getGroupMapMember();
                while (mappedEleEnum.hasMoreElements())
                {
                    Attribute mAttr = (Attribute)mappedEleEnum.nextElement();
                    // Attribute IDs are compared with getGroupMapMember() ignoring case, and every
                    // value is taken as a member DN string.
                    if ( (mAttr.getID().toLowerCase()).equals(members_attr.toLowerCase()) )
                    {
                        // get all distinguished names of members of this group
                        NamingEnumeration valueEnum = mAttr.getAll();
                        while (valueEnum.hasMoreElements())
                        {
                            members.add(
                                new DNGUID((String)valueEnum.nextElement()));
                        }
                    }

                }
            } catch (NameNotFoundException nnfe) {
                // A missing entry is an unexpected error here because lookupGroup has just found
                // it.
                auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nnfe,
                                            identitySource.getName(), groupId.getId());
                throw new UnexpectedDataStoreException(nnfe);
            } catch (NamingException ce) {
                auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ce,
                                            identitySource.getName(), groupId.getId());
                throw new UnexpectedDataStoreException(ce);
            }
            finally
            {
                closeContext(dirContext);
            }
        }

        // An empty array, not null, is returned when the group has no members.
        return members.toArray(new DNGUID[members.size()]);
    }


    /**
     * Reads only the named attributes of the entry at guid.getId() and flattens all their values
     * into one String array. A missing entry or an unparsable DN is audited and yields an empty
     * array, while other directory errors are thrown.
     */
    private String[] getAttrVals(IdentitySource identitySource, GUID guid, String attrs[])
    {
        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        List<String> results = new ArrayList<String>();

        try
        {
            Attributes att = dirContext.getAttributes(
                    dirContext.getNameParser("").parse(guid.getId()), attrs);

            // loop through all attributes
            NamingEnumeration attEnum = att.getAll();
            while ( attEnum.hasMoreElements() )
            {
                Attribute mAttr = (Attribute)attEnum.nextElement();
                NamingEnumeration valueEnum = mAttr.getAll();
                while ( valueEnum.hasMoreElements() )
                {
                    // Each value is cast to String, so only string-valued attributes can be read
                    // this way.
                    results.add( (String)valueEnum.nextElement() );
                }
            }
        }
        catch (NameNotFoundException nnfe)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, nnfe,
                                        identitySource.getName(), guid.getId());
        }
        catch (InvalidNameException inve)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, inve,
                                        identitySource.getName(), guid.getId());
        }
        catch (NamingException ne)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), guid.getId());
            throw new UnexpectedDataStoreException(ne);
        }
        finally
        {
            closeContext(dirContext);
        }

        return results.toArray(new String[results.size()]);
    }


    /*
     * @see com.rsa.ims.admin.dal.GroupAccess#getMemberOfGuids(com.rsa.ims.admin.data.IdentitySource, com.rsa.common.GUID)
     */
    public GUID[] getMemberOfGuids(IdentitySource identitySource, GUID groupGuid)
    {
        // Returns the DNs in the configured memberOf attribute of the given entry. It returns null
        // when memberOf is not configured, is disabled, or has no values, and isDirectMember tests
        // for that null to choose its fallback path.
        List<GUID> results = new ArrayList<GUID>();

        if ( identitySource.getGroupMapMemberOf() == null || !identitySource.isGroupMemberOfEnabled() )
        {
            return null;
        }

        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();

        try
        {
            String[] results_s = getAttrVals(identitySource, groupGuid, new String[] {identitySource.getGroupMapMemberOf()});

            if ( results_s == null || results_s.length == 0 )
            {
                return null;
            }

            for ( String s : results_s )
            {
                // Each memberOf value is taken as a DN and wrapped as a GUID without further
                // checks.
                results.add ( new DNGUID(s) );
            }
        }
        finally
        {
            closeContext(dirContext);
        }
        return results.toArray(new DNGUID[0]);
    }


    /*
     * @see com.rsa.ims.admin.dal.GroupAccess#getMemberOfGroups(com.rsa.ims.admin.data.IdentitySource, com.rsa.common.GUID)
     */
    public GUID[] getMemberOfGroups(IdentitySource identitySource, GUID principalGuid)
        throws UnexpectedDataStoreException
    {
        // First, get any groups from the token groups attribute
        List<GUID> results = new ArrayList<GUID>();
        // Token groups are tried first. They are available only on AD with memberOf enabled, and
        // any result from them is returned without a search.
        DNGUID[] tokenGroups = getTokenGroupGuids(identitySource, principalGuid);

        if (tokenGroups != null)
        {
            for (DNGUID token : tokenGroups)
                results.add(token);
        }

        // An empty token list falls through to the search, so a principal with no groups costs
        // both lookups.
        if (results.size() > 0)
            return results.toArray(new DNGUID[0]);

        // Second, go up the group hierarchy to find group memberships via search
        Map smappings = identitySource.getGroupMappings();
        // The search finds groups under the group base whose member attribute holds the
        // principal's DN. It therefore returns only direct parents, one level up, and fetches only
        // the mapped attributes.
        SearchControls sCtl = new SearchControls();
        sCtl.setSearchScope(identitySource.getGroupSearchScope());
        sCtl.setReturningAttributes(collectionToStrings(smappings.values()));

        String nneFilterString = null;
        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        try
        {

            NameParser nparser = dirContext.getNameParser("");
            Name dn =  getNameFromDN(nparser,identitySource.getGroupBaseDN());
            // Parsing rejects a malformed principal DN before searching. With group filter
            // '(objectclass=groupOfNames)' and member attribute 'member', the filter becomes
            // '(&(objectclass=groupOfNames)(member={0}))'.
            String userBinding = nparser.parse(principalGuid.getId()).toString();
            // the member DN is passed as a filter argument so it gets escaped
            nneFilterString = "(&" + identitySource.getGroupFilter()
                    + "(" + identitySource.getGroupMapMember() + "={0}))";

            // when determining the filter it could take a long time, in order to investigate
            // performance problems, verbosity tracing is desired of the search filter
            if (traceLog.isEnabled(Level.VERBOSE))
            {
                traceLog.log(Level.VERBOSE,
                             "LDAP Search filter: " + nneFilterString);
            }

            // lookup groups
            NamingEnumeration searchResults = dirContext.search(dn.toString(), nneFilterString,
                new Object[] {userBinding}, sCtl);

            // loop through the search results
            while ( searchResults.hasMoreElements() )
            {
                SearchResult searchResult = (SearchResult)searchResults.nextElement();

                String mappedName = searchResult.getNameInNamespace();

                // Each hit's full DN becomes a GUID; no count limit is set, so every matching
                // group is returned.
                results.add( new DNGUID(mappedName) );
            } // while loop
        }
        catch (PartialResultException pe)
        {
            // A partial result keeps the groups gathered before it and returns them.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                        identitySource.getName(), nneFilterString);
        }
        catch (NamingException ne)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), principalGuid.getId());
            // The original exception appears only in the message text and is not attached as the
            // cause.
            throw new UnexpectedDataStoreException(
                "exception during group search: " + nneFilterString + ": " + ne.getMessage());
        }
        finally
        {
            closeContext(dirContext);
        }

        return results.toArray(new DNGUID[0]);
    }


    /**
     * Reads only the attributes named in the request DTO plus objectclass. Each non-core value is
     * converted to the Java type registered for it in getGroupTypes(), and the result carries the
     * name and AD group type.
     */
    public GroupAccessDTO lookupGroup(IdentitySource identitySource,
                                      GroupAccessDTO groupAttributesReq)
        throws DataNotFoundException, UnexpectedDataStoreException
    {
        GroupAccessDTO groupDTO = new GroupAccessDTO();
        List<com.rsa.ims.admin.Attribute> groupAttributes = new ArrayList<com.rsa.ims.admin.Attribute>();
        com.rsa.ims.admin.Attribute[] attrs =
            groupAttributesReq.getAttributes();
        // Maps each requested lower-case name to the object registered for it in getGroupTypes();
        // only that object's runtime class is used later to choose the conversion. A name with no
        // registration maps to null.
        Map<String, Object> imsMappedAttributes =
            new HashMap<String, Object>();

        Map providerMappedAttrs =
            identitySource.getGroupTypes();

        List<String> attrNames = new ArrayList<String>();

        // objectclass is always requested so that checkGroupObjectClass can verify the entry even
        // if the caller did not ask for it.
        attrNames.add(GROUP_OC_ATTR);
        // attrs must be non-null. Each name is lower-cased, so 'Description' is requested and
        // looked up as 'description'.
        for (com.rsa.ims.admin.Attribute attr : attrs) {
            // generate a HashMap of attributes passed in
            imsMappedAttributes.put(attr.getName()
                .toLowerCase(),
                                    providerMappedAttrs.get(attr.getName()
                                                                .toLowerCase()));
            // generate a list of attribute names.
            attrNames.add(attr.getName()
                .toLowerCase());
        }
        String[] attrNameArray = (String[])attrNames
            .toArray(new String[attrNames.size()]);

        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        // lookup a group by GUID, if not found then this will throw a NamingException
        try {
            Attributes ldapAttributes = dirContext.getAttributes(
                dirContext.getNameParser("").parse(
                    groupAttributesReq.getGuid()
                    .getId()),
                attrNameArray);
            NamingEnumeration mappedEleEnum = ldapAttributes.getAll();

            checkGroupObjectClass(identitySource, groupAttributesReq.getGuid(), ldapAttributes);
            // get attributes that are mapped
            while (mappedEleEnum.hasMoreElements()) {
                Attribute mappedAttr = (Attribute)mappedEleEnum.nextElement();
                String imsMappedAttrName = mappedAttr.getID()
                    .toLowerCase();
                // Core physical attributes and the AD groupType are treated as single-valued: only
                // the first value is read, and it is used for the name or the type. Other core
                // attributes are read but not copied into the DTO.
                if (identitySource.isGroupCorePhysical(imsMappedAttrName) ||
                    (identitySource.isAD() && imsMappedAttrName.equalsIgnoreCase("groupType")))
                {
                    // Get single value allowed mapped names
                    NamingEnumeration valueEnum = mappedAttr.getAll();
                    String ldapNativeValue = (String)valueEnum.next();

                    if (imsMappedAttrName.equals(identitySource.getGroupMapName())) {
                        // Group Name
                        groupDTO.setName(ldapNativeValue);
                    }

                    if ( identitySource.isAD() &&
                         imsMappedAttrName.equalsIgnoreCase("groupType") )
                    {
                        // An invalid AD type fails the whole lookup as not found, as in the
                        // GUID-based lookupGroup.
                        if ( isValidGroupType((ldapNativeValue)) )
                        {
                            groupDTO.setADGroupType(ldapNativeValue);
                        } else {
                            throw new DataNotFoundException("Invalid AD Group Type, return not found", "GROUP_TYPE_INVALID_LDAP",
                                                            groupAttributesReq.toString());
                        }
                    }

                }
                else
                {
                    com.rsa.ims.admin.Attribute groupAttr =
                        new com.rsa.ims.admin.Attribute();
                    groupAttr.setName(imsMappedAttrName);
                    NamingEnumeration valueEnum = mappedAttr.getAll();

                    // Non-core attributes with no registered type are dropped. This also drops
                    // objectclass when it was requested only for the class check.
                    if (imsMappedAttributes.get(groupAttr.getName()) != null)
                    {
                        List<Object> values = new ArrayList<Object>();
                        if (imsMappedAttributes.get(groupAttr.getName()) instanceof Date)
                        {
                            while (valueEnum.hasMoreElements())
                            {
                                Date en_date = null;
                                try
                                {
                                    // Dates are parsed from the directory's string form by
                                    // TimestampHelper.denormalizeForLDAP, and one unparsable value
                                    // aborts the whole lookup.
                                    en_date = TimestampHelper.denormalizeForLDAP((String) valueEnum.nextElement());
                                }
                                catch(ParseException pex) {
                                   throw new UnexpectedDataStoreException("Failed to parse date string", pex);
                                }
                                values.add(en_date);
                            }
                            groupAttr.setValues((Date[])
                                                values
                                                .toArray(new Date[0]));
                        }
                        else if (imsMappedAttributes.get(groupAttr.getName()) instanceof Integer)
                        {
                            while (valueEnum.hasMoreElements())
                            {
                                // Integer.valueOf throws NumberFormatException on text such as
                                // '12a', and it propagates to the caller.
                                Integer en_int = (Integer.valueOf(
                                    (String)valueEnum.nextElement()));
                                values.add(en_int);
                            }
                            groupAttr.setValues((Integer[])
                                                values
                                                .toArray(new Integer[0]));
                        }
                        else if (imsMappedAttributes.get(groupAttr.getName()) instanceof Boolean)
                        {
                            while (valueEnum.hasMoreElements())
                            {
                                // Boolean.valueOf never fails: 'true' in any case gives true and
                                // any other text gives false, so 'yes' becomes false.
                                Boolean en_bool = (Boolean.valueOf(
                                    (String)valueEnum.nextElement()));
                                values.add(en_bool);
                            }
                            groupAttr.setValues((Boolean[])
                                                values
                                                .toArray(new Boolean[0]));
                        }
                        else if (imsMappedAttributes.get(groupAttr.getName()) instanceof Float)
                        {
                            while (valueEnum.hasMoreElements())
                            {
                                // Float.valueOf accepts decimal text such as '2.5' and throws
                                // NumberFormatException on anything it cannot parse.
                                Float en_float = (Float.valueOf((String)valueEnum.nextElement()));
                                values.add(en_float);
                            }
                            groupAttr.setValues((Float[])
                                                values
                                                .toArray(new Float[0]));
                        }
                        else if (imsMappedAttributes.get(groupAttr.getName()) instanceof String)
                        {
                            while (valueEnum.hasMoreElements())
                            {
                                String en_stg = (String)valueEnum.nextElement();
                                values.add(en_stg);
                            }
                            groupAttr.setValues((String[])
                                                values
                                                .toArray(new String[0]));
                        }

                        if (groupAttr.getValues() != null) {
                            groupAttributes.add(groupAttr);
                        }
                    }
                }
            }
            groupDTO.setAttributes((com.rsa.ims.admin.Attribute[])groupAttributes
                .toArray(new com.rsa.ims.admin.Attribute[groupAttributes.size()]));
        }
        catch (
            PartialResultException pre) {
            // PartialResultException is reported if referential integrity is not completely
            // achieved
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pre,
                                        identitySource.getName(), groupAttributesReq.toString());
            // A partial result is reported as not found with the same code as the GUID-based
            // lookup.
            throw new DataNotFoundException("", "PRINCIPAL_NOT_FOUND_LDAP",
                                            groupAttributesReq.toString());
        }
        catch (NameNotFoundException nnfe)
        {
            // Unlike in the GUID-based lookup, a missing entry here is not audited.
            throw new DataNotFoundException("", "GROUP_NOT_FOUND_LDAP",
                groupAttributesReq.toString());
        }
        catch (NamingException ne)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), groupAttributesReq.getGuid().getId());
            throw new UnexpectedDataStoreException(ne);
        }
        finally {
            closeContext(dirContext);
        }

        // The request's GUID object itself is returned, not a new DNGUID.
        groupDTO.setGuid(groupAttributesReq.getGuid());
        return groupDTO;
    }

    /**
     * Accepts the entry only if one of its object class values equals, ignoring case, the first
     * class in the configured list. With 'groupOfNames,top', an entry of classes 'top' and
     * 'groupOfNames' passes, while one with only 'top' fails with DataNotFoundException.
     */
    private void checkGroupObjectClass(IdentitySource identitySource, GUID groupId, Attributes groupAttrs)
        throws DataNotFoundException, UnexpectedDataStoreException
    {
        Attribute objectClassAttribute = groupAttrs.get("objectclass");
        String defaultObjectClass = getDefaultGroupObjectClass(identitySource);

        NamingEnumeration valueEnum = null;
        boolean validObject = false;
        try {
            valueEnum = objectClassAttribute.getAll();
            while (valueEnum.hasMoreElements()) {
                String ocValue = (String)valueEnum.nextElement();
                // A null value ends the scan and leaves the entry rejected.
                if (ocValue == null) {
                    break;  // no object class found
                }

                if (ocValue.equalsIgnoreCase(defaultObjectClass)) {
                    validObject = true;
                    break;
                }
            }
        } catch (NamingException ne) {
            throw new UnexpectedDataStoreException("Naming exception:" + ne.getLocalizedMessage());
        } finally {
            // The enumeration is closed even after a match breaks out of the loop, and a close
            // failure is thrown as UnexpectedDataStoreException.
            if (null != valueEnum) {
                try {
                    valueEnum.close();
                    } catch (NamingException ne) {
                        throw new UnexpectedDataStoreException("Naming exception:" + ne.getLocalizedMessage());
                    }
            }
        }

        if (!validObject) {
            //Not a group object
            throw new DataNotFoundException("Not a group object", groupId.getId());
        }
    }

    /*
     * @see com.rsa.ims.admin.dal.GroupAccess#isDirectMember(com.rsa.ims.admin.data.IdentitySource,
     *                          com.rsa.common.GUID, com.rsa.common.GUID)
     */
    public boolean isDirectMember(IdentitySource identitySource,
                                  GUID groupGuid, GUID principalGuid)
        throws DataNotFoundException, UnexpectedDataStoreException
    {
        // Decides membership in this order: through the principal's memberOf values when that
        // attribute is configured, then through ranged member reads on AD, and otherwise through
        // an object-scope search of the group entry filtered on the member attribute.
        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        String nneFilterString = null;
        try
        {

            NameParser nparser = dirContext.getNameParser("");

            // Confirms that the group exists and is a group before any membership test; its GUID's
            // DN is the base of the final search.
            GroupAccessDTO group = lookupGroup(identitySource, groupGuid);

            // try getting member of groups first to see if is quick..
            GUID[] memberOfGroups = getMemberOfGuids(identitySource, principalGuid);
            // When memberOf data exists, it decides the answer outright. A matching group is
            // looked up again and gives true, since lookupGroup either returns a DTO or throws; no
            // match gives false without reading the group entry.
            if ( memberOfGroups != null )
            {
                for ( GUID loopMemberOfGroup : memberOfGroups )
                {
                    // Both DNs are parsed and compared as Name objects, so equality follows the
                    // parser's Name type rather than the exact string text.
                    if ( nparser.parse(loopMemberOfGroup.getId()).equals(nparser.parse(groupGuid.getId())) )
                    {
                        GroupAccessDTO in_group = lookupGroup(identitySource,loopMemberOfGroup);
                        return ( in_group != null );
                    }
                }
                return false;
            }

            // AD has special handling here
            if (identitySource.isAD() && memberOfGroups == null) {
                try {
                    // On AD, the group's member values are scanned in ranges until the principal
                    // is found or the values run out.
                    return isADMember(identitySource, groupGuid, principalGuid);
                } catch (NamingException ne) {
                    throw new UnexpectedDataStoreException(ne);
                }
            }

            String[] attrNames = new String[1];
            attrNames[0] = GROUP_OC_ATTR;

            // setup a search controls
            SearchControls sCtl = new SearchControls();
            // Object scope on the group's own DN returns at most the group itself, and only when
            // its member attribute holds the principal's DN, which fills the {0} argument. Only
            // objectclass is returned, to keep the reply small.
            sCtl.setCountLimit(5);
            sCtl.setSearchScope(SearchControls.OBJECT_SCOPE);
            sCtl.setReturningAttributes(attrNames);

            Name dn = nparser.parse(group.getGuid().getId());

            // the member DN is passed as a filter argument so it gets escaped
            nneFilterString = identitySource.getGroupMapMember()
                + "={0}";

            // when determining the filter it could take a long time, in order to investigate
            // performance problems, verbosity tracing is desired of the search filter
            if (traceLog.isEnabled(Level.VERBOSE))
            {
                traceLog.log(Level.VERBOSE,
                             "LDAP Search filter: " + nneFilterString);
            }


            // lookup groups
            NamingEnumeration searchResults = dirContext.search(dn,
                nneFilterString, new Object[] {nparser.parse(principalGuid.getId()).toString()}, sCtl);

            // Any result means the principal is a direct member; an empty enumeration falls
            // through to false.
            if (searchResults.hasMoreElements()) {
                return true;
            }
        }
        // PartialResultException is reported if referential integrity is not completely
        // achieved
        catch (PartialResultException pe)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                        identitySource.getName(), nneFilterString);
            // A partial result is audited as a warning and answered as not a member.
            return false;
        }
        catch (SizeLimitExceededException slee)
        {
            // treated as not a member
        }
        catch (NamingException ne)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                        identitySource.getName(), groupGuid.getId(), principalGuid.getId());
            // Other directory errors are audited with both the group and principal DNs, then
            // wrapped.
            throw new UnexpectedDataStoreException(
                "exception during group search: ", ne);
        }
        finally {
            closeContext(dirContext);
        }
        return false;
    }

    /**
     * Returns the first comma-separated token of the configured object classes, so
     * 'groupOfNames,top' gives 'groupOfNames'.
     */
    private String getDefaultGroupObjectClass(IdentitySource identitySource) {
        StringTokenizer st = new StringTokenizer(identitySource.getGroupObjectclass(), ",");
        return (String)st.nextElement();
    }

    // Method to determine if a queried principal is a member of a queried group
    // This method uses the AD-specific range= attribute to get members
    private boolean isADMember(IdentitySource identitySource,
                               GUID groupGuid, GUID principalGuid)
        throws NamingException
    {
        // With a target, getADMembers stops at the first value equal to it, so the array holds one
        // entry on a match and none otherwise.
        GUID[] hits = getADMembers(identitySource, groupGuid, principalGuid);
        if ( hits.length > 0)
        {
            return true;
        }
        return false;
    }

    // Gets all members of an AD group using the AD-specific range= attribute
    private DNGUID[] getADMembers(IdentitySource identitySource, GUID groupGuid)
        throws NamingException
    {
         // Passes null as the target so that every member value is collected.
         return getADMembers(identitySource, groupGuid, null);
    }

    // This method uses the AD-specific range= attribute to get members
    private DNGUID[] getADMembers(IdentitySource identitySource,
                                  GUID groupGuid, GUID targetPrincipal)
        throws NamingException
    {
        // Requests the member attribute in windows of rangeStep values, such as
        // 'member;Range=0-999' and then 'member;Range=1000-1999'.
        int rangeLow = 0;
        int rangeStep = 1000;
        int rangeHigh = rangeLow + rangeStep - 1;
        boolean done = false;

        List<DNGUID> results = new ArrayList<DNGUID>();

        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();

        try
        {
            // Ends when a returned attribute ID ends with '*', which marks the last range, when
            // the entry comes back with no attributes, or when the target is found.
            while ( !done )
            {
                SearchControls sCtl = new SearchControls();
                sCtl.setSearchScope(SearchControls.OBJECT_SCOPE);
                String range = rangeLow + "-" + rangeHigh;
                sCtl.setReturningAttributes(new String[] {identitySource.getGroupMapMember() + ";Range=" + range});

                NameParser nparser = dirContext.getNameParser("");
                Name dn = nparser.parse(groupGuid.getId());


                // lookup groups
                NamingEnumeration searchResults = dirContext.search(dn,"(objectclass=*)", sCtl);

                // loop through the search results
                while ( searchResults.hasMoreElements() && !done )
                {
                    SearchResult searchResult = (SearchResult)searchResults.next();
                    Attributes attrs = searchResult.getAttributes();
                    if ( attrs == null )
                        continue;

                    // loop through all attributes
                    NamingEnumeration attEnum = attrs.getAll();
                    // No attributes at all means the requested range lies past the last value, so
                    // reading stops.
                    if ( !attEnum.hasMoreElements() )
                    {
                        done = true;
                    }
                    while ( attEnum.hasMoreElements() )
                    {
                        Attribute attr = (Attribute)attEnum.nextElement();
                        String id = attr.getID();
                        // a range ending in "*" is the last chunk
                        if ( id.endsWith("*") )
                        {
                            done = true;
                        }
                        NamingEnumeration valEnum = attr.getAll();
                        while ( valEnum.hasMoreElements() )
                        {
                            String val = (String)valEnum.nextElement();
                            DNGUID thisDN = new DNGUID(val);
                            // With no target, every value is collected. With a target, only the
                            // matching DN, compared as a parsed Name, is kept, and the remaining
                            // values of that chunk are not read.
                            if ( targetPrincipal == null )
                            {
                                results.add(thisDN);
                            }
                            else if ( nparser.parse(thisDN.getId()).equals(nparser.parse(targetPrincipal.getId())) )
                            {
                                done = true;
                                results.add(thisDN);
                                break;
                            }
                        }
                    }

                    // Moves the window by rangeStep, so 0-999 becomes 1000-1999 for the next
                    // search.
                    rangeLow += rangeStep;
                    rangeHigh += rangeStep;
                }
            }
        }
        catch (PartialResultException pe)
        {
            // A partial result ends the read with the values collected so far; other
            // NamingExceptions propagate to the caller.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                        identitySource.getName(), groupGuid.getId());
        } finally {
            closeContext(dirContext);
        }

        return results.toArray(new DNGUID[results.size()]);
    }


    /*
     * @see com.rsa.ims.admin.dal.GroupAccess#getTokenGroupGuids(com.rsa.ims.admin.data.IdentitySource,
     *                                                               com.rsa.common.GUID)
     */
    public DNGUID[] getTokenGroupGuids(IdentitySource identitySource, GUID principalGuid)
    {
        // Resolves the principal's tokenGroups SIDs to group DNs. It returns null when memberOf is
        // not configured or enabled, when the source is not AD, when the SID read fails, or when
        // there are no SIDs; otherwise it returns a possibly empty array.
        List<DNGUID> results = new ArrayList<DNGUID>();

        if ( identitySource.getGroupMapMemberOf() == null || !identitySource.isGroupMemberOfEnabled() ||
             !identitySource.isAD() )
        {
            return null;
        }

        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();

        try
        {
            // search for group sids under the member
            List<String> groupSids = null;
            try
            {
                groupSids = getMemberGroupSidsForUserOrGroup(identitySource, principalGuid.getId());
            } catch (NamingException ne) {
                auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.FAIL,
                                            ReasonKey.UNEXPECTED_LDAP_EXCEPTION, ne,
                                            identitySource.getName(), principalGuid.getId());
                return null;
            }

            if ( groupSids == null || groupSids.size() == 0 ) {
                return null;
            }

            for ( String sid : groupSids )
            {
                // get the dn of the group associated with the sid
                String dn = null;
                try {
                    // Each SID is looked up separately. One that fails to resolve is traced at
                    // VERBOSE and skipped, and one with no matching entry yields a null DN and is
                    // skipped too.
                    dn = getDNFromSID(identitySource, sid);
                } catch (NamingException ne) {
                    if (traceLog.isEnabled(Level.VERBOSE)) {
                        if (sid != null) {
                            traceLog.log(Level.VERBOSE, "Group sid not found: " + sid);
                        }
                    }
                    continue;
                }
                if ( dn != null )
                {
                    results.add( new DNGUID(dn) );
                }
            }
        }
        finally
        {
            closeContext(dirContext);
        }

        return results.toArray(new DNGUID[0]);
    }

    // This method gets all the member group sids for the user or group
    // It uses the AD-specific attribute 'tokenGroups'
    private List<String> getMemberGroupSidsForUserOrGroup(IdentitySource identitySource,
                                                          String principalGuid)
        throws NamingException
    {
        // Reads the principal entry with an object-scope search and converts every binary
        // tokenGroups value to its text SID with sid2String. cn and memberOf are requested but not
        // used here.
        List<String> results = new ArrayList<String>();

        // A user-pool connection is used for the principal read, while getDNFromSID resolves the
        // SIDs through group-pool connections.
        LdapConnection pc = getUserConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        try
        {

            String[] attrNames = new String[3];
            attrNames[0] = "cn";
            attrNames[1] = "tokenGroups";
            attrNames[2] = "memberOf";

            // setup a search controls
            SearchControls sCtl = new SearchControls();
            sCtl.setSearchScope(SearchControls.OBJECT_SCOPE);
            sCtl.setReturningAttributes(attrNames);

            // The DN is wrapped as a single CompositeName component rather than parsed with the
            // LDAP name parser.
            Name dn = new CompositeName().add(principalGuid);

            // lookup the principal
            NamingEnumeration searchResults = dirContext.search(dn,
                    "(objectClass=*)", sCtl);

            // loop through the search results
            while ( searchResults.hasMoreElements() )
            {
                SearchResult searchResult = (SearchResult)searchResults.nextElement();
                Attributes attrs = searchResult.getAttributes();
                if ( attrs == null )
                    continue;

                // collect tokenGroups
                Attribute attribute = attrs.get("tokenGroups");
                if ( attribute != null )
                {
                    NamingEnumeration ae = attribute.getAll();
                    while( ae.hasMoreElements() ) {
                        // Each value is cast to byte[], so the connection must deliver tokenGroups
                        // as binary data.
                        byte[] data = (byte[])ae.nextElement();
                        String sid = sid2String(data);
                        results.add(sid);
                    }
                }
            }
        }
        catch (PartialResultException pe)
        {
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                        identitySource.getName(), principalGuid);
        }
        finally
        {
            closeContext(dirContext);
        }

        return results;
    }

    // This method uses the AD-specific objectSID attribute to get a user's groups
    // Given an objectSID, an LDAP search for the objectDN is made
    private String getDNFromSID(IdentitySource identitySource, String sid)
        throws NamingException
    {
        // Searches the whole subtree under the group base for an entry whose objectSID equals the
        // given text SID, such as '(objectSID=S-1-2-3)'. It returns that entry's DN, or null when
        // nothing matches.
        String dn = null;

        LdapConnection pc = getGroupConnection(identitySource, false);
        DirContext dirContext = pc.getDirContext();
        try
        {

            // setup a search controls
            SearchControls sCtl = new SearchControls();
            sCtl.setSearchScope(SearchControls.SUBTREE_SCOPE);
            sCtl.setReturningAttributes(new String[] {"cn", "memberOf"});

            String DNfilter = "(objectSID="+sid+")";

            /*
             * We need to do a search to get the dn.
             * The last matching entry is kept.
             */
            SearchResult searchResult = null;

            // lookup groups
            NamingEnumeration searchResults = dirContext.search(getNameFromDN(dirContext.getNameParser(""),
                identitySource.getGroupBaseDN()).toString(), DNfilter, sCtl);

            while ( searchResults.hasMoreElements() ) {
                searchResult = (SearchResult)searchResults.nextElement();
                dn = searchResult.getNameInNamespace();
            }
        } catch (PartialResultException pe)
        {
            // A partial result keeps whatever DN was found before it, which may be null.
            auditLog.logSystemEvent(SystemActionKey.READ_GROUP, Result.WARN,
                                        ReasonKey.UNEXPECTED_LDAP_EXCEPTION, pe,
                                        identitySource.getName(), sid);
        } finally {
            closeContext(dirContext);
        }

        return dn;
    }

    /**
     * Parses a base DN string with the context's parser. A null or empty string yields an empty
     * LdapName, so searches based on it start at the connection's root context.
     */
    private Name getNameFromDN(NameParser nparser, String stringDN)  throws NamingException {
        Name dn = null;
        List<Rdn> rdn = new ArrayList<Rdn>();

         if (stringDN == null || stringDN.equals("")) {
             dn = new LdapName(rdn);
         }
         else {
             dn =  nparser.parse(stringDN);
         }
         return dn;
    }

    // Converts a binary objectSid into its string form
    private static String sid2String(byte[] data)
    {
        // Builds the text form 'S-version-authority-sub1-sub2...', with every part joined by
        // hyphens. Two sub-authorities therefore give four numbers after 'S'.
        String R = "S";
        long version;
        long authority;
        long count;
        long rid;
        int i;
        // The version is byte 0, read as a signed byte widened to long.
        version = (long)data[0];
        String temp = R + "-" + Long.toString(version);
        authority = (long)data[4];
        // The authority is built by shifting left eight bits per step and adding unsigned bytes
        // taken from offset 4 onward.
        for (i=0;i<4;i++)
        {
           authority <<= 8;
           authority += (long)data[4+i] & 0xFF;
        }
        temp += "-" + Long.toString(authority);
        // The sub-authority count comes from bytes 1 and 2, with byte 2 as the high byte.
        count = (long)(data[2] << 8) + (long)(data[1] & 0xFF);
        for (i=0; i<count; i++)
        {
            // Each sub-authority is four bytes stored least significant first, at offsets 8+4i to
            // 11+4i, and is combined starting from the highest offset. Bytes 0x10, 0x00, 0x00,
            // 0x00 at offsets 8 to 11 give 16.
            rid = (long)data[11+(i*4)] & 0xFFL;
            for (int j = 1; j<4; j++)
            {
                rid <<= 8;
                rid += (long)data[11-j+(i*4)] & 0xFFL;
            }
            temp += "-" + Long.toString(rid);
        }
        return(temp);
    }

    /**
     * Null is invalid; otherwise the value must equal, ignoring case, one of the three group type
     * constants of GroupAccessDTO. Create, update, lookup and search all use this test to accept
     * or drop AD groups.
     */
    private static boolean isValidGroupType(String adType) {
        if (adType == null) {
            return false;
        }

        return (adType.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_GLOBAL_GROUP) ||
                adType.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_DOMAIN_LOCAL_GROUP) ||
                adType.equalsIgnoreCase(GroupAccessDTO.ADS_GROUP_TYPE_UNIVERSAL_GROUP));
    }
}
