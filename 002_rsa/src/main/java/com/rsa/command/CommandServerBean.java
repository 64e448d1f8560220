package com.rsa.command;

import com.rsa.common.SystemException;
import com.rsa.common.TrustDisabledException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.auditsys.simple.SimpleUserDetails;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.RealmPrincipal;

import java.io.ByteArrayInputStream;
import java.security.Principal;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import javax.ejb.CreateException;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.security.auth.Subject;

import org.springframework.context.access.ContextSingletonBeanFactoryLocator;
import org.springframework.ejb.support.AbstractStatelessSessionBean;

public class CommandServerBean extends AbstractStatelessSessionBean {
    
    private static final long serialVersionUID = 2314099066164645576L;

    private static TraceLog trace = TraceLog.getTraceLogger(CommandServerBean.class);

    private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

    private CommandServerEngine engine;

    private ContainerSecurityContext securityContext;

    private IdentityMapper mapper = null;

    /**
     * CommandServerBean Constructor.
     */
    public CommandServerBean() {
        // The locator and key select the Spring context that supplies this bean's IdentityMapper,
        // security context and engine.
        super();
        setBeanFactoryLocator(ContextSingletonBeanFactoryLocator.getInstance());
        setBeanFactoryLocatorKey("command-server-ejb");
    }

    /**
     * Execute a given command in a container managed transaction.
     * 
     * @param sessionId the session of the caller
     * @param command the command to be executed
     * @return the command after it's been executed
     * @throws CommandException if there is an issue processing the command to be executed
     * @throws SystemException if there is an issue with the server performing the execution
     */
    public TargetableCommand executeCommandManagedTx(String sessionId, TargetableCommand command) // NOPMD
        throws CommandException, SystemException {
        return executeCommand(sessionId,command);
    }

    /**
     * Execute a given command in a framework managed transaction.
     * 
     * @param sessionId the session of the caller
     * @param command the command to be executed
     * @return the command after it's been executed
     * @throws CommandException if there is an issue processing the command to be executed
     * @throws SystemException if there is an issue with the server performing the execution
     */
    public TargetableCommand executeFrameworkManagedTx(String sessionId, TargetableCommand command) // NOPMD
        throws CommandException, SystemException {
        return executeCommand(sessionId, command);
    }

    /**
     * onEjbCreate.
     * 
     * @throws CreateException if the context could not be looked up
     */
    protected void onEjbCreate() throws CreateException {
        trace.log(Level.INFO, "Creating command server EJB");
        // Look at the environment to see what the user has set up
        try {
            InitialContext ctx = new InitialContext();
            // The mapIdentity environment entry must exist; a naming failure aborts creation. When
            // it is false no mapper is loaded and callers without a session run anonymously.
            Boolean mapId = (Boolean) ctx.lookup("java:comp/env/mapIdentity");
            if (mapId.booleanValue()) {
                mapper = (IdentityMapper) getBeanFactory().getBean("IdentityMapper");
            }
        }
        catch (NamingException ne) {
            throw new CreateException("Could not look up context");
        }

        securityContext = (ContainerSecurityContext) getBeanFactory().getBean("ContainerSecurityContext");
        engine = (CommandServerEngine) getBeanFactory().getBean("CommandServerEngine");
    }
    
    private TargetableCommand executeCommand(String sessionId, TargetableCommand command) 
    throws CommandException, SystemException {
        // Identity mapping applies only when no session id is given and a mapper is loaded;
        // otherwise the session decides the subject.
        if ((sessionId == null) && (mapper != null)) {
            Subject subject = mapIdentity();
            return engine.executeCommand(subject, command);
        }
        return engine.executeCommand(sessionId, command);
    }
    
    private Subject mapIdentity() throws CommandException {
        // No caller, or no mapped principal, yields a null subject, which the engine treats as
        // anonymous.
        Principal caller = getSessionContext().getCallerPrincipal();
        if (caller == null) {
            return null;
        }
        com.rsa.ims.admin.Principal imsPrincipal = null;
        // strips certificate principals from the current subject
        getClientCertificates();

        try {
            imsPrincipal = mapper.mapIdentity(caller);
        }
        catch (com.rsa.common.TrustDisabledException te) {
            // Converted to the command package exception so it reaches the client as a
            // CommandException.
            throw new com.rsa.command.exception.TrustDisabledException(te);
        }
        if (imsPrincipal == null) {
            return null;
        }

        RSAPrincipal rsaPrincipal = new RSAPrincipal(
                imsPrincipal.getUserID(),
                imsPrincipal.getGuid(),
                null,
                null);

        // The subject carries the user principal, the realm of its security domain and the user
        // details, built from the mapped principal.
        Subject subject = new Subject();
        Set principals = subject.getPrincipals();
        principals.add(rsaPrincipal);
        principals.add(new RealmPrincipal(imsPrincipal.getSecurityDomain()));
        SimpleUserDetails details = new SimpleUserDetails(null, 
                imsPrincipal.getGuid(), imsPrincipal.getSecurityDomain(), 
                imsPrincipal.getIdentitySource(), imsPrincipal.getUserID(), 
                imsPrincipal.getFirstName(), imsPrincipal.getLastName());
        principals.add(details);
        return subject;
    }

    /**
     * Returns the certificates of the last PEM principal found, or an empty list; a parse error
     * stops the scan but principals already removed stay removed.
     */
    private Collection<? extends Certificate> getClientCertificates() {
        Collection<? extends Certificate> certs = Collections.EMPTY_LIST;

        Set principals = securityContext.getCurrentSubject().getPrincipals();

        
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (Iterator iter = principals.iterator(); iter.hasNext();) {
                Principal prin = (Principal) iter.next();
                String pemStr = prin.getName();
                if (pemStr != null) {
                    // Any principal whose name starts with the PEM header is removed even though
                    // parsing may then fail.
                    if (pemStr.startsWith(BEGIN_CERTIFICATE)) {
                        iter.remove();
                        certs = cf.generateCertificates(
                                new ByteArrayInputStream(pemStr.getBytes()));
                    }
                }
            }
        }
        catch (CertificateException ce) {
            // unparsable certificates are ignored
        }

        return certs;
    }
}
