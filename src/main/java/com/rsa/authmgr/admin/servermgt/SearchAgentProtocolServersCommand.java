/*
 * Searches the agent protocol servers of an instance and keeps them as DTOs for the caller.
 * performExecute looks up a ServerAdministration bean and a DomainToCommandServerConverter bean by
 * the names held in Strings.VALUES. It turns the optional instanceId into a GUID and runs the
 * search with the current filter and limit. Each domain result is converted into a new
 * AgentProtocolServerDTO, and the array is stored in agentProtocolServers. Callers read it through
 * getAgentProtocolServers, and copyResult copies that array reference in from another instance of
 * this command. The base class is only told the command is ready when limit is not negative.
 */
package com.rsa.authmgr.admin.servermgt;

import com.rsa.authmgr.admin.servermgt.converter.DomainToCommandServerConverter;
import com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO;
import com.rsa.authmgr.internal.admin.servermgt.ServerAdministration;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServer;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.webservice.encoding.XMLSerializerHiddenProperties;

/**
 * This command searches for {@link com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO}s of an instance,
 * using the filter and result limit set on the command.
 * <p/>
 * The result is available through {@link #getAgentProtocolServers()} after execution.
 *
 * @see com.rsa.authmgr.admin.servermgt.data.AgentProtocolServerDTO
 */
@XMLSerializerHiddenProperties(hiddenProperties = "agentProtocolServerDTO")
public final class SearchAgentProtocolServersCommand extends TargetableCommand {

    // Encoded bean and argument names, decoded on first use
    private static final class Strings {
        /**
         * Built once when Strings is first touched. Index 0 is the converter bean name, index 1 is
         * the argument name reported on a bad instance id, and index 2 is the ServerAdministration
         * bean name.
         */
        private static final String[] VALUES = {decode(toChars("")),
                decode(toChars("")), decode(toChars(""))};

        /**
         * Copies the input into a char array. When it has fewer than two characters, the first one
         * is XORed with a fixed mask before decode runs.
         */
        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x21;
            }
            return chars;
        }

        /**
         * XORs each char in place with one of five keys picked by its position mod 5, so the keys
         * repeat every five chars. For example, index 7 gives 7 % 5 = 2, so it uses key 16. The
         * result is interned, so repeated values share one String instance.
         */
        private static String decode(char[] chars) {
            int length = chars.length;
            for (int i = 0; i < length; i++) {
                char c = chars[i];
                int key;
                switch (i % 5) {
                    case 0:
                        key = 60;
                        break;
                    case 1:
                        key = 20;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 119;
                        break;
                    default:
                        key = 33;
                        break;
                }
                chars[i] = (char) (c ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * Null until performExecute, copyResult or a setter assigns it, and reset sets it back to
     * null.
     */
    private AgentProtocolServerDTO[] agentProtocolServers = null;

    // Stores a custom InstanceId
    private String instanceId;

    // Specifies the search/filter criteria
    private Filter filter = Filter.empty();

    // Specifies the result limit
    private int limit;

    /**
     * No arg constructor.
     */
    public SearchAgentProtocolServersCommand(){
        // Intentionally Blank
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    public void execute() throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        // Delegates to TargetableCommand unchanged; the override only restates the checked
        // exceptions a caller must handle.
        super.execute();
    }

    @Override
    public void execute(final CommandTarget paramTarget) throws InsufficientPrivilegeException,
            InvalidArgumentException,
            CommandException,
            SystemException {
        super.execute(paramTarget);

    }

    @Override
    protected void performExecute() throws InvalidArgumentException,
            InsufficientPrivilegeException {


        // Both beans are looked up by name on every execution, not cached in fields, so nothing
        // here holds them between runs.
        ServerAdministration serverAdmin =
                (ServerAdministration) ComponentUtils.getBean(Strings.VALUES[2]);
            DomainToCommandServerConverter converter =
                (DomainToCommandServerConverter) ComponentUtils.getBean(Strings.VALUES[0]);
            try {

                AgentProtocolServer serverList[];
                // A null instanceId is passed to search as a null GUID. A non-null one must parse,
                // or GUID.parse throws UnknownGUIDTypeException, which is rethrown below as an
                // InvalidArgumentException.
                GUID softtoken = null;
                if (instanceId != null) {
                    softtoken = GUID.parse(instanceId);
                }

               serverList = serverAdmin.search(softtoken, filter, limit);

                int size = serverList.length;

                // Sized to the number of hits, so a search with no matches leaves an empty array,
                // not null. Null therefore still means the search has not run or the command was
                // reset.
                agentProtocolServers =
                        new AgentProtocolServerDTO[serverList.length];  // Indicates number of records retrieved

                 // Slot i gets a fresh DTO filled from serverList[i], so the DTOs keep the order
                 // the search returned.
                 for (int i = 0; i < size; i++) {
                    agentProtocolServers[i] = new AgentProtocolServerDTO();
                    converter.convert(agentProtocolServers[i], serverList[i]);
                 }


            } catch (GUID.UnknownGUIDTypeException e) {
                // Reports the parse failure message against the argument name held in
                // Strings.VALUES[1].
                throw new InvalidArgumentException(e.getMessage(),
                        Strings.VALUES[1]);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            }


    }

    @Override
    protected boolean isReadyToCallExecute() {
    	// Only a negative limit blocks execution; zero and any positive value are accepted as they
    	// are.
    	if (limit < 0)
    	{
    		return false;
    	}
        return true;
    }


    @Override
    protected void copyResult(TargetableCommand paramCommand) {
        // Takes the result reference from the other command, which must be a
        // SearchAgentProtocolServersCommand or the cast fails with ClassCastException.
        agentProtocolServers =
            ((SearchAgentProtocolServersCommand) paramCommand).getAgentProtocolServers();
    }

    @Override
    public void reset() {
        // filter is not cleared here and keeps its last value across a reset.
        agentProtocolServers = null;
        // Stores a custom InstanceId
        instanceId = null;

        // Specifies the result limit
        limit = 0;
    }

    @Override
    protected boolean hasReturnResult() {
        // Tells the base class this command produces a result, the array read through
        // getAgentProtocolServers.
        return true;
    }

    public AgentProtocolServerDTO[] getAgentProtocolServers() {
        return agentProtocolServers;
    }

    public void setAgentProtocolServers(AgentProtocolServerDTO[] agentProtocolServers) {
        this.agentProtocolServers = agentProtocolServers;
    }

    /**
     * @deprecated replaced by {@link #getAgentProtocolServers()}
     */
    @Deprecated
    public AgentProtocolServerDTO[] getAgentProtocolServerDTO() {
        // Deprecated alias that reads and writes the same field as getAgentProtocolServers and
        // setAgentProtocolServers.
        return agentProtocolServers;
    }

    /**
     * @deprecated replaced by {@link #setAgentProtocolServers(AgentProtocolServerDTO[])}
     */
    @Deprecated
    public void setAgentProtocolServerDTO(AgentProtocolServerDTO[] agentProtocolServers) {
        this.agentProtocolServers = agentProtocolServers;
    }

    public String getInstanceId() {
        return instanceId;
    }

    public void setInstanceId(final String paramInstanceId) {
        instanceId = paramInstanceId;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getLimit() {
        return limit;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(final Filter paramFilter) {
        this.filter = paramFilter;
    }

    public static final String ATTR_HOST_ID = "";

    static final long serialVersionUID = -1957910266904602455L;
}
