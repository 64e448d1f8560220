package com.rsa.authmgr.admin.servermgt.converter;

import com.rsa.authmgr.admin.common.data.BeanConverter;
import com.rsa.authmgr.admin.common.data.CollectionConverter;
import com.rsa.authmgr.admin.common.data.GUIDStringConverter;
import com.rsa.authmgr.admin.hostmgt.converter.DomainToCommandHostConverter;
import com.rsa.authmgr.admin.hostmgt.data.HostDTO;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.beanutils.ConversionException;

/**
 * Bean converter for converting domain layer AgentProtocolServer objects to command layer AgentProtocolServer objects.
 */
public final class DomainToCommandServerConverter
{

    private static final String[] messages = {decodeString(decodeChars("")),
            decodeString(decodeChars("")) }; // NOPMD

    public static boolean converting = false;

    /**
     * Fills the provided AgentProtocolServerDTO object with the data from the provided AgentProtocolServer object.
     * @param agentProtocolServerDTO the object to fill with data.
     * @param agentProtocolServer the object supplying the data.
     * @return the filled object.
     */
    public AgentProtocolServerDTO convert(final AgentProtocolServerDTO agentProtocolServerDTO,
            final AgentProtocolServer agentProtocolServer)
    {
        boolean old_flag = DomainToCommandServerListConverter.flag;
        // A. Simple bean property copy.
        BeanConverter.convert(agentProtocolServerDTO, agentProtocolServer);

        // B. Copy things manually requiring conversion or special null handling.
        // VALUE: Server id
        // VALUE: Server instance id
        GUIDStringConverter guidStringConverter = new GUIDStringConverter();
        agentProtocolServerDTO.setGuid((String) guidStringConverter
                .convert(String.class, agentProtocolServer.getId()));
        agentProtocolServerDTO.setInstanceGuid((String) guidStringConverter.convert(String.class, agentProtocolServer
                .getInstanceId()));

        // VALUE: Server host
        agentProtocolServerDTO.setHostDTO(convertHost(agentProtocolServer.getHost()));

        // DTO.VALUE: Alias IP addrs
        agentProtocolServerDTO.setAliasAddresses(CollectionConverter.convertToArray(agentProtocolServer
                .getAliasIpAddresses(),
                new String[0]));

        if (Token.flag)
        {
            DomainToCommandServerListConverter.flag = !old_flag;
        }
        return agentProtocolServerDTO;
    }

    /**
     * Converts the given value, which must be an AgentProtocolServer, to an AgentProtocolServerDTO.
     * @param targetType the requested type.
     * @param value the value to convert.
     * @return the converted value, or null for a null value.
     */
    public Object convert(final Class<?> targetType, final Object value)
    {
        Object convertedValue = null;

        if (!DomainToCommandServerListConverter.flag && value == null)
        {
            return convertedValue;
        }

        if (value instanceof AgentProtocolServer)
        {
            convertedValue = convertServer((AgentProtocolServer) value);
        }
        else
        {
            throw new ConversionException(messages[0]);
        }

        return convertedValue;
    }

    /**
     * Converts the server into a new AgentProtocolServerDTO.
     */
    private AgentProtocolServerDTO convertServer(final AgentProtocolServer agentProtocolServer)
    {
        return convert(new AgentProtocolServerDTO(), agentProtocolServer);
    }

    /**
     * Converts the host into a new HostDTO.
     */
    private HostDTO convertHost(final Host host)
    {
        HostDTO hostDTO = new HostDTO();

        // resolve the host converter through the bean locator
        DomainToCommandHostConverter converter = (DomainToCommandHostConverter) ComponentUtils.getBean(messages[1]);

        return converter.convert(hostDTO, host);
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
                    key = 98;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 28;
                    break;
                case 3:
                    key = 22;
                    break;
                default:
                    key = 121;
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
            chars[0] ^= 0x79;
        }
        return chars;
    }

}
