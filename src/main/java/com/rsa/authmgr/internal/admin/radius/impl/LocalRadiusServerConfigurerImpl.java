package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.internal.admin.radius.LocalRadiusServerConfigurer;
import com.rsa.authmgr.internal.util.OSUtil;
import com.rsa.common.SystemException;
import com.rsa.ims.externalprocess.util.process.ProcessBuilderUtil;
import com.rsa.ims.externalprocess.util.process.handler.impl.CollectingProcessOutputHandler;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.security.keymanager.sys.FieldException;
import com.rsa.ims.security.keymanager.sys.ServerAccessInfo;
import com.rsa.ims.security.keymanager.sys.ValueNotFoundException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeoutException;

import org.apache.commons.io.FileUtils;

/**
 * Implementation of LocalRadiusServerConfigurer which works in conjuction with any platform. Uses OSUtil.IS_WINDOWS
 * to decide which program to call (based on unix or windows program call).
 * 
 * 
 */
public class LocalRadiusServerConfigurerImpl implements LocalRadiusServerConfigurer {
    private static TraceLog trace = TraceLog.getTraceLogger(LocalRadiusServerConfigurerImpl.class);
    private ServerAccessInfo serverAccessInfo;

    private String radiusServiceDir;

    /** Location of the SBR setup tool */
    private String sbrSetupToolWindows;

    /** Location of node secret converter */
    private String nodeSecretConverterWindows;

    /** Location of the SBR setup tool */
    private String sbrSetupToolUnix;

    /** Location of node secret converter */
    private String nodeSecretConverterUnix;

    /** The name of the node secret file */
    private String nodeSecret;

    private int timeoutForCLUExecution;

    /**
     * @see LocalRadiusServerConfigurerImpl#configurePrimary()
     */
    public void configurePrimary() {

        // The replication secret goes on the command line as the value of -secret.
        List<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add("-path");
        cmdArgs.add(radiusServiceDir);
        cmdArgs.add("-identity");
        cmdArgs.add("primary");
        cmdArgs.add("-secret");
        cmdArgs.add(getRadiusReplicationSecret());

        runSBRSetupTool(cmdArgs);
    }

    /**
     * @see LocalRadiusServerConfigurerImpl#configureReplica(String, String)
     */
    public void configureReplica(String primaryHostname, String primaryIP) {

        List<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add("-path");
        cmdArgs.add(radiusServiceDir);
        cmdArgs.add("-identity");
        cmdArgs.add("replica");
        // Unlike the primary case, the hostname, IP and secret follow -primary as positional
        // values with no -secret flag.
        cmdArgs.add("-primary");
        cmdArgs.add(primaryHostname);
        cmdArgs.add(primaryIP);
        cmdArgs.add(getRadiusReplicationSecret());

        runSBRSetupTool(cmdArgs);
    }

    /**
     * @see LocalRadiusServerConfigurerImpl#convertNodeSecretFormat(String)
     */
    public void convertNodeSecretFormat(String nodeSecretDirectory) {
        // The converter is called as "-c <dir>/<nodeSecret> <dir>", for example "-c
        // /opt/ns/node_secret /opt/ns".
        List<String> cmdArgs = new ArrayList<String>();
        cmdArgs.add("-c");
        cmdArgs.add(new File(nodeSecretDirectory, nodeSecret).toString());
        cmdArgs.add(nodeSecretDirectory);
        runNodeSecretConverter(cmdArgs);
        // Runs only after the converter succeeds, since a failed conversion throws first; the
        // leftover backup file must exist, or the missing file is reported as a failure.
        cleanupOldNodeSecret(nodeSecretDirectory);
    }

    /**
     * A helper method for running an external program in the RADIUS service directory
     * 
     * @param directory
     *            the directory containing the program
     * @param program
     *            the name of the program to run
     * @param args
     *            the arguments to pass to the program
     */
    private void executeExternalProgram(String directory, String program, List<String> args) {
        try {

            // Runs directory/program with the RADIUS service directory as the working directory,
            // waiting at most timeoutForCLUExecution, whose units are those the utility expects.
            int returnVal = ProcessBuilderUtil.executeOSCommand(
                    new File(directory, program).toString(),
                    args,
                    null,
                    new File(radiusServiceDir),
                    null,
                    new CollectingProcessOutputHandler(),
                    timeoutForCLUExecution
            );

            if (returnVal != 0) {
                // a return value of 32 is only a warning
                if (returnVal == 32) {
                    trace.log(Level.WARN, new StringBuilder(String.valueOf(program))
                            .append(" returned a non-zero status of ")
                            .append(returnVal)
                            .toString());
                } else {
                    throw new SystemException(new StringBuilder(String.valueOf(program))
                            .append(" program executed with return value: ")
                            .append(returnVal)
                            .toString());
                }
            }
        } catch (TimeoutException ex) {
            throw new SystemException(new StringBuilder("Timed out waiting for ")
                    .append(program)
                    .append(" program to complete")
                    .toString(), ex);
        } catch (ExecutionException ex) {
            throw new SystemException(new StringBuilder("Failed to execute ").append(program).append(" program")
                    .toString(), ex);
        }
    }

    /**
     * Runs the node secret converter for the current platform.
     * 
     * @param args
     *            a string array of command-line arguments
     */
    private void runNodeSecretConverter(List<String> args) {
        String agent_nsload = OSUtil.IS_WINDOWS ?
                nodeSecretConverterWindows :
                nodeSecretConverterUnix;
        this.executeExternalProgram(radiusServiceDir, agent_nsload, args);
    }

    /**
     * Attempt to cleanup the old <node_secret>.bk file from the path.
     * 
     * @param nodeSecretDirectory
     *            the node_secret directory
     */
    private void cleanupOldNodeSecret(String nodeSecretDirectory) {
        // Builds the name of the backup file, for example "node_secret.bk" inside
        // nodeSecretDirectory.
        String fullyQualifiedNodeSecret = new File(nodeSecretDirectory, new StringBuilder(String.valueOf(nodeSecret))
                .append(".bk")
                .toString()).toString();

        try {
            FileUtils.forceDelete(new File(fullyQualifiedNodeSecret));
        } catch (NullPointerException ex) {
            throw new SystemException(new StringBuilder(String.valueOf(nodeSecretDirectory)).append(": was null")
                    .toString(), ex);
        } catch (FileNotFoundException ex) {
            // FileNotFoundException is caught before IOException because it is a subclass; a
            // missing backup is still treated as an error.
            throw new SystemException(new StringBuilder(String.valueOf(fullyQualifiedNodeSecret))
                    .append(": was not found")
                    .toString(), ex);
        } catch (IOException ex) {
            throw new SystemException(new StringBuilder(String.valueOf(fullyQualifiedNodeSecret))
                    .append(": deletion failed")
                    .toString(), ex);
        }
    }

    /**
     * Run the SBR setup tool (sbrsetuptool.exe)
     * 
     * @param args
     *            a string array of command-line arguments
     */
    private void runSBRSetupTool(List<String> args) {
        String sbrsetuptool = OSUtil.IS_WINDOWS ?
                sbrSetupToolWindows :
                sbrSetupToolUnix;
        this.executeExternalProgram(radiusServiceDir, sbrsetuptool, args);
    }

    /**
     * Gets RSA's RADIUS replication secret by looking it up in the server_access_info
     * 
     * @return the replication secret
     */
    private String getRadiusReplicationSecret() {
        try {
            // Both lookup failures are wrapped the same way, so callers only ever see
            // SystemException.
            return serverAccessInfo.getStringValue("com.rsa.radius.replication.secret");
        } catch (ValueNotFoundException e) {
            throw new SystemException("Failed to determine RADIUS's replication secret", e);
        } catch (FieldException e) {
            throw new SystemException("Failed to determine RADIUS's replication secret", e);
        }
    }

    /**
     * Setter
     */
    public void setRadiusServiceDir(String radiusServiceDir) {
        this.radiusServiceDir = radiusServiceDir;
    }

    /** Setter */
    public void setTimeoutForCLUExecution(int timeoutForCLUExecution) {
        this.timeoutForCLUExecution = timeoutForCLUExecution;
    }

    /** Setter */
    public void setSbrSetupToolUnix(String sbrSetupToolUnix) {
        this.sbrSetupToolUnix = sbrSetupToolUnix;
    }

    /** Setter */
    public void setSbrSetupToolWindows(String sbrSetupToolWindows) {
        this.sbrSetupToolWindows = sbrSetupToolWindows;
    }

    /** Setter */
    public void setServerAccessInfo(ServerAccessInfo serverAccessInfo) {
        this.serverAccessInfo = serverAccessInfo;
    }

    /** Setter */
    public void setNodeSecretConverterWindows(String nodeSecretConverterWindows) {
        this.nodeSecretConverterWindows = nodeSecretConverterWindows;
    }

    /** Setter */
    public void setNodeSecretConverterUnix(String nodeSecretConverterUnix) {
        this.nodeSecretConverterUnix = nodeSecretConverterUnix;
    }

    /** Setter */
    public void setNodeSecret(String nodeSecret) {
        this.nodeSecret = nodeSecret;
    }
}
