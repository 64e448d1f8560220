/*
 * Looks up one trust by guid and returns it as a TrustDTO. performExecute first requires guid to
 * be neither null nor empty, then hands the command to the nested Executive. Executive fetches the
 * TrustAdministration bean, parses the guid, looks up the trust and stores the converted result
 * directly in the command's private trust field. guid and trust are the only state; reset clears
 * both, and copyResult copies trust from another instance. Service-layer exceptions are rewrapped
 * as command-layer ones, and an unrecognised GUID type becomes INVALID_GUID.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * @RemoteMethod
 * @RemoteParm {Direction.IN, false, "guid", String}
 * @RemoteParm {Direction.OUT, false, "trust", com.rsa.admin.data.TrustDTO}
 * @RemoteResult {Direction.OUT, true, "command", com.rsa.admin.LookupTrustCommand}
 */
public final class LookupTrustCommand extends TargetableCommand {
    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    private String guid = null;

    private TrustDTO trust = null;

    private static final long serialVersionUID = 3873869236071507097L;
    

    /**
     * Execute this command without an explicit target.
     * 
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute() throws com.rsa.command.exception.DataNotFoundException,
                                 com.rsa.command.exception.InsufficientPrivilegeException,
                                 com.rsa.command.exception.InvalidArgumentException, CommandException,
                                 SystemException {
        super.execute();
    }


    /**
     * Execute this command on the specified system.
     * 
     * @param target -
     *            the requested target system
     * @throws DataNotFoundException
     * @throws InsufficientPrivilegeException
     * @throws InvalidArgumentException
     * @throws CommandException
     * @throws SystemException
     */
    @Override
    public void execute(final CommandTarget target) throws com.rsa.command.exception.DataNotFoundException,
                                                           com.rsa.command.exception.InsufficientPrivilegeException,
                                                           com.rsa.command.exception.InvalidArgumentException,
                                                           CommandException, SystemException {
        super.execute(target);
    }


    @Override
    protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
                                           InvalidArgumentException, UnexpectedDataStoreException {
        // The readiness check runs here, so a null or empty guid fails with INSUFFICIENT_DATA
        // before any bean is fetched or GUID parsed. For example, guid "" makes
        // isReadyToCallExecute return false, and this line throws.
        if (!isReadyToCallExecute()) {
            throw new InvalidArgumentException("Trust guid is required", "INSUFFICIENT_DATA");
        }

        Executive.performExecute(this);
    }

    /**
     * Static holder for the lookup logic. Because it is nested, it can read the outer command's
     * guid and write its private trust field directly.
     */
    private static final class Executive {
        private static final void performExecute(LookupTrustCommand cmd) throws DataNotFoundException,
                                                                                InsufficientPrivilegeException,
                                                                                InvalidArgumentException,
                                                                                UnexpectedDataStoreException {
            try {
                // trust is assigned only after both the lookup and the conversion succeed, so a
                // failure leaves its previous value untouched.
                cmd.trust = Converter.convert(((TrustAdministration) ComponentUtils.getBean("TrustAdministration")).lookup(GUID.parse(cmd.guid)));
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }

    /**
     * Upon successful completion of execute we set the result of this command to the result of Executive#performExecute().
     */
    @Override
    protected void copyResult(TargetableCommand cmd) {
        // Reads the other command's private field directly; an argument that is not a
        // LookupTrustCommand raises ClassCastException.
        trust = ((LookupTrustCommand) cmd).trust;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // equalsIgnoreCase("") is true only for the empty string, so any non-null, non-empty guid
        // is accepted; whitespace such as " " still passes.
        return guid != null && !guid.equalsIgnoreCase("");
    }


    public void reset() {
        guid = null;
        trust = null;
    }


    public String getGuid() {
        return guid;
    }


    public void setGuid(String guid) {
        this.guid = guid;
    }


    public TrustDTO getTrust() {
        return trust;
    }


    public void setTrust(TrustDTO trust) {
        this.trust = trust;
    }

}
