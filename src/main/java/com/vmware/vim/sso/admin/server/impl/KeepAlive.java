/*
 * Keeps reuse-session external domains active. A daemon thread, started by the constructor, looks
 * up each such domain's Administrator user once per interval. The thread loops until stop clears
 * the flag and interrupts it. An exception during a round is logged and ends only that round; the
 * remaining domains wait for the next one.
 */
package com.vmware.vim.sso.admin.server.impl;

import com.vmware.vim.sso.PrincipalId;
import com.vmware.vim.sso.admin.DomainManagement;
import com.vmware.vim.sso.admin.Domains;
import com.vmware.vim.sso.admin.ExternalDomain;
import com.vmware.vim.sso.admin.PersonUser;
import com.vmware.vim.sso.admin.PrincipalDiscovery;
import com.vmware.vim.sso.admin.exception.NotAuthenticatedException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class KeepAlive {

    private static final Log _log = LogFactory.getLog(KeepAlive.class);

    private final DomainManagement _domainManagement;
    private final PrincipalDiscovery _principalDiscovery;

    private final Thread _keepAliveThread;
    private final long _interval;
    /**
     * Volatile so that the ping thread sees the value written by stop without locking.
     */
    private volatile boolean _isWorking = true;

    public KeepAlive(DomainManagement domainManagement, PrincipalDiscovery principalDiscovery) {
        this(domainManagement, principalDiscovery, 60L);
    }

    public KeepAlive(DomainManagement domainManagement, PrincipalDiscovery principalDiscovery, long pingIntervalSec) {
        _domainManagement = domainManagement;
        _principalDiscovery = principalDiscovery;
        _interval = pingIntervalSec;

        _keepAliveThread = new Thread(new Pinger());
        // As a daemon, the thread does not keep the JVM running if stop is never called.
        _keepAliveThread.setDaemon(true);
        _keepAliveThread.setName("DomainKeepAliveThread");
        _keepAliveThread.start();
    }

    private class Pinger implements Runnable {

        @Override
        public void run() {
            _log.info("KeepAlive thread started.");

            while (_isWorking) {
                // The wait comes before the first ping, so the first ping happens one interval
                // after construction.
                delay();
                try {
                    // Rechecked after the wait because stop may have run during it; without this
                    // check a stopped instance could still ping once.
                    if (_isWorking) {
                        pingAllReuseSessionDomains();
                    }
                } catch (NotAuthenticatedException e) {
                    _log.warn("NotAuthenticatedException in KeepAlive attempt.");
                } catch (RuntimeException e) {
                    _log.warn("Unexpected exception in KeepAlive attempt.", e);
                }
            }

            _log.info("KeepAlive thread shut down.");
        }
    }

    public void stop() {
        if (_isWorking) {
            _log.debug("KeepAlive shutting down thread.");
            _isWorking = false;
            _keepAliveThread.interrupt();
        }
    }

    /**
     * Waits on this object's monitor for the interval converted to milliseconds, so 60 seconds
     * gives 60000 ms. An interrupt from stop ends the wait early, and an interval of zero waits
     * until an interrupt arrives.
     */
    public synchronized void delay() {
        try {
            wait(_interval * 1000L);
        } catch (InterruptedException e) {
            _log.info("KeepAlive thread received an interrupt.");
        }
    }

    private void pingAllReuseSessionDomains() throws NotAuthenticatedException {
        Domains allDomains = _domainManagement.getDomains();
        for (ExternalDomain domain : allDomains.getExternalDomains()) {
            if (domain.getAuthenticationDetails().getAuthenticationType()
                    == ExternalDomain.AuthenticationType.reuseSession) {
                ping(domain);
            }
        }
    }

    private void ping(ExternalDomain domain) throws NotAuthenticatedException {
        _log.debug("Pinging domain " + domain.getName());

        // The ping is a lookup of the user named Administrator in that domain; the result is only
        // logged.
        PrincipalId userId = new PrincipalId("Administrator", domain.getName());
        PersonUser pu = _principalDiscovery.findPersonUser(userId);

        _log.debug("Ping result: " + pu);
    }
}
