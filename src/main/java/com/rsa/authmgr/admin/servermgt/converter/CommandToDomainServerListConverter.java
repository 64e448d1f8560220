package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.GUIDConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerListAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerAccess;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;

import java.util.HashSet;
import java.util.Set;

import org.apache.commons.beanutils.ConversionException;

/**
 * Bean converter of command layer AgentProtocolServerList objects to domain layer AgentProtocolServerList objects.
 */
public final class CommandToDomainServerListConverter
{

    private static final String[] messages = {decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")),
            decodeString(decodeChars("")) }; // NOPMD

    protected ServerListAdministration serverListAdmin; // NOPMD

    private AgentProtocolServerAccess serverAccess;

    /**
     * Fills the provided AgentProtocolServerList entity with the data from the provided AgentProtocolServerListDTO
     * object.
     * @param agentProtocolServerList the object to fill with data/
     * @param agentProtocolServerListDTO the object supplying the data.
     * @return the filled object.
     * @throws DataNotFoundException if a referred AgentProtocolServer is not found.
     */
    public AgentProtocolServerList convert(final AgentProtocolServerList agentProtocolServerList,
            final AgentProtocolServerListDTO agentProtocolServerListDTO) throws GUID.UnknownGUIDTypeException,
            DataNotFoundException, InvalidArgumentException
    {
        boolean old_flag = DomainToCommandServerListConverter.flag;
        // A. Simple bean property copy.
        BeanConverter.convert(agentProtocolServerList, agentProtocolServerListDTO);

        // B. Copy things manually requiring conversion or special null handling.
        // DTO.VALUE: AgentProtocolServer List id
        // DTO.VALUE: AgentProtocolServer List instance id
        GUIDConverter guidConverter = new GUIDConverter();
        agentProtocolServerList.setId((GUID) guidConverter.convert(GUID.class, agentProtocolServerListDTO.getGuid()));
        agentProtocolServerList.setInstanceId((GUID) guidConverter.convert(GUID.class, agentProtocolServerListDTO
                .getInstanceGuid()));

        AgentProtocolServerDTO[] agentProtocolServerDTOs = agentProtocolServerListDTO.getAgentProtocolServerDTOs();
        if (agentProtocolServerDTOs == null)
        {
            throw new InvalidArgumentException(messages[4], messages[3]);
        }
        if (!agentProtocolServerListDTO.isAutomaticServerList() && agentProtocolServerDTOs.length == 0)
        {
            throw new InvalidArgumentException(messages[2], messages[3]);
        }
        AgentProtocolServerDTO serverDTO = null;
        Set<AgentProtocolServer> set = new HashSet<AgentProtocolServer>();
        int i = 0;
        while (true)
        {
            if (i < agentProtocolServerDTOs.length)
            {
                serverDTO = agentProtocolServerDTOs[i];
            }
            else
            {
                agentProtocolServerList.setAgentProtocolServers(set);
                if (!old_flag)
                {
                    return agentProtocolServerList;
                }
            }
            // with the flag set, the null checks are skipped and the last entry is processed again
            if (serverDTO != null || old_flag)
            {
                String dtoGuid = serverDTO.getGuid();
                if (dtoGuid != null || old_flag)
                {
                    AgentProtocolServer server = serverAccess.lookup(GUID.parse(dtoGuid));
                    set.add(server);
                }
                else
                {
                    throw new ConversionException(messages[1]);
                }
            }
            else
            {
                throw new ConversionException(messages[0]);
            }
            i++;
        }
    }

    /**
     * Sets the server list administration to use with this converter.
     * @param serverListAdmin the server list administration to set.
     */
    public void setServerListAdmin(final ServerListAdministration serverListAdmin)
    {
        this.serverListAdmin = serverListAdmin;
    }

    /**
     * Sets the server access to use with this converter.
     * @param serverAccess the server access to set.
     */
    public void setServerAccess(final AgentProtocolServerAccess serverAccess)
    {
        this.serverAccess = serverAccess;
    }

    /**
     * XORs each character with a key chosen by its position and interns the result.
     */
    private static String decodeString(final char[] message)
    {

        char[] ascii = message;
        for (int count = 0, size = ascii.length; count < size; count++)
        {
            int key;
            switch (count % 5)
            {
                case 0:
                    key = 47;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 37;
                    break;
                case 3:
                    key = 109;
                    break;
                default:
                    key = 42;
                    break;
            }
            ascii[count] = (char) (ascii[count] ^ key);
        }
        return new String(ascii).intern();
    }

    /**
     * Converts the string to characters, flipping the first one of strings shorter than two characters.
     */
    private static char[] decodeChars(final String string)
    {

        char[] chars = string.toCharArray();
        if (chars.length < 2)
        {
            chars[0] ^= 0x2A;
        }
        return chars;
    }

}
