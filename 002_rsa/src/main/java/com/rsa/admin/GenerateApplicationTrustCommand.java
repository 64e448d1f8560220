/*
 * Generates an application trust certificate through the TrustAdministration bean and returns the
 * key store bytes together with the password that protects them. The caller sets the application
 * name, root file name and root alias through a constructor or setters; the admin and the password
 * are optional. performExecute hands the work to the nested Executive, which fills in a random
 * 48-character password when none was given and writes it back to the command. It then stores the
 * key store bytes the service returns. copyResult takes both the bytes and the password from the
 * command passed to it, so a caller that left the password blank still learns it.
 */
package com.rsa.admin;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.components.ComponentUtils;

import java.security.SecureRandom;

/**
 * Generates an application trust certificate and returns it in a key store.
 */
public final class GenerateApplicationTrustCommand extends TargetableCommand {

    private static final class Executive {

        /**
         * Order matters: the password is settled and written to the command before generation, so
         * the same value both protects the key store and is carried back by copyResult.
         */
        static void performExecute(GenerateApplicationTrustCommand command) throws 
                CommandException, 
                SystemException {

            try {

                final TrustAdministration trustAdministration = ComponentUtils
                        .getBean(TrustAdministration.class);

                // Both null and empty trigger generation; a password made only of spaces is used
                // as given.
                String keyStorePassword = command.getKeyStorePassword();
                
                // Generate a random key store password when none was given
                if (keyStorePassword == null || keyStorePassword.length() == 0) {

                    final SecureRandom secureRandom = ComponentUtils.getBean(SecureRandom.class);
                    final StringBuilder stringBuilder = new StringBuilder(PASSWORD_LEN);

                    // Each pass appends one character. nextInt(94) yields 0 to 93, so adding 32
                    // gives code points 32 (space) through 125 ('}'). The loop stops at exactly 48
                    // characters.
                    while (stringBuilder.length() < PASSWORD_LEN) {
                        stringBuilder.append((char) (BASE_ASCII + secureRandom.nextInt(RANGE_ASCII)));
                    }

                    keyStorePassword = stringBuilder.toString();

                    // Written back so the generated password travels with the result.
                    command.setKeyStorePassword(keyStorePassword);
                }

                // The service takes admin, name, file name, alias, password, which is not the
                // order the constructors use.
                command.setKeyStoreContents(trustAdministration.generateApplicationTrustCertificate(
                        command.getAppAdmin(),
                        command.getAppName(),
                        command.getRootFilename(),
                        command.getRootAlias(),
                        keyStorePassword));

            } catch (com.rsa.common.InsufficientPrivilegeException exception) {

                // Each service-layer exception is wrapped in the command-layer exception of the
                // same name, with the original as its cause.
                throw new InsufficientPrivilegeException(exception);

            } catch (com.rsa.common.InvalidArgumentException exception) {

                throw new InvalidArgumentException(exception);

            } catch (com.rsa.common.DataNotFoundException exception) {

                throw new DataNotFoundException(exception);

            } catch (DuplicateDataException exception) {

                throw new com.rsa.command.exception.DuplicateDataException(exception);
            }
        }

        Executive() {
        }

        /**
         * Bounds of the character range and the password length used only by the generation loop.
         */
        private static final int BASE_ASCII = 32;
        private static final int RANGE_ASCII = 94;
        private static final int PASSWORD_LEN = 48;
    }

    @Override
    public void execute() throws InsufficientPrivilegeException, InvalidArgumentException, DataNotFoundException, 
            CommandException, SystemException {
        super.execute();
    }


    @Override
    public void execute(final CommandTarget commandTarget) throws InsufficientPrivilegeException, 
            DataNotFoundException, InvalidArgumentException, CommandException, SystemException {
        super.execute(commandTarget);
    }


    @Override
    protected void performExecute() throws CommandException, SystemException {
        Executive.performExecute(this);
    }


    @Override
    protected boolean hasReturnResult() {
        // True, because the key store bytes and the password must reach the caller.
        return true;
    }


    @Override
    protected void copyResult(TargetableCommand command) {

        final GenerateApplicationTrustCommand generateApplicationTrustCommand =
            (GenerateApplicationTrustCommand) command;

        // Copies the array reference, not its bytes, so both commands share one array.
        keyStoreContents = generateApplicationTrustCommand.keyStoreContents;

        keyStorePassword = generateApplicationTrustCommand.keyStorePassword;
    }


    @Override
    protected boolean isReadyToCallExecute() {
        // Admin and password are not checked, and an empty string passes these null checks.
        return
            appName != null &&
            rootAlias != null &&
            rootFilename != null;
    }


    /**
     * Also clears the password, so a reused command gets a fresh random password unless one is set
     * again.
     */
    public void reset() {

        appAdmin = null;

        appName = null;

        rootAlias = null;

        rootFilename = null;

        keyStoreContents = null;

        keyStorePassword = null;
    }


    public String getAppAdmin() {

        return appAdmin;
    }


    public void setAppAdmin(final String appAdmin) {

        this.appAdmin = appAdmin;
    }


    public String getAppName() {

        return appName;
    }


    public void setAppName(final String appName) {

        this.appName = appName;
    }


    public String getRootAlias() {

        return rootAlias;
    }


    public void setRootAlias(final String rootAlias) {

        this.rootAlias = rootAlias;
    }


    public String getRootFilename() {

        return rootFilename;
    }


    public void setRootFilename(final String rootFilename) {

        this.rootFilename = rootFilename;
    }


    public String getKeyStorePassword() {

        return keyStorePassword;
    }


    public void setKeyStorePassword(final String keyStorePassword) {

        this.keyStorePassword = keyStorePassword;
    }


    public byte[] getKeyStoreContents() {

        return keyStoreContents;
    }


    public void setKeyStoreContents(final byte[] keyStoreContents) {

        this.keyStoreContents = keyStoreContents;
    }


    public GenerateApplicationTrustCommand() {

        // Starts from the cleared state that reset defines.
        reset();
    }


    /**
     * Parameters run name, admin, file name, alias; the password stays null, so one is generated
     * at execution.
     */
    public GenerateApplicationTrustCommand(
            final String appName, 
            final String appAdmin,
            final String rootFilename,
            final String rootAlias) {

        this.appName = appName;

        this.appAdmin = appAdmin;

        this.rootFilename = rootFilename;

        this.rootAlias = rootAlias;

        this.keyStorePassword = null;
    }


    /**
     * A caller-chosen password is used as given, but null or empty still falls back to a generated
     * one.
     */
    public GenerateApplicationTrustCommand(
            final String appName, 
            final String appAdmin,
            final String rootFilename,
            final String rootAlias,
            final String keyStorePassword) {

        this.appName = appName;

        this.appAdmin = appAdmin;

        this.rootFilename = rootFilename;

        this.rootAlias = rootAlias;

        this.keyStorePassword = keyStorePassword;
    }


    private String appAdmin;
    private String appName;
    private String rootAlias;
    private String rootFilename;
    private String keyStorePassword;
    private byte[] keyStoreContents;

    private static final long serialVersionUID = -20070809L;
}
