/*
 * Fills the @...@ placeholder tokens in the RSA environment script and sets matching JVM system
 * properties for this process. setLibDirectory first adds the platform library tokens and sets
 * ims.systemtools.file, plus the sys.info.reader properties on Linux. execute then adds the IMS
 * home, Catalina home, properties directory and IPv6 tokens. It reads the env file, replaces every
 * token present and writes the file back. Read or write failures become a CLUExitException with
 * the script environment update code.
 */
package com.rsa.riat.tools.install;

import com.rsa.ims.security.lockbox.crypto.SystemTools;
import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateEnvFiles
    extends AbstractInstallAction {
    
    /**
     * Each token is matched literally with String.replace rather than as a regular expression.
     */
    private static final String JNA_LIBRARY_PATH = "@JNA_LIBRARY_PATH@";
    private static final String PROPS_DIR = "@PROPERTIES_DIRECTORY@";
    private static final String IMS_HOME = "@RSA_IMS_HOME@";
    private static final String CATALINA_HOME = "@CATALINA_HOME@";
    private static final String PLATFORM_LIBS = "@PLATFORM_LIBS@";
    private static final String SYSINFOREADER_SUBSTITUTE = "@SYSINFOREAD_MODE@";
    private static final String IMS_PREFER_IPV6 = "@IMS_PREFER_IPV6@";

    public void execute()
        throws CLUExitException {
        info("update-scripts");
        try {
            if ( isVerbose() ) {
                verbose("Updating file: " + arguments.getRsaEnvFile().getAbsolutePath());
            }
            
            Map<String, String> replacements = new HashMap<String, String>();
            setLibDirectory(replacements);
            
            replacements.put(IMS_HOME, arguments.getImsHome());
            replacements.put(CATALINA_HOME, arguments.getCatalinaHome());
            replacements.put(PROPS_DIR, arguments.getWebInfClassesDir());
            // The IPv6 preference is written as the text "true" or "false".
            replacements.put(IMS_PREFER_IPV6, new Boolean(arguments.isPreferIPv6()).toString());
            
            String buffer = FileUtils.readFile(arguments.getRsaEnvFile());
            for ( String key : replacements.keySet() ) {
                // The presence check only keeps the verbose log to tokens that actually occur;
                // replacing an absent token would change nothing.
                if ( buffer.indexOf(key) > -1 ) {
                    if ( isVerbose() ) {
                        verbose("Replacing: " + key + ", with: " + replacements.get(key));
                    }
                    // String.replace substitutes every occurrence of the token, not just the
                    // first.
                    buffer = buffer.replace(key, replacements.get(key));
                }
            }
            FileUtils.writeFile(arguments.getRsaEnvFile(), buffer);
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("update-scripts-failed", e.getLocalizedMessage()), e,
                CLUExitCodes.SCRIPT_ENVIRONMENT_UPDATE_ERROR);
        }
    }
    
    /**
     * Works out the platform library paths, adds the matching tokens to the replacement map, and
     * sets the related system properties for the rest of this JVM run. For lib directory L, OS
     * string O and systemtools file name F, the systemtools path is L/O/F and the JNA library path
     * is L/O.
     */
    private void setLibDirectory(Map<String, String> replacements) {
        String libDir = Utils.getOsString();
        replacements.put(PLATFORM_LIBS, libDir);

        String systemtoolsFile = arguments.getLibDir() + File.separator + libDir + File.separator +
            Utils.getSystemtoolsFileName();
        if ( isVerbose() ) {
            verbose("Setting ims.systemtools.file to: " + systemtoolsFile);
        }
        // System.setProperty takes effect in this JVM only; the script itself gets only the map
        // entries.
        System.setProperty("ims.systemtools.file", systemtoolsFile);
        
        if ( OS.getOs() == OS.LINUX ) {
            // Only testMode is passed through as given; any other native mode, including null,
            // becomes Fork.
            if ( SystemTools.SysInfoReaderMode.testMode.name().equals(arguments.getLockBoxNativeMode()) ) {
                replacements.put(SYSINFOREADER_SUBSTITUTE, arguments.getLockBoxNativeMode());
                System.setProperty("sys.info.reader.mode", arguments.getLockBoxNativeMode());
            } else {
                replacements.put(SYSINFOREADER_SUBSTITUTE, SystemTools.SysInfoReaderMode.Fork.name());
                System.setProperty("sys.info.reader.mode", SystemTools.SysInfoReaderMode.Fork.name());
            }
            
            // The sys info reader binary is sysinforeader.bin in the same OS-specific lib
            // directory as the systemtools file.
            String file = arguments.getLibDir() + File.separator + libDir + File.separator + "sysinforeader.bin";
            if ( isVerbose() ) {
                verbose("Setting sys.info.reader.path to: " + file);
            }
            // On other operating systems the sys info reader token is never added, so any
            // occurrence of it stays in the script unreplaced.
            System.setProperty("sys.info.reader.path", file);
            
        }
        String jnaLibraryPath = arguments.getLibDir() + File.separator + libDir;
        if ( isVerbose() ) {
            verbose("Setting jna.library.path to: " + jnaLibraryPath);
        }
        // The JNA path goes only into the script replacements; no system property is set for it
        // here.
        replacements.put(JNA_LIBRARY_PATH, jnaLibraryPath);
    }
}
