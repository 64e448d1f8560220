/*
 * Fetches the security domain mappings of one identity source, given as a GUID string. A caller
 * sets the GUID and then runs execute, which hands on to the inherited command flow.
 * performExecute looks up the IdentitySourceAdministration bean, parses the string and keeps the
 * returned mappings in this object. Failures from the administration layer are rethrown as the
 * matching command-layer exceptions. copyResult takes the GUID and mappings from another instance
 * of this command, and reset clears both so the object can be reused.
 */
package com.rsa.admin;

import com.rsa.admin.data.SecurityDomainMappingDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.components.ComponentUtils;

public class GetISSecurityDomainMappingsCommand extends TargetableCommand {
    /**
     * Serial version id
     */
    private static final long serialVersionUID = 267873823028721506L;

    private String identitySourceGuid;

    /**
     * Result of the last run; it stays null until performExecute succeeds or copyResult fills it.
     */
    private SecurityDomainMappingDTO[] securityDomainMappings = null;
    
    @Override
    public void execute() throws CommandException, SystemException
    {
        super.execute();        
    }
    
    public void execute(CommandTarget arg0) throws CommandException, SystemException
    {
        super.execute(arg0);        
    }
    
    @Override
    protected void performExecute() throws CommandException, SystemException {
        IdentitySourceAdministration identitySourceAdmin = (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        try {
            // Parsing happens inside the try, so a malformed GUID or one of unknown type comes out
            // as an InvalidArgumentException with the INVALID_GUID code rather than escaping
            // unwrapped.
            GUID idSrcGuid = GUID.parse(identitySourceGuid);
            securityDomainMappings = identitySourceAdmin.getSecurityDomainMappings(idSrcGuid);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new com.rsa.command.exception.InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new com.rsa.command.exception.DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            // The caught exception is not passed on; only the fixed message and code reach the
            // caller.
            throw new com.rsa.command.exception.InvalidArgumentException("Bad GUID.", "INVALID_GUID");
        } catch (InsufficientPrivilegeException e) {
            throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.Command#reset()
     */
    public void reset() {
        securityDomainMappings = null;
        identitySourceGuid = null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#copyResult(com.rsa.command.TargetableCommand)
     */
    protected void copyResult(TargetableCommand tc) {
        // The cast throws ClassCastException if tc is any other command type, so tc must be an
        // instance of this same class.
        GetISSecurityDomainMappingsCommand result = (GetISSecurityDomainMappingsCommand) tc;
        securityDomainMappings = result.getSecurityDomainMappings();
        identitySourceGuid = result.getIdentitySourceGuid();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#hasReturnResult()
     */
    protected boolean hasReturnResult() {
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
     */
    protected boolean isReadyToCallExecute() {
        // A non-null GUID string is the only readiness condition. Its format is not checked here
        // and fails later, in GUID.parse.
        if (identitySourceGuid != null) {
            return true;
        }
        return false;
    }

    /**
     * @param identitySourceGuid the identitySourceGuid to set
     */
    public void setIdentitySourceGuid(String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    /**
     * @return the identitySourceGuid
     */
    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    /**
     * @return the securityDomainMappings
     */
    public SecurityDomainMappingDTO[] getSecurityDomainMappings() {
        return securityDomainMappings;
    }

    /**
     * @param securityDomainMappings the securityDomainMappings to set
     */
    public void setSecurityDomainMappings(SecurityDomainMappingDTO[] securityDomainMappings) {
        this.securityDomainMappings = securityDomainMappings;
    }
}
