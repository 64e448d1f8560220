/*
 * Fetches the stored preference records of one principal, identified by a GUID string.
 * performExecute looks up the preferences administration bean, parses the GUID and stores the
 * returned array on the command. copyResult then moves that array onto the command it is called
 * on. Service-layer exceptions and a GUID string that cannot be parsed all surface as
 * command-layer exceptions.
 */
package com.rsa.admin;

import com.rsa.admin.data.PrincipalPreferenceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.PrincipalPreferencesAdministration;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * This command gets the preferences from the database for the given user.
 * 
 * @see com.rsa.ims.admin.PrincipalPreferencesAdministration#get
 */
public class GetAdminConsolePreferencesCommand extends TargetableCommand {

    /**
     * Serializable value.
     */
    static final long serialVersionUID = -941758237381388146L;
    
    /**
     * The preferences values to return from the server.
     */
    private PrincipalPreferenceDTO[] principalPreferenceDTOs = null;
    
    /**
     * The principal guid to get. 
     */
    private String principalGuid = null;

    /**
     * {@inheritDoc}
     */
    @Override
    protected byte getCmdCategory() {
        // Command category value reported to the base class for this command.
        return 66;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws CommandException, 
                                 InsufficientPrivilegeException,
                                 DataNotFoundException,
                                 InvalidArgumentException {
        super.execute();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget aTarget) throws CommandException, 
                                                      InsufficientPrivilegeException,
                                                      DataNotFoundException,
                                                      InvalidArgumentException {
        super.execute(aTarget);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws SystemException, 
                                              InsufficientPrivilegeException,
                                              DataNotFoundException,
                                              InvalidArgumentException {
        // The bean is looked up under the name "PrincipalPreferencesAdmin".
        PrincipalPreferencesAdministration ppa = 
            (PrincipalPreferencesAdministration)
            ComponentUtils.getBean("PrincipalPreferencesAdmin");
        
        try {
            // The GUID is parsed before the call, so a string that fails to parse never reaches
            // the service.
            this.principalPreferenceDTOs =
                ppa.get(GUID.parse(this.principalGuid));
        } catch (com.rsa.common.DataNotFoundException dnfe) {
            // Each service-layer exception is rewrapped as the command-layer exception of the same
            // name, keeping the original as cause.
            throw new DataNotFoundException(dnfe);

        } catch (com.rsa.common.InsufficientPrivilegeException ipe) {
            throw new InsufficientPrivilegeException(ipe);

        } catch (com.rsa.common.InvalidArgumentException iae) {
            throw new InvalidArgumentException(iae);

        } catch (GUID.UnknownGUIDTypeException e) {
            // An unparseable GUID becomes an InvalidArgumentException that carries the parse
            // error's message and the code INVALID_GUID.
            throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");

        }

    }
    
    /**
     * 
     * @return The current principal guid for the search
     */
    public String getPrincipalGuid() {
        return principalGuid;
    }

    /**
     * 
     * @param principalGuid The principal guid for the search
     */
    public void setPrincipalGuid(String principalGuid) {
        this.principalGuid = principalGuid;
    }

    /**
     * 
     * @return The current principal preference for the search
     */
    public PrincipalPreferenceDTO[] getPrincipalPreferenceDTOs() {
        return principalPreferenceDTOs;
    }

    /**
     * 
     * @param principalPreferenceDTOs The preference for the search 
     */
    public void setPrincipalPreferenceDTOs(
        PrincipalPreferenceDTO[] principalPreferenceDTOs) {
        this.principalPreferenceDTOs = principalPreferenceDTOs;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    protected void copyResult(TargetableCommand command) {
        GetAdminConsolePreferencesCommand commandClone =
            ((GetAdminConsolePreferencesCommand) command);
        
        // Only the array reference is copied, so both commands then share the same array.
        this.principalPreferenceDTOs =
            commandClone.principalPreferenceDTOs;
        
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // Null is rejected first so that trim below cannot be called on null.
        if (this.principalGuid == null) return false;
        // Whitespace-only ids are rejected too: "  " trims to "" and fails here. A non-empty id in
        // a bad format passes and fails later, during parsing.
        if (this.principalGuid.trim().equals("")) return false;

        return true;
    }

    /**
     * 
     * Serves to reset all member variables back to a fresh command state.
     */
    public void reset() {
        this.principalGuid = null;
        // Clearing the result as well as the input keeps an earlier preference array from being
        // read after reuse.
        this.principalPreferenceDTOs = null;
    }


}
