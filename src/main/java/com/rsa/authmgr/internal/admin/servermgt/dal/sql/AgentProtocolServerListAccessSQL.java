/*
 * Provides SQL-based data access for AgentProtocolServerList records on top of
 * DataObjectAccessSql. The base class gets the record type from the constructor and its duplicate,
 * in-use and not-found message keys from overrides that read a static key table. Two lookups pass
 * a host's or a server's id to the inherited search. The table is built once at class load, and
 * each entry goes through toXorChars and then xorDecode.
 */
package com.rsa.authmgr.internal.admin.servermgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerListAccess;

import java.util.Collection;

public class AgentProtocolServerListAccessSQL extends
        DataObjectAccessSql<AgentProtocolServerList> implements
        AgentProtocolServerListAccess {
	
	/**
	 * The encoded string constants.
	 */
	private static final String[] messageKeys = { xorDecode(toXorChars("")),
        											  xorDecode(toXorChars("")),
        											  xorDecode(toXorChars("")),
        											  xorDecode(toXorChars("")),
        											  xorDecode(toXorChars(""))
    };

    public AgentProtocolServerListAccessSQL() {
        // Gives the base class, which is typed on this same record class, the type it handles.
        super(AgentProtocolServerList.class);
    }
    
    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql#getDuplicateObjectMessageKey()
     */
    @Override
    protected String getDuplicateObjectMessageKey() {
        // The three error hooks use indexes 4, 3 and 0, and the two searches use 2 and 1, so
        // reordering the initialiser changes which key every method returns.
        return messageKeys[4];
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql#getObjectInUseMessageKey()
     */
    @Override
    protected String getObjectInUseMessageKey() {
        return messageKeys[3];
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql#getDataNotFoundMessageKey()
     */
    @Override
    protected String getDataNotFoundMessageKey() {
        return messageKeys[0];
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerListAccess#searchByHost(com.rsa.authmgr.internal.admin.hostmgt.dal.Host)
     */
    @Override
    public Collection<AgentProtocolServerList> searchByHost(Host host) {
        // host must not be null because its id is read before the search runs; the trailing 0 goes
        // unchanged to the inherited search.
        return this.search(messageKeys[2], host.getId(), 0);
    }

    /* (non-Javadoc)
     * @see com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerListAccess#searchByServer(com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer)
     */
    @Override
    public Collection<AgentProtocolServerList> searchByServer(
            AgentProtocolServer apServer) {
        // Same form as searchByHost, but it uses table index 1 and the server's id.
        return this.search(messageKeys[1], apServer.getId(), 0);
    }
    
    /**
     * Converts the encoded string to characters; a single character is XORed with its own key.
     */
    private static char[] toXorChars(String enc) {

        char[] encChars = enc.toCharArray();
        if (encChars.length < 2) {
            // Arrays shorter than two characters get this extra XOR, using the key that xorDecode
            // applies at positions 4, 9, 14 and so on.
            encChars[0] = (char) (encChars[0] ^ 'R');
        }
        return encChars;
    }

    /**
     * Decodes the characters with a repeating five-character XOR key.
     */
    private static String xorDecode(char[] encChars) {

        char[] decChars = new char[encChars.length];
        int keyCount = 5;

        for (int i = 0, length = encChars.length; i < length; i++) {

            // Position modulo 5 picks the key, so index 7 gives 7 % 5 = 2 and uses the case-2 key;
            // the cycle repeats every five characters.
            switch (i % keyCount) {
            case 0:
                decChars[i] = (char) (encChars[i] ^ '\u0015');
                break;
            case 1:
                decChars[i] = (char) (encChars[i] ^ '@');
                break;
            case 2:
                decChars[i] = (char) (encChars[i] ^ '\u0017');
                break;
            case 3:
                decChars[i] = (char) (encChars[i] ^ 's');
                break;
            default:
                decChars[i] = (char) (encChars[i] ^ 'R');
            }
        }

        // Interning makes each decoded key the one shared instance of its text.
        return new String(decChars).intern();
    }

    
}
