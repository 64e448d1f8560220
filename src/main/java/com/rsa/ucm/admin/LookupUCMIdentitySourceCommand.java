/*
 * Looks up one UCM identity source from an ID string and returns it as a DTO. The caller sets
 * identitySourceID, and performExecute hands the command to Executive. Executive rejects a null or
 * empty ID, parses it into a GUID and asks UCMConfiguration to check the caller against the
 * identity-source retrieve action. It then looks the source up and converts it with AdminConverter
 * into the identitySource field. GUID, license, not-found and privilege exceptions from the lower
 * layer are translated into command-layer types, and copyResult carries across only the result.
 */
package com.rsa.ucm.admin;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.ucm.admin.data.UCMIdentitySourceDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMIdentitySource;
import com.rsa.ucm.internal.common.UCMAdminActionKey;

public final class LookupUCMIdentitySourceCommand extends TargetableCommand {
    private static final long serialVersionUID = 0;    
    private UCMIdentitySourceDTO identitySource;
    private String identitySourceID;
    
    /**
     * Constructor 
     */
    public LookupUCMIdentitySourceCommand() {
        // Empty Constructor
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#performExecute()
     */
    protected void performExecute() throws InvalidArgumentException, SystemException,UCMLicenseException, CommandException {
        Executive.execute(this);
    }
    
    private static final class Executive {
        protected Executive() {
        }

        public static void execute(LookupUCMIdentitySourceCommand cmd) throws InvalidArgumentException,CommandException,SystemException,UCMLicenseException {
            try {
                GUID identitySourceGUID = null;
                // An empty string is refused exactly like null, before any GUID parsing or bean
                // lookup happens.
                if (cmd.identitySourceID == null || "".equals(cmd.identitySourceID)) {
                    throw new InvalidArgumentException(new com.rsa.common.InvalidArgumentException("Identity source ID cannot be null", "INVALID_ARGUMENT"));
                }
                // A string whose GUID type cannot be recognised raises UnknownGUIDTypeException,
                // which the first catch turns into an INVALID_GUID argument error.
                identitySourceGUID = GUID.parse(cmd.identitySourceID);
                
                
                /*
                 * Get the beans
                 */
                UCMConfiguration ucmConfig =  (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");                
                // The anonymous-caller check runs before the lookup, so a refused caller fails
                // without the identity source being read.
                ucmConfig.checkIsUserAnonymous(UCMAdminActionKey.UCM_IDENTITY_SOURCE_RETRIEVE);
                UCMIdentitySource bizDTO = ucmConfig.lookupUCMIdentitySource(identitySourceGUID);
                cmd.identitySource = AdminConverter.convert(bizDTO);                                               
                
            } catch (GUID.UnknownGUIDTypeException e) {
                // The parser's own message is replaced by a fixed message and key.
                throw new InvalidArgumentException("Bad GUID supplied.", "INVALID_GUID");
            } catch (LicenseException le) {            	
            	throw new UCMLicenseException(le);
            } catch (DataNotFoundException e) {
                // The short exception names here are bound by the imports to the com.rsa.common
                // types, so the command-layer equivalents must be written fully qualified.
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            }

        }
    }
           
    /**
     * @return Returns the identitySource.
     */
    public UCMIdentitySourceDTO getIdentitySource() {
        return this.identitySource;
    }
    
   /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#reset()
     */
    public void reset() {
        this.identitySource = null;
        // Both input and output are cleared, so the ID has to be set again before the next
        // execute.
        this.identitySourceID = null;
    }

    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#copyResult(com.rsa.command.AbstractCommand)
     */
    protected void copyResult(TargetableCommand tc) {
        LookupUCMIdentitySourceCommand result = (LookupUCMIdentitySourceCommand) tc;
        this.identitySource = result.getIdentitySource();
    }

    /**
     * @param identitySourceID The identitySourceID to set.
     */
    public void setIdentitySourceID(String identitySourceID) {
        this.identitySourceID = identitySourceID;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#getTxOption()
     */
    protected byte getTxOption() {
        return 0;
    }
    
    /* (non-Javadoc)
     * @see com.rsa.command.AbstractCommand#getCmdCategory()
     */
    protected byte getCmdCategory() {
        return 66;
    }

    /**
     * @return Returns the identitySourceID.
     */
    public String getIdentitySourceID() {
        return this.identitySourceID;
    }
    
    /**
     * @param identitySource The identitySource to set.
     */
    public void setIdentitySource(UCMIdentitySourceDTO identitySource) {
        this.identitySource = identitySource;
    }    
}
