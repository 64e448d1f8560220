/*
 * EJB session bean that pulls its collaborators from a shared Spring context and passes every
 * command to the engine. onEjbCreate must run before any business call, because it sets the
 * engine, the container security context and, when the mapIdentity environment entry is true, the
 * identity mapper. Both business methods go through executeCommand, which picks between passing
 * the session id to the engine and building a Subject from the container caller. That mapping path
 * first removes principals whose names hold PEM certificate text from the current subject. It then
 * maps the caller to an admin principal and wraps it in RSA, realm and user-details principals.
 */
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

/**
 * EJB facade for a Command Server. The bean serves as a generic delegator.
 * 
 *
 */
public class CommandServerBean extends AbstractStatelessSessionBean {

	/** serialVersionUID */
	private static final long serialVersionUID = 2314099066164645576L;

	/** trace logger */
	private static TraceLog trace = TraceLog.getTraceLogger(CommandServerBean.class);

	/** begin certificate */
	private static final String BEGIN_CERTIFICATE = "-----BEGIN CERTIFICATE-----";

	/** command server engine */
	private CommandServerEngine engine;

	/** container security context */
	private ContainerSecurityContext securityContext;

	/** identity mapper */
	private IdentityMapper mapper = null;

	/**
	 * Constructor.
	 */
	public CommandServerBean() {
		// The locator key chooses which shared Spring context getBeanFactory reads in onEjbCreate.
		setBeanFactoryLocator(ContextSingletonBeanFactoryLocator.getInstance());
		setBeanFactoryLocatorKey("command-server-ejb");
	}

	/**
	 * Exposed Business Method.
	 * 
	 * @param sessionId
	 * @param cmd
	 * 
	 * @return TargetableCommand
	 * 
	 * @exception CommandException
	 * @exception SystemException
	 */
	public TargetableCommand executeCommandManagedTx(String sessionId, TargetableCommand cmd) throws CommandException,
			SystemException {
		return executeCommand(sessionId, cmd);
	}

	/**
	 * Exposed Business Method.
	 * 
	 * @param sessionId
	 * @param cmd
	 * 
	 * @return TargetableCommand
	 * 
	 * @exception CommandException
	 * @exception SystemException
	 */
	public TargetableCommand executeFrameworkManagedTx(String sessionId, TargetableCommand cmd) throws CommandException,
			SystemException {
		return executeCommand(sessionId, cmd);
	}

	protected void onEjbCreate() throws CreateException {
		trace.log(Level.INFO, "Creating command server EJB");
		try {
			// see if we should use the mapper
			InitialContext ic = new InitialContext();
			// A missing entry makes lookup throw a NamingException, which turns into a
			// CreateException, so creating the bean fails.
			boolean mapIdentity = (Boolean) ic.lookup("java:comp/env/mapIdentity");
			if (mapIdentity) {
				mapper = (IdentityMapper) getBeanFactory().getBean("IdentityMapper");
			}
		} catch (NamingException ne) {
			throw new CreateException("Could not look up context");
		}
		securityContext = (ContainerSecurityContext) getBeanFactory().getBean("ContainerSecurityContext");
		engine = (CommandServerEngine) getBeanFactory().getBean("CommandServerEngine");
	}

	private TargetableCommand executeCommand(String sessionId, TargetableCommand cmd) throws CommandException,
			SystemException {
		// The mapping path is used only when no session id arrives and a mapper exists. A null
		// Subject from mapIdentity makes the engine run the command as the anonymous subject.
		if (sessionId == null && mapper != null) {
			// session id wasn't passed and identity mapper is defined
			Subject mapped = mapIdentity();
			return engine.executeCommand(mapped, cmd);
		} else {
			return engine.executeCommand(sessionId, cmd);
		}
	}

	private Subject mapIdentity() throws CommandException {
		java.security.Principal identity = getSessionContext().getCallerPrincipal();
		if (identity == null) {
			return null;
		}

		com.rsa.ims.admin.Principal principal = null;
		// strips certificate principals from the current subject
		getClientCertificates();
		try {
			principal = mapper.mapIdentity(identity);
		} catch (TrustDisabledException e) {
			// The checked exception is wrapped in the command-layer type so it fits this method's
			// CommandException throws clause.
			throw new com.rsa.command.exception.TrustDisabledException(e);
		}
		if (principal == null) {
			return null;
		}
		// create RSAPrincipal field
		RSAPrincipal user = new RSAPrincipal(principal.getUserID(), principal.getGuid(), null, null);

		// create Subject
		Subject subject = new Subject();
		Set<java.security.Principal> principals = subject.getPrincipals();
		principals.add(user);
		principals.add(new RealmPrincipal(principal.getSecurityDomain()));
		SimpleUserDetails details = new SimpleUserDetails(null, principal.getGuid(), principal.getSecurityDomain(),
				principal.getIdentitySource(), principal.getUserID(), principal.getFirstName(), principal.getLastName());
		principals.add(details);
		return subject;
	}

	@SuppressWarnings("unchecked")
	private Collection<? extends Certificate> getClientCertificates() {
		Collection<? extends Certificate> certs = Collections.EMPTY_LIST;

		// get the current subject
		Set<java.security.Principal> principals = securityContext.getCurrentSubject().getPrincipals();
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// An explicit Iterator lets i.remove() drop a principal while looping without a
			// ConcurrentModificationException.
			for (Iterator<java.security.Principal> i = principals.iterator(); i.hasNext();) {
				java.security.Principal principal = i.next();
				String name = principal.getName();
				if (name != null && name.startsWith(BEGIN_CERTIFICATE)) {
					// this is actually a certificate...remove it and reset
					// the client certificates object
					i.remove();
					ByteArrayInputStream bais = new ByteArrayInputStream(name.getBytes());
					// With several certificate principals, certs keeps only the last parsed set.
					// The catch sits outside the loop, so one parse failure ends the loop: later
					// principals stay in the set, and what was parsed before the failure is
					// returned.
					certs = cf.generateCertificates(bais);
				}
			}
		} catch (CertificateException e) {
			// do nothing
		}
		return certs;
	}
}
