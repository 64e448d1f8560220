/*
 * Describes the agent monitor batch job. The constructor sets its category to AgentMonitor, it
 * names AgentMonitorBatchJobRunner as the class that runs it, and it restricts execution to the
 * primary instance. It carries a security domain string that toString reports along with the job
 * name, status and progress counts.
 */
package com.rsa.authmgr.internal.admin.agentinstancemgt;

import com.rsa.batchjob.common.BatchJob;

public class AgentMonitorBatchJob extends BatchJob {

    private static final long serialVersionUID = -1L;
    private static final String AGENT_MONITOR_BATCHJOB_CLASSNAME =
           "AgentMonitorBatchJobRunner";
    public static final String CATEGORY = "AgentMonitor";

    private String securityDomain;

    public AgentMonitorBatchJob(){
        setCategory(CATEGORY);
    }

    public String getSecurityDomain() {
        return securityDomain;
    }

    public void setSecurityDomain(String securityDomain) {
        this.securityDomain = securityDomain;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("AgentMonitorBatchJob params: ");
        // Progress appears as finished/total, for example 1/10 while the runner is updating agents
        // and 10/10 once it is done.
        sb.append(getName()).append(" status: ").append(getStatus())
                .append(" finished / total: ").append(getFinishedNumber()).append('/')
                .append(getTotalNumber()).append(" secdom: ")
                .append(getSecurityDomain());
        return sb.toString();
    }

    @Override
    public String retrieveBatchJobRunnerClassName() {
        return AGENT_MONITOR_BATCHJOB_CLASSNAME;
    }

    @Override
    public InstanceRestriction getInstanceRestriction() {
    	// The runner in this package also checks for the primary instance, but only when stateFlag
    	// is zero.
    	return InstanceRestriction.ALLOW_ON_PRIMARY_ONLY;
    }
}
