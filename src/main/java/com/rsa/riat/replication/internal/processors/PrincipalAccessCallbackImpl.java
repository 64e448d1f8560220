/*
 * Turns each principal record into a replicated action that calls PrincipalAccessSQL.addPrincipal
 * by reflection with the internal identity source and the record itself, then hands the action
 * straight to the full-update callback. The addPrincipal Method and its parameter types are
 * resolved once, when the class is initialised, and every action shares them.
 */
package com.rsa.riat.replication.internal.processors;

import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.dal.PrincipalAccessDTO;
import com.rsa.ims.admin.dal.sql.PrincipalAccessSQL;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.ims.common.IMSCallback;
import com.rsa.riat.replication.internal.FullUpdateProcessorCallback;
import com.rsa.riat.replication.internal.ReplicatedAction;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;

import java.lang.reflect.Method;

public class PrincipalAccessCallbackImpl implements
		IMSCallback<PrincipalAccessDTO> {

	private final IdentitySourceAdministration identitySourceAdministration;
	private final FullUpdateProcessorCallback callback;

	private final static Class<?>[] PARAMETER_TYPES;
	private final static Method METHOD;

	static {
		// The order and types must match addPrincipal(IdentitySource, PrincipalAccessDTO) exactly,
		// because Class.getMethod finds only a public method with this exact signature.
		PARAMETER_TYPES = new Class[] { IdentitySource.class,
				PrincipalAccessDTO.class };

		// A failed lookup throws from the static initializer, so the first use raises
		// ExceptionInInitializerError and later uses raise NoClassDefFoundError.
		try {
			METHOD = PrincipalAccessSQL.class.getMethod("addPrincipal",
					PARAMETER_TYPES);
		} catch (SecurityException e) {
			throw new SystemException("Unexpected SecurityException", e);
		} catch (NoSuchMethodException e) {
			throw new SystemException("Unexpected NoSuchMethodException", e);
		}
	}

	public PrincipalAccessCallbackImpl(FullUpdateProcessorCallback callback,
			IdentitySourceAdministration identitySourceAdministration) {
		this.callback = callback;
		this.identitySourceAdministration = identitySourceAdministration;
	}

	@Override
	public void perform(PrincipalAccessDTO dto) {
		ReplicatedAction action = buildAddPrincipalAction(dto);
		this.callback.process(action);
	}

	private ReplicatedAction buildAddPrincipalAction(PrincipalAccessDTO dto) {
		// The identity source is fetched again for each principal rather than cached, so every
		// action uses whatever getInternalIdentitySource returns at that moment.
		IdentitySource is = identitySourceAdministration
				.getInternalIdentitySource();

		// The DTO is passed through whole as the second argument, in the same position as its
		// entry in PARAMETER_TYPES; one action is built per principal record.
		return new ReflectionReplicatedAction(PrincipalAccessSQL.class, METHOD,
				PARAMETER_TYPES, new Object[] { is, dto });
	}

}
