/*
 * Asks the trust administration to generate a certificate for a realm. The caller gives the realm
 * name plus the file name and alias of the root certificate. performExecute hands the command to
 * the nested Executive, which fetches the TrustAdministration bean and calls
 * generateRealmCertificate with the three fields read directly. Nothing from that call is stored
 * on the command, and copyResult copies nothing. Privilege, argument and not-found failures are
 * rewrapped as command-layer exceptions.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

public final class GenerateRealmCertificateCommand extends TargetableCommand {
    private static final long serialVersionUID = -6164094972334409492L;
    /**
     * The three inputs start null because no constructor sets them, and isReadyToCallExecute
     * requires each of them.
     */
    private String realmName;
    private String rootFilename;
    private String rootAlias;    

    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
                                 DataNotFoundException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
                                                        DataNotFoundException, InvalidArgumentException,
                                                        CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
        // The nested Executive reads the private fields directly, so the getters and their
        // annotations are not involved in the call.
        Executive.performExecute(this);
    }
    
    /**
     * Left empty because the command keeps no output fields; there is nothing to copy from an
     * executed instance.
     */
    protected void copyResult(TargetableCommand tc) {
    }

    protected boolean isReadyToCallExecute() {
        
        // Only null is checked; empty strings pass and are left for generateRealmCertificate to
        // judge.
        if ( realmName == null
        		|| rootAlias == null
        		|| rootFilename == null ) {
        	return false;
        }
    	
        return true;
    }
    
    public void reset() {
        // Clearing all three inputs makes the command unready until each is set again.
        realmName = null;
        rootAlias = null;
        rootFilename = null;
    }
    
    @NullValidator
    public String getRealmName() {
        return realmName;
    }
    
    public void setRealmName(String realmName) {
        this.realmName = realmName;
    }
    
    @NullValidator
    public String getRootAlias() {
        return rootAlias;
    }
    
    public void setRootAlias(String rootAlias) {
        this.rootAlias = rootAlias;
    }
    
    @NullValidator
    public String getRootFilename() {
        return rootFilename;
    }
    
    public void setRootFilename(String rootFilename) {
        this.rootFilename = rootFilename;
    }

    private static final class Executive {
        private static void performExecute( GenerateRealmCertificateCommand cmd)
                           throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException {
            try {
                TrustAdministration trustAdmin = (TrustAdministration)
                    ComponentUtils.getBean("TrustAdministration");
                
                // Arguments are passed in the order realm name, root file name, root alias, which
                // differs from the field declaration order.
                trustAdmin.generateRealmCertificate(cmd.realmName, cmd.rootFilename, cmd.rootAlias);
                
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new DataNotFoundException(e);
            }
        }
    }
}
