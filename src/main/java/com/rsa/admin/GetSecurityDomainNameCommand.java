/*
 * Looks up the display name of one security domain from its GUID. The GUID string comes from the
 * constructor or setSecurityDomainGUID; performExecute parses it, asks the
 * SecurityDomainAdministration bean for the name and stores it in securityDomainName, which
 * copyResult takes from another instance and reset clears along with the input.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command returns the name of a security domain when given its GUID
 */
public class GetSecurityDomainNameCommand extends TargetableCommand {

    private static final long serialVersionUID = 1022553798368812086L;

    private String securityDomainGUID;

    private String securityDomainName;

    /**
     * Default constructor.
     */
    public GetSecurityDomainNameCommand() {
    }

    /**
     * A convenient constructor.
     * 
     * @param guid string form of a GUID.
     */
    public GetSecurityDomainNameCommand(String guid) {
        // Passing null here leaves isReadyToCallExecute returning false until
        // setSecurityDomainGUID supplies a value.
        securityDomainGUID = guid;
    }

    @Override
    protected void performExecute() throws DataNotFoundException,
            InvalidArgumentException {
        // The bean is fetched before the try block, so anything thrown while getting it is not
        // mapped by the catch clauses below.
        SecurityDomainAdministration secDomAdmin = (SecurityDomainAdministration) ComponentUtils
                .getBean("SecurityDomainAdministration");
        try {
            securityDomainName = secDomAdmin
                    .getSecurityDomainName(GUID.parse(securityDomainGUID));
        }
        catch (com.rsa.common.DataNotFoundException e) {
            // A missing domain surfaces as the command-layer DataNotFoundException wrapping the
            // library one.
            throw new DataNotFoundException(e);
        }
        catch (GUID.UnknownGUIDTypeException e) {
            // The parse error's own message is not passed on; callers see the fixed text "Invalid
            // GUID." with code INVALID_GUID.
            throw new InvalidArgumentException("Invalid GUID.",
                    "INVALID_GUID");
        }

    }

    @Override
    public void execute() throws DataNotFoundException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute();
    }

    @Override
    public void execute(CommandTarget ct) throws DataNotFoundException,
            InvalidArgumentException, CommandException, SystemException {
        super.execute(ct);
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // Any non-null string passes this check; its format is only tested when GUID.parse runs
        // during execution.
        if (securityDomainGUID != null) {
            return true;
        }
        return false;
    }

    @Override
    protected void copyResult(TargetableCommand tc) throws SystemException {
        // The cast throws ClassCastException if tc is another command type; only the name is
        // copied, not the input GUID.
        this.securityDomainName = ((GetSecurityDomainNameCommand) tc).securityDomainName;
    }

    @Override
    public void reset() {
        this.securityDomainGUID = null;
        this.securityDomainName = null;

    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    public String getSecurityDomainGUID() {
        return securityDomainGUID;
    }

    public void setSecurityDomainGUID(String securityDomain) {
        this.securityDomainGUID = securityDomain;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public void setSecurityDomainName(String name) {
        securityDomainName = name;
    }
}
