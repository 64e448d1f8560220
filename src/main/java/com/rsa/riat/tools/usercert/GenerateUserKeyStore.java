/*
 * Creates a JKS keystore holding a new certificate for the user, signed by the root-ca key in
 * root-ca.jks in the security directory, unless a keystore file was already given. It logs in as
 * admin, confirms the user exists, stores generated keystore settings and passwords in the shared
 * arguments, writes the keystore, logs its details and narrows file permissions. Because the
 * settings live in the arguments, code that reads them, such as ImportUserCertificate, sees the
 * generated keystore as if it had been supplied.
 */
package com.rsa.riat.tools.usercert;

import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.utils.BCCertAuthority;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;

public class GenerateUserKeyStore extends AbstractUserCertAction {

    @Override
    public void execute() throws CLUExitException {
        // Login happens before the keystore check, so it runs even when a supplied keystore makes
        // the rest a no-op.
        Utils.login(arguments.getAdmin(), arguments.getAdminPassword());

        // if the keystore file is set then use the user's certificate
        // instead of generating one
        if(arguments.getKeyStoreFile() != null) {
            return;
        }

        info("gen-user-keystore");
        // the server access info holds the root CA passwords needed to sign the user's cert
        ServerAccessInfo sai = Utils.getServerAccessInfo(null);

        try {
            checkUser();

            // generate a keystore named after the user id
            String keyStoreFile = arguments.getSecurityDir() + File.separator
                    + arguments.getUserId() + ".jks";

            arguments.setKeyStoreType("JKS");
            arguments.setPrivateKeyAlias(arguments.getUserId());
            arguments.setKeyStorePassword(arguments.generatePassword());
            arguments.setPrivateKeyPassword(arguments.generatePassword());
            arguments.setKeyStoreFile(keyStoreFile);

            File file = new File(keyStoreFile);
            // Any earlier keystore at this path is deleted first; the boolean result of delete is
            // not checked.
            if(file.exists()) {
                file.delete();
            }

            // generate the certificate for the user, signed by the root CA
            String caStorePassword = sai.getStringValue("com.rsa.ssl.root.store.password");
            String caKeyPassword = sai.getStringValue("com.rsa.ssl.root.key.password");

            BCCertAuthority certAuth = new BCCertAuthority();
            // The generated char-array passwords are passed as Strings, the key alias is the user
            // id, and the subject DN is "cn=" plus the user id, e.g. cn=alice.
            certAuth.createAndSignCert(arguments.getKeyStoreFile(),
                    new String(arguments.getKeyStorePassword()), new String(arguments.getPrivateKeyPassword()),
                    arguments.getUserId(), "cn=" + arguments.getUserId(), 25,
                    "root-ca", arguments.getSecurityDir() + File.separator + "root-ca.jks",
                    caStorePassword, caKeyPassword,
                    "root-ca", null, null);

            info("user-cert-info",
                    arguments.getUserId(),
                    arguments.getKeyStoreFile(),
                    new String(arguments.getKeyStorePassword()),
                    new String(arguments.getPrivateKeyPassword())
            );

            // restrict access to the user's keystore file
            FileUtils.chmod(file, true, false, false);
        }
        catch(Exception ex) {
            throw new CLUExitException(
                    ConfigureRIATCmd.format("gen-user-keystore-failed", ex.getLocalizedMessage()),
                    ex,
                    CLUExitCodes.GENERATE_USER_CERTIFICATE_ERROR
            );
        }
    }
}
