/*
 * Data-access object for TrustedUserGroup records, built on DataObjectAccessSql. add and update
 * pass straight to the base class, and the three search methods call either a case-insensitive
 * filtered search or the base class's parameterized search with a query taken from texts. The
 * realm-scoped search collapses results that share an id through removeDuplicates and containsId.
 * Message keys, queries and parameter names come from the texts array, which the static
 * initializer fills by passing each stored string through decodeChars and then decodeString. The
 * static lookupFlag, together with Token.flowFlag, steers branches in the searches and helpers,
 * and it is false after class initialization.
 */
package com.rsa.authmgr.internal.admin.crossrealm.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup;
import com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroupAccess;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.hibernate.Hibernate;
import org.hibernate.type.Type;

public class TrustedUserGroupAccessSQL
        extends DataObjectAccessSql<TrustedUserGroup>
        implements TrustedUserGroupAccess
{
    /**
     * Lookup table read by position: entries 0 to 2 are the message keys returned by the overrides
     * below, 3, 4 and 8 build InvalidArgumentException messages, 6 and 9 are the queries of the id
     * searches, and 5 and 7 are parameter names. The static initializer fills it once.
     */
    private static String[] texts;
    /**
     * Static, so all instances and threads share it. search inverts it when Token.flowFlag is set,
     * and the two-id search toggles Token.flowFlag when this flag is true, so each flag changes
     * the other.
     */
    public static boolean lookupFlag;

    public TrustedUserGroupAccessSQL()
    {
        // Gives the base class the entity type that its generic operations work on.
        super(com.rsa.authmgr.internal.admin.crossrealm.dal.TrustedUserGroup.class);
    }

    @Override
    public GUID add(TrustedUserGroup object)
            throws DuplicateDataException, InvalidArgumentException
    {
        return super.add(object);
    }

    @Override
    public void update(TrustedUserGroup object)
            throws DuplicateDataException, InvalidArgumentException, ConcurrentUpdateException, DataNotFoundException
    {
        super.update(object);
    }

    @Override
    public Collection<TrustedUserGroup> search(Filter filter, GUID realmId, String tenantId, int maxResults)
    {
        boolean flag = lookupFlag;
        // The scope limits results to realmId and tenantId, with an empty extra filter.
        // searchCaseIns applies filter case-insensitively up to maxResults, and removeDuplicates
        // then drops rows that repeat an id, so fewer than maxResults groups can come back.
        Collection<TrustedUserGroup> result = removeDuplicates(searchCaseIns(filter, maxResults, buildSearchScope(realmId, Filter.empty(), tenantId), null));

        // The flag was read into flag before the search, so the new lookupFlag is the inverse of
        // its value on entry.
        if (Token.flowFlag)
        {
            lookupFlag = (!flag);
        }
        return result;
    }

    @Override
    public Collection<TrustedUserGroup> searchTrustedUserGroupsByRemotePrincipalIDAndAgentID(GUID remotePrincipalID, GUID agentID)
            throws InvalidArgumentException
    {
        boolean flag = lookupFlag;
        GUID id = remotePrincipalID;
        // With lookupFlag false, both ids are checked in turn: a null remotePrincipalID reports
        // texts[4] and a null agentID reports texts[3]. With the flag true, only remotePrincipalID
        // is checked, and its failure reports texts[3].
        if (!flag)
        {
            if (id == null) {
                throw new InvalidArgumentException(texts[4], texts[8]);
            }
            id = agentID;
        }
        if (id == null) {
            throw new InvalidArgumentException(texts[3], texts[8]);
        }
        // Both ids are bound by parameter name with the custom IMSGUIDType Hibernate type. Unlike
        // search, this result is returned without removing duplicates.
        Collection result = search(texts[6], new String[]{texts[5], texts[7]}, new Object[]{remotePrincipalID, agentID}, new Type[]{Hibernate.custom(com.rsa.authmgr.internal.common.dal.hibernate.type.IMSGUIDType.class), Hibernate.custom(IMSGUIDType.class)}, 0);

        if (flag)
        {
            Token.flowFlag = !Token.flowFlag;
        }
        return result;
    }

    @Override
    public Collection<TrustedUserGroup> searchTrustedUserGroupsByAgentID(GUID agentID)
            throws InvalidArgumentException
    {
        if (true) {
            // A null agentID is rejected with the same message pair that the two-id search uses
            // for a null agent, before any query runs.
            if (agentID == null) throw new InvalidArgumentException(texts[3], texts[8]);
        }
        // Single-value search with the texts[9] query and agentID as its only parameter; results
        // are not deduplicated.
        return search(texts[9], agentID, 0);
    }

    // Copies the groups into a new collection, skipping groups whose id is already present.
    private Collection<TrustedUserGroup> removeDuplicates(Collection<TrustedUserGroup> userGroups)
    {
        boolean flag = lookupFlag;
        Collection<TrustedUserGroup> result = new ArrayList<TrustedUserGroup>();
        Iterator<TrustedUserGroup> itr = userGroups.iterator();

        // With lookupFlag false, i=1 tests hasNext and i=0 fetches and checks the next group.
        // Input order is kept: for ids A, B, A the result is A, B. Each group scans the result
        // built so far, so the cost grows quadratically with the input size.
        int i = !flag ? 1 : 0;
        for (;;)
        {
            Object current = null;
            boolean found = false;
            int j;
            if (i != 0) {
                found = itr.hasNext();
                j = 1;
            } else {
                current = itr.next();
                j = 0;
            }
            for (;;)
            {
                if (j != 0) {
                    if (!found) {
                        current = result;
                        if (!flag) {
                            return result;
                        }
                        j = 0;
                        continue;
                    }
                    i = 0;
                    break;
                }
                TrustedUserGroup group = (TrustedUserGroup)current;
                // Groups are compared by getId() equality, not by object identity, so two distinct
                // objects with the same id count as one.
                found = containsId(result, group);
                if (!flag)
                {
                    if (!found) {
                        result.add(group);
                    }
                    i = 1;
                    break;
                }

                j = 1;
            }
        }
    }

    /**
     * Linear scan for an element whose id equals the given group's id. With lookupFlag false, it
     * returns true at the first match and false once the iterator is exhausted, including for an
     * empty collection. equals is called on each element's getId(), so elements need non-null ids.
     */
    private boolean containsId(Collection<TrustedUserGroup> collection, TrustedUserGroup trustedUserGroup)
    {
        boolean found = false;
        boolean flag = lookupFlag;
        Iterator<TrustedUserGroup> itr = collection.iterator();
        int i = !flag ? 1 : 0;
        for (;;) {
            if (i != 0) {
                if (itr.hasNext()) {
                    i = 0;
                    continue;
                }
            } else {
                TrustedUserGroup current = itr.next();
                if (!current.getId().equals(trustedUserGroup.getId())) {
                    i = 1;
                    continue;
                }
                if (flag) {
                    return true;
                }
                found = true;
                if (flag) {
                    i = 1;
                    continue;
                }
            }
            break;
        }
        return found;
    }

    /**
     * The three message-key overrides let the base class report duplicates, objects in use and
     * missing data with this entity's own keys from texts.
     */
    @Override
    protected String getDuplicateObjectMessageKey()
    {
        return texts[1];
    }

    @Override
    protected String getObjectInUseMessageKey()
    {
        return texts[2];
    }

    @Override
    protected String getDataNotFoundMessageKey()
    {
        return texts[0];
    }

    /**
     * Runs once at class load, before any instance is used. Every entry goes through decodeChars
     * and then decodeString, and lookupFlag is set to false here.
     */
    static
    {
        String[] strings = new String[10];

        strings[1] = decodeString(decodeChars(""));

        strings[2] = decodeString(decodeChars(""));

        strings[3] = decodeString(decodeChars(""));

        strings[4] = decodeString(decodeChars(""));

        strings[5] = decodeString(decodeChars(""));

        strings[6] = decodeString(decodeChars(""));

        strings[7] = decodeString(decodeChars(""));

        strings[8] = decodeString(decodeChars(""));

        strings[9] = decodeString(decodeChars(""));

        strings[0] = decodeString(decodeChars(""));

        texts = strings;
        lookupFlag = false;
    }

    /**
     * For arrays shorter than two, the first char is XORed with 0x3D; longer arrays pass through
     * unchanged.
     */
    private static char[] decodeChars(String value)
    {
        char[] chars = value.toCharArray();
        if (chars.length < 2) {
            chars[0] = ((char)(chars[0] ^ 0x3D));
        }
        return chars;
    }

    private static String decodeString(char[] chars)
    {
        int length = chars.length;
        for (int i = 0; length > i; i++)
        {
            char c = chars[i];
            int key = 0;
            // The key cycles every five positions: index 7 gives 7 % 5 = 2, so the key is 75. XOR
            // undoes itself, so applying the same keys again restores the input.
            switch (i % 5)
            {
                case 0:
                    key = 108;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 61;
            }
            c = (char)(c ^ key);
            chars[i] = c;
        }
        // Interned, so equal results share one String instance.
        return new String(chars).intern();
    }
}
