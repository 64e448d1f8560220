/*
 * Adds an LDAP identity source as one step of an ordered command-line action. It builds the source
 * from a template for the chosen directory type plus values from the shared CreateArguments. It
 * then converts the source, binds it to the slot named in those arguments and stores it through
 * the IdentitySourceAdministration bean. It reads the slot name and connection info that
 * AddLdapSlot sets on the arguments, so that step has to run first on the same arguments object.
 * The new source's GUID is written back to the arguments afterwards.
 */
package com.rsa.admin.idsrc.action;

import com.rsa.admin.ConnectionPoolConfigHelper;
import com.rsa.admin.Converter;
import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.admin.util.IdentitySourceUtils;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.ldapslotmgt.SlotAdministration;
import com.rsa.ims.ldapslotmgt.SlotAlreadyInUseException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ldapslotmgt.ConnectionInfoDTO;
import com.rsa.security.SecurityContext;
import com.rsa.tools.common.action.Arguments;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.OrderedAction;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.util.Date;

public class AddIdentitySource extends OrderedAction {
    private static final TraceLog TRACE_LOG = TraceLog.getTraceLogger(AddIdentitySource.class);
    /**
     * Shared with the other steps and set through setArguments, which has to happen before execute
     * runs.
     */
    protected CreateArguments arguments;

    public AddIdentitySource() {
    }

    public void execute() throws CLUExitException {
        try {
            IdentitySourceDTO is = this.populateIdentitySource();
            this.addIS(is);
        } catch (Exception e) {
            TRACE_LOG.log(Level.ERROR, "Error adding identity source", e);
            throw new CLUExitException("Unable to add identity source", e, CLUExitCodes.ADD_IDENTITY_SOURCE_ERROR);
        }
    }

    private void addIS(IdentitySourceDTO is) throws DuplicateDataException, InvalidArgumentException, UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException, SlotAlreadyInUseException, GUID.UnknownGUIDTypeException {
        IdentitySourceAdministration ia = (IdentitySourceAdministration)ComponentUtils.getBean("IdentitySourceAdministration");
        SlotAdministration slotAdmin = (SlotAdministration)ComponentUtils.getBean("SlotAdministration");
        IdentitySource bis = Converter.convert(is);
        bis.setCheckSchema(false);
        // Runs before add, so whatever the helper sets on the converted source is part of what
        // gets stored.
        ConnectionPoolConfigHelper.configureIdentitySourceToUseSlot(slotAdmin, this.arguments.getSlotName(), is, bis);
        GUID guid = ia.add(bis);
        bis.setGuid(guid);
        // Publishes the new GUID so later steps can read it from the arguments.
        this.arguments.setIdentitySourceId(guid);
    }

    private IdentitySourceDTO populateIdentitySource() throws InvalidConfigurationException, com.rsa.command.exception.InvalidArgumentException, com.rsa.command.exception.DataNotFoundException {
        IdentitySourceDTO is = IdentitySourceUtils.readIdentitySourceTemplate(this.arguments.getDirectoryType());
        // The domain serves as both the display name and the domain name.
        is.setName(this.arguments.getDomain());
        is.setPrincipalBaseDN(this.arguments.getPrincipalDn());
        is.setGroupBaseDN(this.arguments.getGroupDn());
        is.setDomainName(this.arguments.getDomain());
        is.setAlias(this.arguments.getAlias());
        is.setReadOnly(true);
        is.setSkipValidation(true);
        String currentUser = SecurityContext.getCurrentPrincipal().getName();
        Date now = new Date(System.currentTimeMillis());
        is.setLastModifiedBy(currentUser);
        is.setLastModifiedOn(now);
        // A single-element array holding the connection recorded by the slot step.
        is.setConnectionInfos(new ConnectionInfoDTO[]{this.arguments.getConnectionInfo()});
        return is;
    }

    public void setArguments(Arguments args) {
        this.arguments = (CreateArguments)args;
    }
}
