/*
 * Updates the security token service configuration on the server and, on Windows, can reinstall
 * the SSPI service. execute logs in as the administrator and looks up the current configuration.
 * It changes the issuer and signing key only where the arguments supply them, and sends an update
 * only if something changed. Any failure, including a nonzero service install exit code, is
 * wrapped in a CLUExitException with the STS configuration exit code.
 */
package com.rsa.riat.tools.sts;

import com.rsa.authn.LookupSTSConfigurationCommand;
import com.rsa.authn.UpdateSTSConfigurationCommand;
import com.rsa.authn.data.STSConfigurationDTO;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.security.KeyStore;
import java.util.Properties;

import org.apache.commons.lang.StringUtils;

/**
 * STS config action implementation.
 * <p>
 *
 */
public class ConfigureSTS extends AbstractSTSAction
{
	public void execute() throws CLUExitException
	{
		info("update-sts");
		
		try
		{
			// Runs before any command is executed. A login failure skips all changes and ends in
			// the catch below.
			Utils.login(arguments.getAdmin(), arguments.getAdminPassword());
			
			LookupSTSConfigurationCommand lookupCommand = new LookupSTSConfigurationCommand();
			
			lookupCommand.execute();
			
			// Tracks whether any field changed, so an unchanged configuration is never sent back
			// in an update command.
			boolean modified = false;
			STSConfigurationDTO dto = lookupCommand.getSTSConfiguration();

			// Update the issuer string (if provided)
    		if (arguments.getIssuer() != null)
    		{
	    		dto.setIssuer(arguments.getIssuer());
	    		
				modified = true;
    		}
    		
    		// Update the signing key (if provided)
    		if (arguments.getKeyStoreFile() != null)
    		{
        		// One key store entry supplies both the private key and its certificate chain, so
        		// the two always come from the same alias.
        		KeyStore.PrivateKeyEntry entry =
        			Utils.getKeyStoreEntry(arguments.getKeyStoreType(),
        								   arguments.getKeyStoreFile(),
        								   arguments.getKeyStorePassword(),
        								   arguments.getPrivateKeyPassword(),
        								   arguments.getPrivateKeyAlias()
        								  );

	    		dto.setSigningPrivateKey(entry.getPrivateKey());
	    		dto.setSigningCertificateChain(entry.getCertificateChain());
	    		
				modified = true;
    		}
    		
    		if (modified)
    		{
		    	UpdateSTSConfigurationCommand updateCommand = new UpdateSTSConfigurationCommand();
		    	
		    	updateCommand.setSTSConfiguration(dto);
		    	updateCommand.execute();
    		}
    		
    		// If applicable, reinstall the SSPI service in order to use the latest username/password
    		if (arguments.isReinstallSspiSvc() && OS.getOs() == OS.WINDOWS)
			{
				// Save a given port number in the SPNegoAuthnPlugin.properties file, otherwise use the stored one
                File file = new File(arguments.getWebInfClassesDir() + File.separator + "SPNegoAuthnPlugin.properties");
                Properties props = FileUtils.readPropertiesFile(file);
                // A null port means none was given, so the port stored in the properties file is
                // used. A given port is instead written into the file text.
                String port = arguments.getSspiPort();
                
                if (port == null)
                {
                	port = props.getProperty("com.rsa.sts.sspisvc.port");
                }
                else
                {
                    String buffer = FileUtils.readFile(file);
                    // Only the first key=digits line is replaced, and if the file has no numeric
                    // port entry the text is written back unchanged. For example, port 8443 turns
                    // com.rsa.sts.sspisvc.port=80 into com.rsa.sts.sspisvc.port=8443.
                    buffer = buffer.replaceFirst("com.rsa.sts.sspisvc.port=\\d+", 
                    							 "com.rsa.sts.sspisvc.port=" + port);
                    FileUtils.writeFile(file, buffer);    		
                }
			
				// Reinstall the service to support the possible updated username/password
			    int exitCode = Utils.uninstallSspiService(arguments.getBinDir());

			    // A short pause follows only a successful uninstall. After a failed uninstall the
			    // install is attempted at once.
			    if (exitCode == 0)
			    	Thread.sleep(500);

			    // Run the service under the given domain account if a user was supplied
			    if (!StringUtils.isEmpty(arguments.getSspiUser()))
			    {
			    	exitCode = Utils.installSspiService(arguments.getBinDir(), port, arguments.getSspiDomain() + "\\" + arguments.getSspiUser(), new String(arguments.getSspiPassword()));
				}
			    else
			    {
			    	exitCode = Utils.installSspiService(arguments.getBinDir(), port, null, null);
			    }
			    
			    if (exitCode != 0)
			    {
                    String msg = ConfigureRIATCmd.getString("error-install-sspi-service");
                    // Thrown so that the catch below converts it into a CLUExitException like any
                    // other failure.
                    throw new Exception(String.format(msg, exitCode));
			    }
			}
		}
        catch (Exception e)
        {
            throw new CLUExitException(ConfigureRIATCmd.format("update-sts", e.getLocalizedMessage()),
                                       e,
                                       CLUExitCodes.STS_CONFIGURATION_ERROR);
        }
	}
}
