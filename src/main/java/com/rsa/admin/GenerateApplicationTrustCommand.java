/*
 * Produces a keystore for an application trust. The caller supplies the application name, an
 * administrator, and a root certificate file name and alias, with an optional keystore password.
 * The nested Executive fills in a random 48-character printable password when none was given. It
 * then passes everything to the TrustAdministration bean's generateApplicationTrustCertificate and
 * stores the returned bytes on the command. hasReturnResult is true, and copyResult copies both
 * the keystore bytes and the password, whether supplied or generated, from another instance of
 * this command into this one. Library exceptions are rewrapped as their command-layer types.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.security.SecureRandom;

@Deprecated
public final class GenerateApplicationTrustCommand extends TargetableCommand {
	private static final long serialVersionUID = -20070809L;
    private String appAdmin;
    private String appName;
    /**
     * Both an input and an output: when null or empty at execution, Executive generates a password
     * and writes it back here.
     */
    private String keyStorePassword;
    private String rootAlias;
    private String rootFilename;
    /**
     * Output only: the bytes returned by generateApplicationTrustCertificate; null before a run
     * and after reset.
     */
    private byte[] keyStoreContents;

    public GenerateApplicationTrustCommand() {
    	// Starts with every field null, the same state that reset produces.
    	reset();
    }
    
    /**
     * This constructor causes a random keyStorePassword to be generated.
     */
    public GenerateApplicationTrustCommand( String appName, String appAdmin, String rootFilename, String rootAlias) {
        this.appName = appName;
        this.appAdmin = appAdmin;
        this.rootFilename = rootFilename;
        this.rootAlias = rootAlias;
        // A null password here makes Executive generate a random one at execution time.
        this.keyStorePassword = null;
    }
    
    public GenerateApplicationTrustCommand( String appName, String appAdmin, String rootFilename, String rootAlias, String keyStorePassword ) {
        this.appName = appName;
        this.appAdmin = appAdmin;
        this.rootFilename = rootFilename;
        this.rootAlias = rootAlias;
        this.keyStorePassword = keyStorePassword;
    }    

    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException,
                                 DataNotFoundException, ObjectInUseException, CommandException, SystemException {
        super.execute();
    }

    public void execute(CommandTarget cmdTarget) throws InsufficientPrivilegeException,
                                                        DataNotFoundException, InvalidArgumentException, ObjectInUseException, 
                                                        CommandException, SystemException {
        super.execute(cmdTarget);
    }

    protected void performExecute() throws CommandException, SystemException {
        // All work, including password generation, is delegated to the nested Executive.
        Executive.performExecute(this);
    }
    
    protected boolean hasReturnResult() {
        return true;
    }
    
    protected void copyResult(TargetableCommand tc) {
        // The cast requires tc to be a GenerateApplicationTrustCommand; any other type raises
        // ClassCastException. The password is copied as well because it may have been generated
        // during the run.
        this.keyStoreContents = ((GenerateApplicationTrustCommand) tc).keyStoreContents;
        this.keyStorePassword = ((GenerateApplicationTrustCommand) tc).keyStorePassword;
    }    

    protected boolean isReadyToCallExecute() {
    	// keystore password is optional. if not provided at construction time, one will be generated.
    	// see Executive.performExecute.
        if ( appName == null
        		|| rootAlias == null
        		|| rootFilename == null ) {
        	// appAdmin is not checked, so a null administrator still counts as ready and reaches
        	// generateApplicationTrustCertificate as null.
        	return false;
        }
    	
        return true;
    }
    
    public void reset() {
        appAdmin = null;
        appName = null;
        rootAlias = null;
        rootFilename = null;
        // The output fields are cleared too, so no keystore or password from an earlier run
        // remains on the command.
        keyStoreContents = null;
        keyStorePassword = null;
    }
    
    public String getAppAdmin() {
        return appAdmin;
    }
    
    public void setAppAdmin(String appAdmin) {
        this.appAdmin = appAdmin;
    }
    
    public String getAppName() {
        return appName;
    }
    
    public void setAppName(String appName) {
        this.appName = appName;
    }
    
    public String getRootAlias() {
        return rootAlias;
    }
    
    public void setRootAlias(String rootAlias) {
        this.rootAlias = rootAlias;
    }
    
    public String getRootFilename() {
        return rootFilename;
    }
    
    public void setRootFilename(String rootFilename) {
        this.rootFilename = rootFilename;
    }
    
    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public void setKeyStorePassword( String keyStorePassword ) {
        this.keyStorePassword = keyStorePassword;
    }

    public byte[] getKeyStoreContents() {
        return keyStoreContents;
    }

    public void setKeyStoreContents( byte[] keyStoreContents ) {
        this.keyStoreContents = keyStoreContents;
    }    
    
    private static final class Executive {
        /**
         * Default length of the generated keystore password.
         */
        private static final int PASSWORD_LEN = 48;

        Executive() {}

        static void performExecute( GenerateApplicationTrustCommand cmd)
                           throws CommandException, SystemException {
            try {
                
                TrustAdministration trustAdmin = (TrustAdministration)
                    ComponentUtils.getBean("TrustAdministration");
                
                String password = cmd.getKeyStorePassword();
                // An empty string is treated like null, so setKeyStorePassword("") also leads to a
                // generated password.
                if ( password == null || password.length() == 0 ) {
                    // fill in the password with random printable characters
                    SecureRandom random = ComponentUtils.getBean(SecureRandom.class);

                    StringBuilder chars = new StringBuilder(PASSWORD_LEN);
                    // One character is appended per pass, so the loop runs exactly PASSWORD_LEN
                    // times and yields 48 characters.
                    while (chars.length() < PASSWORD_LEN) {
                        // PKCS12 keys are limited to 7-bit ASCII characters, so stay within the printable
                        //   ASCII character values [32..125]: 94 chars starting at 32.
                        int i = random.nextInt(94) + 32;
                        // nextInt(94) yields 0 to 93, shifted by 32. A draw of 0 gives code 32
                        // (space), 33 gives 65 ('A'), and 93 gives 125 ('}').
                        chars.append((char)i);
                    }
                    password = chars.toString();

                    // The generated password is written back onto the command so that copyResult
                    // and getKeyStorePassword can expose it alongside the keystore.
                    cmd.setKeyStorePassword( password );
                }
                
                // The local password is passed rather than re-reading the field; both hold the
                // same value at this point.
                byte[] keyStoreContents = trustAdmin.generateApplicationTrustCertificate(cmd.getAppAdmin(),
                		cmd.getAppName(), cmd.getRootFilename(), cmd.getRootAlias(), password);
                
                // Stored on the command so that copyResult can carry it to another instance.
                cmd.setKeyStoreContents(keyStoreContents);
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new InsufficientPrivilegeException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
            	throw new DataNotFoundException(e);
            } catch (DuplicateDataException e) {
            	// The imported DuplicateDataException is the library type, so the command-layer
            	// type is named in full here.
            	throw new com.rsa.command.exception.DuplicateDataException(e);
			} catch (com.rsa.common.ObjectInUseException e) {
				throw new ObjectInUseException( e );
			}
        }
    }
}
