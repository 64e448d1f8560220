/*
 * Updates two IMS properties files. The command-line file gets the trust keystore path. The server
 * file gets native library paths, the Linux sys info reader and local OS JNI settings, the
 * Postgres transaction timeouts, the host name, the IPv6 preference and socket options. Each
 * method collects key/value pairs in a map and passes them to FileUtils.updatePropertiesFile. The
 * command-line file is updated first, so an IOException there leaves the server file untouched.
 * Either failure becomes a CLUExitException with the properties file update code.
 */
package com.rsa.riat.tools.install;

import com.rsa.riat.tools.ConfigureRIATCmd;
import com.rsa.riat.tools.DatabaseType;
import com.rsa.riat.tools.OS;
import com.rsa.riat.tools.internal.FileUtils;
import com.rsa.riat.tools.internal.Utils;
import com.rsa.tools.common.action.CLUExitCodes;
import com.rsa.tools.common.action.exception.CLUExitException;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class UpdateIMSProperties
    extends AbstractInstallAction {
    
    private static final String TRUST_KEYSTORE_PATH = "ims.ssl.client.trust.keystore.filename";

    static final String SYS_INFO_READER_MODE = "sys.info.reader.mode";
    static final String SYS_INFO_READER_PATH = "sys.info.reader.path";
    static final String SYS_INFO_READER_SOCKET = "sys.info.reader.socket";
    static final String SYS_INFO_READER_FILE_NAME = "sysinforeader.bin";
    static final String IMS_SYSTEMTOOLS_FILE = "ims.systemtools.file";
    private static final String IMS_CMD_SERVER_TIMEOUT = "ims.command.server.transaction_timeout";
    private static final String IMS_BATCH_JOB_TIMEOUT = "ims.batchjob.transaction.timeout";
    private static final String JNA_LIBRARY_PATH = "jna.library.path";
    private static final String IMS_LOCAL_OS_JNI_MODE = "ims.local.os.jni.mode";
    private static final String IMS_LOCAL_OS_JNI_SOCKET = "ims.local.os.jni.socket";

    public static final String IMS_HOST_NAME = "ims.host.name";
    public static final String IMS_PREFER_IPV6 = "ims.prefer.IPv6";
    public static final String IMS_SOCKETS_BIO_MODE = "ims.sockets.use_bio";
    public static final String IMS_SOCKETS_BIND_TO_ADDRESS = "ims.sockets.bind_to_address";
    
    public void execute()
        throws CLUExitException {
        try {
            updateCluImsProperties();
            updateServerImsProperties();
        } catch (IOException e) {
            throw new CLUExitException(ConfigureRIATCmd.format("update-props-file-failed", e.getLocalizedMessage()), e,
                CLUExitCodes.IMS_PROPERTIES_FILE_UPDATE_ERROR);
        }
    }
    
    private void updateCluImsProperties()
        throws IOException {
        info("update-props-file", arguments.getImsPropertiesFile().getAbsolutePath());
        Map<String, String> map = new HashMap<String, String>();

        // The trust keystore is always root-trust.jks inside the configured security directory.
        map.put(TRUST_KEYSTORE_PATH, arguments.getSecurityDir() + File.separator + "root-trust.jks");
        
        FileUtils.updatePropertiesFile(arguments.getImsPropertiesFile(), map);
    }

    private void updateServerImsProperties()
        throws IOException {
        info("update-props-file", arguments.getServerImsPropertiesFile().getAbsolutePath());
        Map<String, String> mapserver = new HashMap<String, String>();

        // For lib directory L, OS string O and systemtools file name F, the value is L/O/F.
        String libFilePath = arguments.getLibDir() + File.separator + Utils.getOsString() + File.separator
            + Utils.getSystemtoolsFileName();
        mapserver.put(IMS_SYSTEMTOOLS_FILE, libFilePath);
        
        if ( OS.getOs() == OS.LINUX ) {
            // The lock box native mode is written unchanged here, with no fallback value.
            mapserver.put(SYS_INFO_READER_MODE, arguments.getLockBoxNativeMode());
            mapserver.put(IMS_LOCAL_OS_JNI_MODE, arguments.getNativeMode());
            String sysinforeaderpath = arguments.getLibDir() + File.separator + Utils.getOsString() + File.separator
                + SYS_INFO_READER_FILE_NAME;
            mapserver.put(SYS_INFO_READER_PATH, sysinforeaderpath);

            // Both sockets live in the Unix socket directory, named sysinforeader and pwauth, and
            // are written as absolute paths.
            File socket = new File(arguments.getUnixSocketDir(), "sysinforeader");
            mapserver.put(SYS_INFO_READER_SOCKET, socket.getAbsolutePath());
            socket = new File(arguments.getUnixSocketDir(), "pwauth");
            mapserver.put(IMS_LOCAL_OS_JNI_SOCKET, socket.getAbsolutePath());
        }
        
        // Only Postgres installs get both transaction timeouts set to -1; for other databases the
        // existing values are left as they are.
        if ( arguments.getDatabaseType() == DatabaseType.POSTGRES ) {
            mapserver.put(IMS_CMD_SERVER_TIMEOUT, "-1");
            mapserver.put(IMS_BATCH_JOB_TIMEOUT, "-1");
        }
        
        // The variable is reused for the JNA path, which is the OS-specific lib directory without
        // a file name (L/O in the example above).
        libFilePath = arguments.getLibDir() + File.separator + Utils.getOsString();
        mapserver.put(JNA_LIBRARY_PATH, libFilePath);
        mapserver.put(IMS_HOST_NAME, arguments.getHostName());
        mapserver.put(IMS_PREFER_IPV6, Boolean.toString(arguments.isPreferIPv6()));
        // The two SSL socket options are written as "true" or "false" strings.
        mapserver.put(IMS_SOCKETS_BIO_MODE, Boolean.toString(arguments.getSslArguments().useBioSockets()));
        mapserver.put(IMS_SOCKETS_BIND_TO_ADDRESS, Boolean.toString(arguments.getSslArguments().bindToAddress()));
        
        FileUtils.updatePropertiesFile(arguments.getServerImsPropertiesFile(), mapserver);
    }
}
