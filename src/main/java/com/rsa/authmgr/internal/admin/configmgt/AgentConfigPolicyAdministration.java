/*
 * Service contract for managing agent configuration policies: creating, removing, changing and
 * reading them by id or by security domain, answering an agent's configuration request, and
 * adjusting REST port settings. Implementations are registered and found under the BEAN_NAME key.
 * All operations except the two REST port methods declare InsufficientPrivilegeException. The
 * writes also declare checked exceptions for invalid, duplicate, missing or concurrently changed
 * data, so callers must handle each of these.
 */
package com.rsa.authmgr.internal.admin.configmgt;

import com.rsa.authmgr.internal.admin.configmgt.dal.AgentConfigPolicy;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.ObjectInUseException;
import com.rsa.common.SystemException;

public interface AgentConfigPolicyAdministration {

	static final String BEAN_NAME = "AgentConfigPolicyAdministration";

	public GUID add(AgentConfiguration agentConfigPolicyCommand)
			throws InvalidArgumentException, DuplicateDataException,
			InsufficientPrivilegeException;

	public void delete(GUID id) throws InvalidArgumentException,
			DataNotFoundException, InsufficientPrivilegeException,
			ObjectInUseException;

	/**
	 * Receives the incoming command together with a persisted policy entity, and is the only
	 * policy operation that declares ConcurrentUpdateException and SystemException.
	 */
	public void update(AgentConfiguration agentConfigPolicyCommand,
			AgentConfigPolicy agentConfigPolicy)
			throws InvalidArgumentException, DuplicateDataException,
			DataNotFoundException, ConcurrentUpdateException,
			InsufficientPrivilegeException, SystemException;

	public AgentConfiguration lookup(GUID id) throws DataNotFoundException,
			InvalidArgumentException, InsufficientPrivilegeException;

	public AgentConfiguration lookupBySecurityDomainGuid(
			GUID securityDomainGuid) throws DataNotFoundException,
			InvalidArgumentException, InsufficientPrivilegeException;

	public AgentConfigurationResponse process(
			AgentConfigurationRequest configRequest)
			throws InvalidArgumentException, DataNotFoundException,
			InsufficientPrivilegeException;

	/**
	 * Both REST methods take the same port number and shared-port flag and declare only
	 * SystemException, unlike the policy operations above.
	 */
	public void updateRestPort(int apiRestPort, boolean useCommonConnectionPort)
			throws SystemException;

	public void applyRestSettings(int apiRestPort,
			boolean useCommonConnectionPort) throws SystemException;
}
