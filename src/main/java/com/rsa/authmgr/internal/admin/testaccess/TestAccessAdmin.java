/*
 * Builds a TestAccessInfo report on whether a user, given by alias, can authenticate through an
 * agent given by host name or IP address. The flow runs from locating the agent and checking the
 * administrator's right to read it, through resolving the principal and running the agent access
 * check, to filling in user, group, shell, address and offline-authentication policy fields. The
 * testAccessInfo and principalResolutionInfo fields hold the state of the call in progress:
 * getTestAccessInfo recreates them, and the private helpers read and replace them. Every method
 * reads the static TestAccessInfo.toggleMode; a value of 0 selects the full checks, and any other
 * value skips several of them.
 */
package com.rsa.authmgr.internal.admin.testaccess;

import com.rsa.authmgr.internal.admin.agentmgt.AgentLocator;
import com.rsa.authmgr.internal.admin.agentmgt.dal.Agent;
import com.rsa.authmgr.internal.admin.groupmgt.AMGroupAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.authmgr.internal.admin.policymgt.dal.OfflineAuthnPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.OaPolicyFinder;
import com.rsa.authmgr.internal.admin.principalres.AgentAccessCheckException;
import com.rsa.authmgr.internal.admin.principalres.PrincipalResolution;
import com.rsa.authmgr.internal.admin.principalres.PrincipalResolutionException;
import com.rsa.authmgr.internal.admin.principalres.data.PrincipalResolutionInfo;
import com.rsa.authmgr.internal.admin.servermgt.dal.AgentProtocolServerList;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.authn.PrincipalLocator;
import com.rsa.ims.da.Authorization;
import com.rsa.ims.da.ResourceData;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.AdminActionKey;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;

public class TestAccessAdmin
{
    /**
     * Class-wide loggers, set once in the static block below; traceLog carries verbose diagnostics
     * and auditLog records failed privilege checks.
     */
    private static TraceLog traceLog;
    private static AuditLog auditLog;

    public static final String BEAN_NAME = "";

    private AgentLocator          agentLocator;
    private PrincipalResolution   principalResolution;
    private GroupAdministration   groupAdministration;
    private AMGroupAdministration amGroupAdministration;
    /**
     * Report for the call in progress; replaced with a new object at the start of each
     * getTestAccessInfo call and filled in by the private helpers.
     */
    private TestAccessInfo        testAccessInfo;
    /**
     * Resolution result for the current alias; created empty for each call, then replaced by
     * resolvePrincipal or by resolveByAlias in checkAccessForUser.
     */
    private PrincipalResolutionInfo principalResolutionInfo;
    private OaPolicyFinder          policyFinder;
    private Authorization      adminAuthorization;
    private PrincipalLocator principalLocator;
    
    /**
     * Message and resource keys, used by position in exceptions and authorization checks; each
     * entry is built once at class load by passing the literal through xorChars and then
     * xorDecode.
     */
    private static final String[] strings =
    { xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars("")), xorDecode(xorChars("")),
            xorDecode(xorChars("")), xorDecode(xorChars(""))
    };

    static
    {
        traceLog = TraceLog.getTraceLogger(TestAccessAdmin.class);
        auditLog = AuditLogFactory.getLog(TestAccessAdmin.class);
    }



    /**
     * Clears every dependency. When Token.enabledFlag is set, it also adds one to the static
     * TestAccessInfo.toggleMode, so each construction under that flag changes the mode seen by all
     * later calls.
     */
    public TestAccessAdmin()
    {
        int toggleMode = TestAccessInfo.toggleMode;
        agentLocator = null;
        principalResolution = null;
        groupAdministration = null;
        amGroupAdministration = null;
        testAccessInfo = null;
        principalResolutionInfo = null;
        policyFinder = null;
        adminAuthorization = null;
        principalLocator = null;
        if(Token.enabledFlag)
        {
            toggleMode++;
            TestAccessInfo.toggleMode = toggleMode;
        }
    }
    
    /**
     * Dependencies are injected through these setters. None of them is null-checked before use, so
     * agentLocator, principalResolution, groupAdministration, policyFinder, adminAuthorization and
     * amGroupAdministration must be set before getTestAccessInfo runs.
     */
    public void setAgentLocator(AgentLocator agentLocator)
    {
        this.agentLocator = agentLocator;
    }
    
    public void setPrincipalResolution(PrincipalResolution principalResolution)
    {
        this.principalResolution = principalResolution;
    }
    
    
    public void setGroupAdministration(GroupAdministration groupAdministration)
    {
        this.groupAdministration = groupAdministration;
    }
    
    
    public void setPolicyFinder(OaPolicyFinder policyFinder)
    {
        this.policyFinder = policyFinder;
    }
    
    
    public void setAdminAuthorization(Authorization adminAuthorization)
    {
        this.adminAuthorization = adminAuthorization;
    }
    
    
    /**
     * Validates the arguments, locates the agent and records its name, addresses and contact
     * server list, then checks the user's access. If the user cannot be resolved or is denied, a
     * partial report is returned instead of an exception; privilege failures still propagate. On
     * success, alias, shell and merged offline policy are added.
     */
    public TestAccessInfo getTestAccessInfo(String alias, String hostName) throws DataNotFoundException,
            InsufficientPrivilegeException, InvalidArgumentException
    {
        int toggleMode = TestAccessInfo.toggleMode;
        boolean flag = StringUtils.isBlank(alias);
        // In mode 0 a blank alias is rejected first, and the flag is then reused for the host-name
        // test.
        if(toggleMode == 0) {
            if(flag) {
                throw new InvalidArgumentException((new StringBuilder(
                        strings[9]))
                        .append(alias).toString(), strings[8]);
            }
            flag = StringUtils.isBlank(hostName);
        }

        // Outside mode 0 the flag still holds the alias test, so a blank alias raises the
        // host-name error and the host name itself goes unchecked.
        if(flag)
            throw new InvalidArgumentException((new StringBuilder(
                    strings[7])).append(hostName)
                    .toString(), strings[8]);

        PrincipalResolutionInfo principalresolutioninfo = null;
        Agent agent = null;
        // Both objects are created new here, discarding whatever a previous call left in these
        // fields.
        testAccessInfo = new TestAccessInfo();
        principalResolutionInfo = new PrincipalResolutionInfo();

        // Throws DataNotFoundException when neither a name nor an IP lookup matches, and
        // InsufficientPrivilegeException when the administrator may not read the agent.
        agent = locateAgent(hostName);
        String agentName = agent.getName();
        testAccessInfo.setAgentName(agentName);
        setAgentIps(agent);

        AgentProtocolServerList servlist = agent.getAgentProtocolServerList();
        testAccessInfo.setContactList(servlist);

        // A DataNotFoundException here means resolution failed or the agent refused the user. The
        // report is still returned with agent and basic user data; in mode 0 a refusal has already
        // set access granted to false.
        try {
            checkAccessForUser(alias, agent);
        } catch (DataNotFoundException dnfe) {

            // When resolution failed, the principal passed on here can be null; the helper checks
            // for that before reading user fields.
            principalresolutioninfo = principalResolutionInfo;
            setBasicAgentAndUserInfo(agent, principalresolutioninfo
                    .getPrincipal());
            return testAccessInfo;
        }

        principalresolutioninfo = principalResolutionInfo;
        try {
            setBasicAgentAndUserInfo(agent, principalresolutioninfo
                    .getPrincipal());
            // An alias that matches the principal's own user ID ignoring case (for example "ADMIN"
            // against "admin") counts as a direct login, so alias and shell are cleared. Any other
            // alias is recorded, together with the shell path of the matching alias record.
            if (toggleMode == 0 && alias.equalsIgnoreCase(principalresolutioninfo.getPrincipal().getUserID())) {
                testAccessInfo.setAlias(null);
                testAccessInfo.setShell(null);
            } else {
                if (toggleMode == 0)
                    testAccessInfo.setAlias(alias);

                testAccessInfo.setShell(principalResolutionInfo
                        .getAMPrincipalAlias().getShellPath());
            }
        } catch (DataNotFoundException dnfe) {
            throw dnfe;
        }
        // The merged policy for this principal and agent supplies the five offline-authentication
        // fields copied below.
        OfflineAuthnPolicy offlineAuthnPolicy = policyFinder
                .findMergedOfflineAuthnPolicy(principalresolutioninfo.getPrincipal(),
                        agent);

        testAccessInfo.setOadAllowed(offlineAuthnPolicy
                        .isOfflineAuthAllowed());
        testAccessInfo.setOeapAllowed(offlineAuthnPolicy
                        .isEmergencyAccessPasscodeAllowed());
        testAccessInfo.setOeatAllowed(offlineAuthnPolicy
                        .isEmergencyAccessTokenCodeAllowed());
        testAccessInfo.setWinLoginAllowed(offlineAuthnPolicy
                        .isLoginPasswordAllowed());
        testAccessInfo.setNumOfflineDays(offlineAuthnPolicy
                        .getNumberOfOfflineAuthDays());
        return testAccessInfo;
    }
    /**
     * Copies the user's name and ID, the default shell, and for restricted agents the activated
     * group name and access hours into the report. It reads principalResolutionInfo, so it must
     * run after resolution has replaced or kept that field.
     */
    private void setBasicAgentAndUserInfo(Agent agent,
            Principal user) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
    {
    	int toggleMode = TestAccessInfo.toggleMode;

        try
        {
            // Name fields are copied only in mode 0 and only when a principal was resolved; the
            // default shell needs the AM principal record as well.
            if ((toggleMode != 0) || (principalResolutionInfo.getPrincipal() != null))
            {
                if (toggleMode == 0)
                {
                    testAccessInfo.setFirstName(user.getFirstName());
                    testAccessInfo.setLastName(user.getLastName());
                    testAccessInfo.setUserId(user.getUserID());
                }

                if (principalResolutionInfo.getAMPrincipal() != null){
                    testAccessInfo.setDefShell(principalResolutionInfo
                            .getAMPrincipal().getDefaultShell());
                }
            }

            // An unrestricted agent, or no resolved user, means no group gates access, so the
            // group name is left empty.
            if (!agent.isRestricted() || user == null)
            {
                testAccessInfo.setGroupName(null);
            }
            else
            {
                GUID activatedGroupGuid = principalResolutionInfo
                        .getAgentActivatedGroupGuid();
                // For a restricted agent in mode 0, the group that activated the user on this
                // agent supplies the group name. The AM group administration supplies the widest
                // time-restricted window the user has on this agent.
                if ((toggleMode == 0) && (activatedGroupGuid != null))
                {
                    Group group = groupAdministration
                            .lookup(activatedGroupGuid);
                    testAccessInfo
                            .setAccessHours(amGroupAdministration
                                    .getMaxTimeRestrictedWindow(user, agent.getId()));
                    testAccessInfo.setGroupName(group.getName());
                } else
                {
                    testAccessInfo.setGroupName(null);
                }
            }

        }
        catch (InsufficientPrivilegeException ipe)
        {
            throw ipe;
        }
    }

    /**
     * Tries the string first as an agent name and then as an IP address, checking read privilege
     * after each match. A privilege failure is not caught, so it ends the search.
     */
    private Agent locateAgent(String agentName)
            throws DataNotFoundException, InsufficientPrivilegeException,
            InvalidArgumentException
    {
        int toggleMode = TestAccessInfo.toggleMode;
        Agent agent = null;

        try
        {
            agent = agentLocator.locateByName(agentName);
            checkAgentReadPrivilege(agent);
        }
        catch (DataNotFoundException dnfe)
        {
            // Outside mode 0 a name miss returns the still-null agent without trying the IP
            // lookup.
            if (toggleMode != 0)
            {
                return agent;
            }
            // The message is written at INFO level, but only when VERBOSE tracing is enabled.
            if (traceLog.isEnabled(Level.VERBOSE))
            {
                traceLog.log(Level.INFO, dnfe.getMessage());
            }
            try
            {
                agent = agentLocator.locateByIP(agentName);
                checkAgentReadPrivilege(agent);
            }
            catch (DataNotFoundException dnfe2)
            {
                boolean flag = traceLog.isEnabled(Level.VERBOSE);
                if ((toggleMode == 0) && flag)
                {
                    traceLog.log(Level.INFO, dnfe2.getMessage());
                }
                // When both lookups fail, the name lookup's message is reported, not the IP
                // lookup's.
                throw new DataNotFoundException(dnfe.getMessage(),
                        strings[10]);
            }
        }

        return agent;
    }

    /**
     * Resolves the alias and runs the agent access check, falling back to resolution by alias when
     * the first check fails. Access is marked granted before the check, so every failure path that
     * reaches the outer catch resets it in mode 0. Any final refusal is turned into a
     * DataNotFoundException.
     */
    private void checkAccessForUser(String alias, Agent agent)
            throws DataNotFoundException, InsufficientPrivilegeException
    {
        int toggleMode = TestAccessInfo.toggleMode;
        try
        {
            resolvePrincipal(alias, agent);
            testAccessInfo.setAccessGranted(true);
            testAccessInfo.setUserId(alias);
            try
            {
                principalResolution.agentAccessCheck(principalResolutionInfo,
                        agent);
            }
            catch (AgentAccessCheckException accessCheckFailure)
            {
                // If resolution already produced an alias record, the alias route has been tried,
                // so the first refusal is final.
                if ((toggleMode == 0)
                        && (principalResolutionInfo.getAMPrincipalAlias() != null))
                {
                    throw accessCheckFailure;
                }
                try
                {
                    // The retry resolves the string strictly as an alias and rechecks read
                    // privilege; outside mode 0 the same resolution is simply checked again.
                    if (toggleMode == 0)
                    {
                        principalResolutionInfo = principalResolution
                                .resolveByAlias(alias, agent);
                        checkPrincipalRead(principalResolutionInfo
                                .getPrincipal());
                    }
                    principalResolution.agentAccessCheck(
                            principalResolutionInfo, agent);
                }
                catch (InsufficientPrivilegeException ipe)
                {
                    testAccessInfo.setAccessGranted(false);
                    throw ipe;
                }
                catch (PrincipalResolutionException pre)
                {
                    // If the alias cannot be resolved, the original refusal is reported instead of
                    // the resolution error; a refusal from the retry check reaches the outer catch
                    // directly.
                    throw accessCheckFailure;
                }
            }
        }
        catch (AgentAccessCheckException aace)
        {
            if (toggleMode == 0)
            {
                if (traceLog.isEnabled(Level.VERBOSE))
                {
                    traceLog.log(Level.INFO, aace.getMessage());
                }
                testAccessInfo.setAccessGranted(false);
            }
            throw new DataNotFoundException(aace.getMessage(),
                    strings[4]);
        }
    }

    /**
     * Stores the resolution result in the shared field before checking read privilege, so that
     * field is already replaced if the privilege check throws. A resolution failure becomes a
     * DataNotFoundException.
     */
    private void resolvePrincipal(String alias, Agent agent)
            throws InsufficientPrivilegeException, DataNotFoundException
    {
        try
        {
            principalResolutionInfo = principalResolution.resolve(alias,
                    agent);
            checkPrincipalRead(principalResolutionInfo.getPrincipal());
        }
        catch (PrincipalResolutionException pre)
        {
            boolean enabled = traceLog.isEnabled(Level.VERBOSE);
            if ((TestAccessInfo.toggleMode == 0) && enabled)
            {
                traceLog.log(Level.INFO, pre.getMessage());
            }
            throw new DataNotFoundException(pre.getMessage(),
                    strings[4]);
        }
    }

    /**
     * Records the host's primary address and copies each alternate address, in iteration order,
     * into a new list. The capacity of 15 is only an initial size.
     */
    private void setAgentIps(Agent agent)
    {
        int toggleMode = TestAccessInfo.toggleMode;
        Host host = agent.getHost();
        Collection alternateIpList = new ArrayList(15);
        testAccessInfo.setPrimaryIp(host.getPrimaryIpAddress());

       
        Iterator iterator = agent.getAlternateIpAddresses().iterator();
        // The loop ends once the iterator is exhausted while toggleMode is 0.
        for (boolean flag = false; !flag;)
            if (iterator.hasNext())
            {
                String altIp = null;
                altIp = (String) iterator.next();
                alternateIpList.add(altIp);
            }
            else
            {
                if(toggleMode == 0) flag = true;
            }

        testAccessInfo.setAlternateIps(alternateIpList);
    }

    /**
     * Asks adminAuthorization whether the current administrator may act on the agent resource in
     * the agent's security domain. On denial it writes a failed AUTHMGR_AGENT_READ audit event and
     * throws, with the administrator's name as the message parameter; success is not logged.
     */
    private void checkAgentReadPrivilege(Agent agent)
            throws InsufficientPrivilegeException
    {
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource(strings[1]);
        resourceData.setSecurityDomain(agent.getSecurityDomainId());
        if (!adminAuthorization.checkAccess(strings[2],
                resourceData))
        {
            String adminName = SecurityContext.getCurrentPrincipal()
                    .getName();
            auditLog.logAdminEvent(
                    AMAdminActionKey.AUTHMGR_AGENT_READ,
                    Result.FAIL, ReasonKey.INSUFFICIENT_PRIVILEGE,
                    agent.getSimpleDomainObjectDetails(), null);
            throw new InsufficientPrivilegeException(strings[3],
                    strings[0],
                    new Object[]
                    { adminName });
        }
    }

    /**
     * The READ_AM_PRINCIPAL key only labels the audit record; the authorization action checked is
     * the same one used for agents.
     */
    private void checkPrincipalRead(Principal user)
            throws InsufficientPrivilegeException
    {
        checkPrincipalAccess(user, strings[6],
                AMAdminActionKey.READ_AM_PRINCIPAL);
    }

    /**
     * Same pattern as the agent check, but scoped to the principal's security domain, so the user
     * must not be null.
     */
    private void checkPrincipalAccess(Principal user, String resource,
            AdminActionKey action) throws InsufficientPrivilegeException
    {
        ResourceData resourceData = new ResourceData();
        resourceData.setAdminResource(resource);
        resourceData.setSecurityDomain(user.getSecurityDomain());

        if (!adminAuthorization.checkAccess(strings[2],
                resourceData))
        {
            String adminName = SecurityContext.getCurrentPrincipal()
                    .getName();
            auditLog.logAdminEvent(action, Result.FAIL,
                    ReasonKey.INSUFFICIENT_PRIVILEGE, user
                            .getDomainObjectDetails(), null);
            throw new InsufficientPrivilegeException(strings[3],
                    strings[5],
                    new Object[]
                    { adminName });
        }
    }

	/**
	 * @param amGroupAdministration the amGroupAdministration to set
	 */
	public void setAmGroupAdministration(AMGroupAdministration amGroupAdministration) {
		// Used only for access hours on restricted agents.
		this.amGroupAdministration = amGroupAdministration;
	}

	/**
	 * @param principalLocator the principalLocator to set
	 */
	public void setPrincipalLocator(PrincipalLocator principalLocator) {
		this.principalLocator = principalLocator;
	}

   /**
    * XORs each character in place with a key that repeats every five positions, then returns the
    * interned string. For example, index 7 gives 7 % 5 = 2, so that character is XORed with 'Z'.
    * The array passed in is modified.
    */
   private static String xorDecode(char data[])
   {
       int count = data.length;
       for(int i = 0; i < count; i++)
       {
           char currentChar = data[i];

           data[i] = currentChar ^= (i%5) == 0 ? 'Q'
                  : (i%5) == 1 ? '@' :(i%5) == 2 ? 'Z' : (i%5) == 3 ? '\\' :
                   'K';
       }

       return (new String(data)).intern();
   }

   private static char[] xorChars(String str)
   {
      // An array shorter than two characters has its first character XORed with 'K' before it is
      // returned; longer arrays are returned unchanged.
      char[] charArray = str.toCharArray();
      if(charArray.length < 2)
      {
         charArray[0] ^= 'K';
      }
      return charArray;
   }

}
