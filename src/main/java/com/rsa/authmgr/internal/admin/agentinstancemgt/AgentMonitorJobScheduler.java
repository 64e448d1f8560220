package com.rsa.authmgr.internal.admin.agentinstancemgt;

public interface AgentMonitorJobScheduler {
    public static final String COMPONENT_ID = "AgentMonitorJobScheduler";
    public static final String AGENT_MONITOR_JOB_NAME = "ScheduledAgentMonitorJob";
    /**
     * Flag value to signal that the current refresh setting should be used.
     */
    public static final int USE_CURRENT_REFRESH = -2;
}
