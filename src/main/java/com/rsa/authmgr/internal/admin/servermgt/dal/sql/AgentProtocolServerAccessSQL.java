/*
 * Looks up agent protocol servers in SQL storage, by IP address or by host id, on top of the
 * generic DataObjectAccessSql base, which supplies lookup, search, the JDBC template and the
 * logger. An address lookup first runs a raw query through queryIdByAddress to get a row id. It
 * then prefixes that id, parses it as a GUID and loads the entity with lookup. SQL pieces, the
 * filter attribute name and the message keys all come from messageStrings, which is filled at
 * class load by the static helpers at the end.
 */
package com.rsa.authmgr.internal.admin.servermgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.logging.Level;

import java.util.Collection;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.IncorrectResultSizeDataAccessException;

/**
 * SQL implementation of the Agent Protocol Server data access interface.
 */
public class AgentProtocolServerAccessSQL extends DataObjectAccessSql<AgentProtocolServer> implements
        AgentProtocolServerAccess {
    /**
     * Encoded string constants.
     */
    private static final String[] messageStrings = {
            decodeToString(toKeyedChars("")),
            decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))
            , decodeToString(toKeyedChars(""))};

    /**
     * Constructor
     */
    public AgentProtocolServerAccessSQL() {
        // Binds the generic base to AgentProtocolServer as the entity type it loads and searches.
        super(AgentProtocolServer.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AgentProtocolServer lookupByIPAddress(final String ipAddressToLookfor) throws DataNotFoundException {
        // The query is assembled from seven array entries in a fixed order, and queryIdByAddress
        // binds the address to two placeholders, so the assembled SQL must expose exactly two
        // parameters.
        String sql = new StringBuilder(512).append(messageStrings[12]).append(messageStrings[11]).append(
                messageStrings[8]).append(messageStrings[7]).append(messageStrings[10]).append(messageStrings[13])
                .append(messageStrings[9]).toString();
        // A null here means the single matching row had a null id column, because the no-row and
        // many-row cases already throw inside queryIdByAddress.
        String id = queryIdByAddress(ipAddressToLookfor, sql);

        if (id == null) {
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR,
                        new StringBuilder(messageStrings[3]).append(AgentProtocolServer.class).append(
                                messageStrings[5]).append(ipAddressToLookfor).toString());
            }

            throw new DataNotFoundException(messageStrings[4], messageStrings[6], new Object[]{
                    AgentProtocolServer.class.getName(), ipAddressToLookfor});
        }

        try {
            // The stored id lacks the GUID type prefix, so messageStrings[14] is prepended before
            // parsing; lookup can still return null when no entity matches that GUID.
            AgentProtocolServer agentProtocolServer = lookup(GUID.parse(new StringBuilder(messageStrings[14]).append(id).toString()));
            if (agentProtocolServer == null) {
                if (logger.isEnabled(Level.ERROR)) {
                    logger.log(Level.ERROR,
                            new StringBuilder(messageStrings[3]).append(AgentProtocolServer.class).append(
                                    messageStrings[5]).append(ipAddressToLookfor).toString());
                }

                throw new DataNotFoundException(messageStrings[4], messageStrings[6], new Object[]{
                        AgentProtocolServer.class.getName(), ipAddressToLookfor});
            }
            return agentProtocolServer;
        }
        catch (GUID.UnknownGUIDTypeException ex) {
            // An id that GUID.parse cannot classify is treated as a data store fault rather than a
            // missing record, and is rethrown without logging.
            throw new UnexpectedDataStoreException(ex);
        }
    }

    /**
     * Method queryIdByAddress helper method to find the id by address.
     *
     * @param addressToSearch the address string to search for.
     * @param sql the sql to execute to find the address.
     *
     * @return the id that matches the address queried.
     * @throws DataNotFoundException if no single matching row is found.
     */
    private String queryIdByAddress(final String addressToSearch, final String sql) throws DataNotFoundException {
        String id = null;
        try {
            // The same address fills both placeholders. queryForObject needs exactly one row, and
            // Spring signals zero or several rows with IncorrectResultSizeDataAccessException.
            id = getJdbcTemplate().queryForObject(sql, new Object[]{addressToSearch, addressToSearch}, String.class);
        }
        catch (IncorrectResultSizeDataAccessException ex) {
            // A wrong row count is reported as not found. This catch must stay ahead of the
            // DataAccessException catch below, because that type is its superclass and would
            // otherwise swallow it.
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR,
                        new StringBuilder(messageStrings[3]).append(AgentProtocolServer.class).append(
                                messageStrings[5]).append(addressToSearch).toString());
            }

            throw new DataNotFoundException(messageStrings[4], messageStrings[6], new Object[]{
                    AgentProtocolServer.class.getName(), addressToSearch});
        }
        catch (DataAccessException ex) {
            // Any other data access failure is logged together with its cause and wrapped as an
            // unchecked store exception.
            if (logger.isEnabled(Level.ERROR)) {
                logger.log(Level.ERROR,
                        new StringBuilder(messageStrings[3]).append(AgentProtocolServer.class).append(
                                messageStrings[5]).append(addressToSearch).toString(), ex);
            }

            throw new UnexpectedDataStoreException(ex);
        }
        return id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AgentProtocolServer lookupByHostId(final GUID hostGuid) {
        // Filters on the attribute named by messageStrings[2] using the host GUID's id. A null
        // hostGuid fails here with a NullPointerException.
        Collection<AgentProtocolServer> serversCollection = search(Filter.equal(messageStrings[2], hostGuid.getId()),
                0);
        AgentProtocolServer agentProtocolServer = null;
        // Unlike lookupByIPAddress, this method returns null when nothing matches instead of
        // throwing. When several servers match, only the first one the iterator yields is
        // returned.
        if (!serversCollection.isEmpty()) {
            agentProtocolServer = serversCollection.iterator().next();
        }

        return agentProtocolServer;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDuplicateObjectMessageKey() {
        // Supplies the base class with its message keys for duplicate, not-found and in-use
        // errors.
        return messageStrings[15];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getDataNotFoundMessageKey() {
        return messageStrings[1];
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getObjectInUseMessageKey() {
        return messageStrings[0];
    }

    private static char[] toKeyedChars(final String encodedChars) {
        char[] charArray = encodedChars.toCharArray();
        // For inputs shorter than two characters, the first character is XORed with a fixed key
        // before decodeToString runs its cyclic pass.
        if (charArray.length < 2) {
            charArray[0] ^= 0x7b;
        }
        return charArray;
    }

    private static String decodeToString(final char[] encodedChars) {
        // XORs each character in place with a key that repeats every five positions; for example,
        // index 6 uses the same key as index 1.
        for (int i = 0, n = encodedChars.length; i < n; ++i) {
            encodedChars[i] ^= (i % 5 == 0) ? 0x56 : (i % 5 == 1) ? 0x7b : (i % 5 == 2) ? 0x4f : (i % 5 == 3) ? 0x78
                    : 0x7b;
        }
        // Interning lets equal constants share one String instance.
        return new String(encodedChars).intern();
    }
}
