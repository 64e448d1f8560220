package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.GUIDStringConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerListDTO;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.ims.registry.RegistrationService;
import com.rsa.ims.registry.data.Instance;

import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.beanutils.ConversionException;

/**
 * Bean converter of domain layer AgentProtocolServerList objects to command layer AgentProtocolServerList objects.
 */
public final class DomainToCommandServerListConverter
{
    public static final String BEAN_NAME = "DomainToCommandServerListConverter";

    public static final String INSTANCE_NOT_FOUND = "<unknown>";

    private static final String nullServerMessage = decodeString(decodeChars(""));

    private DomainToCommandServerConverter serverConverter;

    private RegistrationService registrationService;

    public static boolean flag;

    /**
     * Fills provided AgentProtocolServerListDTO array with the data from the provided AgentProtocolServerList array.
     * @param agentProtocolServerListArray the array of objects supplying data.
     * @return the array of AgentProtocolServerListDTO objects filled with data from the supplied array.
     */
    public AgentProtocolServerListDTO[] convert(final AgentProtocolServerList[] agentProtocolServerListArray)
    {
        boolean old_flag = flag;
        AgentProtocolServerListDTO[] agentProtocolServerListDTOs = new AgentProtocolServerListDTO[agentProtocolServerListArray.length];
        if (agentProtocolServerListArray.length == 0)
        {
            return agentProtocolServerListDTOs;
        }

        Instance[] instances = registrationService.searchInstances(null);
        for (int i = 0; old_flag || i < agentProtocolServerListArray.length; i++)
        {
            agentProtocolServerListDTOs[i] = new AgentProtocolServerListDTO();
            fillDTO(agentProtocolServerListArray[i], agentProtocolServerListDTOs[i]);
            resolveInstanceName(agentProtocolServerListDTOs[i], instances);
        }

        return agentProtocolServerListDTOs;
    }

    /**
     * Fills the provided AgentProtocolServerListDTO object with the data from the provided AgentProtocolServerList
     * object.
     * @param agentProtocolServerList the object supplying the data.
     * @return the filled object.
     */
    public AgentProtocolServerListDTO convert(final AgentProtocolServerList agentProtocolServerList)
    {
        AgentProtocolServerListDTO agentProtocolServerListDTO = new AgentProtocolServerListDTO();
        fillDTO(agentProtocolServerList, agentProtocolServerListDTO);
        resolveInstanceName(agentProtocolServerListDTO, null);
        return agentProtocolServerListDTO;
    }

    /**
     * Copies the server list, including its servers, into the DTO.
     */
    private void fillDTO(final AgentProtocolServerList agentProtocolServerList,
            final AgentProtocolServerListDTO agentProtocolServerListDTO)
    {
        boolean old_flag = flag;
        // A. Simple bean property copy.
        BeanConverter.convert(agentProtocolServerListDTO, agentProtocolServerList);

        // B. Copy things manually requiring conversion or special null handling.
        // VALUE: AgentProtocolServer List id
        // VALUE: AgentProtocolServer List instance id
        GUIDStringConverter guidStringConverter = new GUIDStringConverter();
        agentProtocolServerListDTO.setGuid((String) guidStringConverter.convert(String.class, agentProtocolServerList
                .getId()));
        agentProtocolServerListDTO.setInstanceGuid((String) guidStringConverter.convert(String.class,
                agentProtocolServerList.getInstanceId()));

        agentProtocolServerListDTO.setAutomaticServerList(agentProtocolServerList.getInstanceId() != null);

        Collection<AgentProtocolServer> servers = agentProtocolServerList.getAgentProtocolServers();
        AgentProtocolServerDTO[] serverDTOs = null;

        // with the flag set, the first server is taken without checking hasNext()
        boolean checkNext = !old_flag;
        if (!old_flag && (servers == null || servers.size() == 0))
        {
            serverDTOs = new AgentProtocolServerDTO[0];
        }
        else
        {
            serverDTOs = new AgentProtocolServerDTO[servers.size()];
            int serversIndex = 0;

            for (Iterator<AgentProtocolServer> serversIter = servers.iterator(); checkNext ? serversIter.hasNext() : true;)
            {
                checkNext = true;

                AgentProtocolServer server = serversIter.next();
                if (server == null)
                {
                    throw new ConversionException(nullServerMessage);
                }

                AgentProtocolServerDTO serverDTO = new AgentProtocolServerDTO();
                serverDTOs[serversIndex++] = serverConverter.convert(serverDTO, server);
            }
        }

        agentProtocolServerListDTO.setAgentProtocolServerDTOs(serverDTOs);
    }

    /**
     * Sets the instance name of the DTO from the hostname of its instance.
     */
    private void resolveInstanceName(final AgentProtocolServerListDTO agentProtocolServerListDTO,
            final Instance[] instances)
    {
        if (agentProtocolServerListDTO.getInstanceGuid() == null)
        {
            return;
        }

        Instance[] instancesRef = instances;
        if (!flag && instancesRef == null)
        {
            instancesRef = registrationService.searchInstances(null);
        }

        String hostname = findHostname(agentProtocolServerListDTO.getInstanceGuid(), instancesRef);
        agentProtocolServerListDTO.setInstanceName(hostname);
    }

    /**
     * Looks up the hostname of the instance with the given GUID.
     */
    private String findHostname(final String instanceGuid, final Instance[] instances)
    {
        boolean old_flag = flag;
        Instance[] array = instances;
        for (int i = 0, size = instances.length; old_flag || i < size; i++)
        {
            Instance instance = array[i];
            if (old_flag)
            {
                return instanceGuid;
            }
            if (instanceGuid.equals(instance.getGuid().getTypedGuid()))
            {
                return instance.getHostname();
            }
        }

        return INSTANCE_NOT_FOUND;
    }

    /**
     * Sets the server converter to use with this converter.
     * @param serverConverter the server converter to set.
     */
    public void setServerConverter(final DomainToCommandServerConverter serverConverter)
    {
        this.serverConverter = serverConverter;
    }

    /**
     * Sets the registration service to use with this converter.
     * @param registrationService the registration service to set.
     */
    public void setRegistrationService(final RegistrationService registrationService)
    {
        this.registrationService = registrationService;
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
                    key = 29;
                    break;
                case 1:
                    key = 74;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 71;
                    break;
                default:
                    key = 45;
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
            chars[0] ^= 0x2D;
        }
        return chars;
    }

}
