package com.rsa.authmgr.internal.admin.servermgt.impl;

import com.rsa.authmgr.internal.admin.hostmgt.HostAdministration;
import com.rsa.authmgr.internal.admin.hostmgt.dal.Host;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.registry.data.Instance;
import com.rsa.security.SecurityContext;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.PrivilegedExceptionAction;

/**
 * Keeps the host entry of a server instance in step with the instance's
 * host name and the address that name resolves to. The calls run as the
 * system, since they happen at startup with no administrator.
 */
class HostUtils
{
    private final HostAdministration hostAdministration;


    HostUtils(HostAdministration hostAdministration)
    {
        this.hostAdministration = hostAdministration;
    }


    /**
     * @param instanceId the server instance
     * @return the host entry of the instance, or null when it has none
     */
    Host lookupHostByServerInstanceId(final GUID instanceId)
    {
        try
        {
            return SecurityContext.doAsSystem(new PrivilegedExceptionAction<Host>() {
                public Host run() throws Exception
                {
                    return hostAdministration.lookupByInstance(instanceId);
                }
            });
        }
        catch (DataNotFoundException e)
        {
            return null;
        }
        catch (Exception e)
        {
            throw new SystemException(e);
        }
    }


    /**
     * Creates the host entry of the instance.
     *
     * @return the old (none) and new name and address of the host
     */
    HostMatcher createHostForInstance(Instance instance)
    {
        final Host host = new Host();
        // For a new Host the old name and address are whatever a fresh Host holds, so the matcher
        // compares those with the instance values.
        HostMatcher matcher = fillHost(host, instance);
        host.setServer(true);
        host.setPrimaryServer(instance.isPrimary());
        host.setServerInstanceId(instance.getGuid());
        try
        {
            SecurityContext.doAsSystem(new PrivilegedExceptionAction<GUID>() {
                public GUID run() throws Exception
                {
                    return hostAdministration.add(host);
                }
            });
        }
        catch (Exception e)
        {
            throw new SystemException(e);
        }
        return matcher;
    }


    /**
     * Updates the host entry from the instance when its name or address
     * changed.
     *
     * @return the old and new name and address of the host
     */
    HostMatcher updateHostFromInstance(final Host host, Instance instance)
    {
        HostMatcher matcher = fillHost(host, instance);
        host.setPrimaryServer(instance.isPrimary());
        // The host is saved only when its name or address changed, so a primary flag change alone
        // is not written here.
        if (matcher.matches())
        {
            try
            {
                SecurityContext.doAsSystem(new PrivilegedExceptionAction<Object>() {
                    public Object run() throws Exception
                    {
                        hostAdministration.trustedUpdate(host);
                        return null;
                    }
                });
            }
            catch (Exception e)
            {
                throw new SystemException(e);
            }
        }
        return matcher;
    }


    /** Sets the instance's name and address on the host; the matcher holds old and new. */
    private HostMatcher fillHost(Host host, Instance instance)
    {
        HostMatcher matcher = new HostMatcher(this);
        // The old name and address must be read before the setters below overwrite them, or the
        // matcher would compare the new values with themselves.
        matcher.caseInsensitiveName = host.getName();
        matcher.exactName = host.getPrimaryIpAddress();
        matcher.caseInsensitiveOtherName = instance.getHostname();
        // An unresolvable name keeps the stored address, so a failed lookup never clears or
        // replaces it.
        matcher.caseInsensitiveOtherMatches = resolveAddress(instance.getHostname(), host.getPrimaryIpAddress());
        host.setName(matcher.caseInsensitiveOtherName);
        host.setPrimaryIpAddress(matcher.caseInsensitiveOtherMatches);
        return matcher;
    }


    /** The address the name resolves to, or the known one when it does not resolve. */
    private String resolveAddress(String hostName, String knownAddress)
    {
        try
        {
            // A name that is already a literal address comes back without a lookup; a null name
            // gives the loopback address.
            return InetAddress.getByName(hostName).getHostAddress();
        }
        catch (UnknownHostException e)
        {
            return knownAddress;
        }
    }
}
