/*
 * Stores the LDAP connection details from the command-line arguments in the next free slot via the
 * SlotAdministration bean. It then records both the connection info and the returned slot name on
 * the shared arguments for later steps such as AddIdentitySource. The connection is tagged with
 * the home instance id, which stays null unless setHomeInstanceId is called before execute.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.ConnectionInfo;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.ldapslotmgt.Converter;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

public class AddLdapSlot extends OrderedAction {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AddLdapSlot.class);
    protected CreateArguments arguments;
    private String homeInstanceId;

    public AddLdapSlot() {
    }

    public void execute() throws CLUExitException {
        try {
            ConnectionInfoDTO info = this.populateConnection();
            SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils.getBean("SlotAdministration");
            // The arguments are updated only after the slot is added, so a failed add leaves them
            // untouched.
            String slotName = slotAdmin.addConnectionInfoToNextAvailableSlot(new ConnectionInfo[]{Converter.convert(info)});
            this.arguments.setConnectionInfo(info);
            this.arguments.setSlotName(slotName);
        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error adding LDAP slot for identity source", e);
            // Every failure maps to the LDAP-connection exit code, which is distinct from the one
            // AddIdentitySource uses.
            throw new CLUExitException("Unable to add LDAP connection information", e, CLUExitCodes.ADD_LDAP_CONNECTION_INFO_ERROR);
        }
    }

    private ConnectionInfoDTO populateConnection() {
        ConnectionInfoDTO info = new ConnectionInfoDTO();
        info.setPrimaryLdapUrl(this.arguments.getUrl());
        info.setSecondaryLdapUrl(this.arguments.getFailoverUrl());
        info.setUsername(this.arguments.getLdapUser());
        info.setPassword(this.arguments.getLdapPassword());
        info.setInstanceGuid(this.homeInstanceId);
        return info;
    }

    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments)args;
    }

    public void setHomeInstanceId(GUID homeInstanceId) {
        // Keeps only the typed string form, and a null GUID throws NullPointerException here.
        this.homeInstanceId = homeInstanceId.getTypedGuid();
    }
}
