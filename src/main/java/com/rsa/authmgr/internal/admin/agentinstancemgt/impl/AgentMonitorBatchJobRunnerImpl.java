/*
 * Runs the agent monitor job for the batch job framework. Only system or super administrators may
 * add the job, and validate requires a job object to be attached. When stateFlag is zero and this
 * is not the primary instance, startBatchJob returns 6 without doing any work. Otherwise it
 * reports 1 of 10, calls updateAgentInstances on the injected AgentInstanceDetailsImpl, reports 10
 * of 10 and returns 2. The job runs as system without a framework transaction, and there is
 * nothing to prepare before a restart or clean up afterwards.
 */
package com.rsa.authmgr.internal.admin.agentinstancemgt.impl;

import com.rsa.authmgr.internal.admin.agentinstancemgt.AgentMonitorBatchJob;
import com.rsa.batchjob.common.BatchJobRunner;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.topology.TopologyHelper;

/**
 * Batch job runner implementation for AgentMonitorBatchJob
 */
public class AgentMonitorBatchJobRunnerImpl extends BatchJobRunner {
	private static TraceLog traceLog = TraceLog.getTraceLogger(AgentMonitorBatchJobRunnerImpl.class);
	private static final String[] encodedStrings = {
			decodeString(toObfuscatedChars("")),
			decodeString(toObfuscatedChars("")),
			decodeString(toObfuscatedChars("")),
			decodeString(toObfuscatedChars("")) };

	/**
	 * Both collaborators are set through setters and must be present before startBatchJob;
	 * topologyHelper is consulted only when stateFlag is zero.
	 */
	private TopologyHelper topologyHelper;

	/** Agent details Impl Class. */
	private AgentInstanceDetailsImpl instanceDetails;


    public void setTopologyHelper(TopologyHelper topologyHelper) {
        this.topologyHelper = topologyHelper;
    }

    public void setAgentInstanceDetailsImpl(AgentInstanceDetailsImpl agent) {
        this.instanceDetails = agent;
    }

    @Override
    public void checkAddJobPermission() throws InsufficientPrivilegeException {
        Authorization authorization = batchJobHelper.getAuthorization();
        // The early return is the only way to pass; every other caller gets
        // InsufficientPrivilegeException.
        if (authorization.isSystemOrSuperAdmin()) {
            // allow operation
            return;
        }
        throw new InsufficientPrivilegeException(
                encodedStrings[2],
                encodedStrings[3]);
    }

    @Override
    public void validate() throws InvalidArgumentException, InsufficientPrivilegeException {
        AgentMonitorBatchJob job = (AgentMonitorBatchJob) getBatchJob();
        if (job == null) {
            // This check covers only the job's presence; securityDomain is never examined.
            throw new SystemException(encodedStrings[1]);
        }
    }

    @Override
    public void beforeRestart() throws Exception {
        // Do nothing. Allow restart to happen without any intervention.
    }

    @Override
    public byte startBatchJob() throws Exception {
        // Read once; a non-zero stateFlag skips the primary-instance check entirely.
        int bt = AgentInstanceDetailsImpl.stateFlag;

        if (bt == 0) {

            // the job only runs on the primary instance
            if (!topologyHelper.isPrimaryInstance()) {
                if (traceLog.isEnabled(Level.ERROR)) {
                    traceLog.log(Level.ERROR, encodedStrings[0]);
                }

                if (bt == 0) {
                    // Returns before any progress is set, so the job's counts are left as they
                    // were.
                    return 6;
                }
            }
        }

        AgentMonitorBatchJob job = (AgentMonitorBatchJob) getBatchJob();
        // progress is reported in fixed steps
        job.setTotalNumber(10);
        job.setFinishedNumber(1);
        refreshProgress();
        
        // Any exception from the update propagates out, so progress stays at 1/10 and 2 is not
        // returned.
        instanceDetails.updateAgentInstances();
        
        job.setFinishedNumber(10);
        refreshProgress();
        return 2;
    }

	@Override
	public boolean runAsSystem() {
		return true;
	}

	@Override
	public boolean requireTransaction() {
		return false;
	}

    @Override
    public void cleanup() throws Exception {
        // Nothing to clean up.
    }
    
    /**
     * Inputs shorter than two chars have their first char XORed with 17 first; longer inputs pass
     * through unchanged.
     */
    private static char[] toObfuscatedChars(String inputString) {
		char[] chars = inputString.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (chars[0] ^ 17);
		}
		return chars;
	}

	/**
	 * Same scheme as AgentInstanceDetailsImpl.decodeString with different constants: each char is
	 * XORed in place according to its position modulo 5, and the result is interned.
	 */
	private static String decodeString(char[] chars) {
		int iDecode = 0;
		char[] cArray = chars;
		int iLength = cArray.length;

		for (int i = iDecode; i < iLength; i++) {
			switch (i % 5) {
			case 0:
				cArray[i] = (char) ((cArray[i]) ^ 24);
				break;
			case 1:
				cArray[i] = (char) ((cArray[i]) ^ 88);
				break;
			case 2:
				cArray[i] = (char) ((cArray[i]) ^ 98);
				break;
			case 3:
				cArray[i] = (char) ((cArray[i]) ^ 90);
				break;
			default:
				cArray[i] = (char) ((cArray[i]) ^ 17);
				break;
			}
		}
		String str = new String(cArray);

		return str.intern();
	}
    
}
