/*
 * Claims conflicts that the reflection base accepts when the target bean is an
 * AttributeDefinitionAccess and the method is addAttribute, updateAttribute or deleteAttribute.
 * Only addAttribute is ever resolved; the other two are deferred at once. A conflicting add scans
 * every stored definition for matches. With exactly one match it compares timestamps: it either
 * replaces the stored copy or keeps it. Both outcomes return without throwing, and every other
 * outcome defers.
 */
package com.rsa.riat.replication.internal.resolvers;

import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.dal.AttributeDefinitionAccess;
import com.rsa.ims.admin.dal.AttributeDefinitionAccessReplication;
import com.rsa.ims.common.IMSCallback;
import com.rsa.ims.logging.auditsys.AuditLog;
import com.rsa.ims.logging.auditsys.AuditLogFactory;
import com.rsa.ims.logging.auditsys.ReasonKey;
import com.rsa.ims.logging.auditsys.Result;
import com.rsa.riat.replication.exceptions.ReplicationFailureException;
import com.rsa.riat.replication.internal.ReplicationConflict;
import com.rsa.riat.replication.internal.action.ReflectionReplicatedAction;
import com.rsa.riat.replication.internal.auditlog.ReplicationSystemActionKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Resolves conflicts in attribute definitions. A conflicting add is resolved by searching all
 * definitions for one with the same security domain, domain object type and name; when the
 * system copy is not newer than the replicated one, the replicated copy replaces it.
 */
public class AttributeDefinitionAccessConflictResolver extends ReflectionBaseConflictResolver {
	private static final AuditLog AUDIT_LOG = AuditLogFactory.getLog(AttributeDefinitionAccessConflictResolver.class);

	private AttributeDefinitionAccessReplication replicationAccess;
	private AttributeDefinitionAccess definitionAccess;
	/**
	 * Compared against the reflected method name only, so parameter types play no part.
	 */
	private static final Set<String> SUPPORTED_METHODS;
	
	static {
		SUPPORTED_METHODS = new HashSet<String>();
	
		SUPPORTED_METHODS.add("addAttribute");
		SUPPORTED_METHODS.add("updateAttribute");
		SUPPORTED_METHODS.add("deleteAttribute");
	}
	
	@Override
	public boolean canHandleConflict(ReplicationConflict conflict) {
		// The superclass check runs first, so the cast below only sees actions the base already
		// accepted.
		if (!super.canHandleConflict(conflict))
			return false;

		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		// The target class name is used as the bean name; Spring's getBean throws if no bean has
		// that name.
		Object component = getBeanFactory().getBean(action.getTargetClassName());

		// Rejects if the bean is not an AttributeDefinitionAccess or the method is not one of the
		// three supported names.
		if (!(component instanceof AttributeDefinitionAccess) || !SUPPORTED_METHODS.contains(action.getMethodName()))
			return false;
		
		return true;
	}

	@Override
	public void resolveConflict(ReplicationConflict conflict) throws ReplicationFailureException {
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		
		// updateAttribute and deleteAttribute pass canHandleConflict but end here in deferral.
		if (action.getMethodName().equals("addAttribute")) {
			resolveAddAttribute(conflict);
		} else {
			// do not process the action, defer the conflict
			deferConflictResolution("Unhandled conflict for method on AttributeDefinitionAccessSQL: " + action.getMethodName(),
					conflict.getReplicationFailureException().getCause());
		}
	}

	private void resolveAddAttribute(ReplicationConflict conflict) throws ReplicationFailureException {
		ReflectionReplicatedAction action = (ReflectionReplicatedAction) conflict.getFailedAction();
		Throwable t = conflict.getReplicationFailureException().getCause();
				
		// Only these two failure causes trigger the search; any other cause goes straight to
		// deferral below.
		if (t instanceof DuplicateDataException ||
			t instanceof InvalidArgumentException) {
			try {
				// Assumes the first reflected argument is the AttributeDefinition being added.
				AttributeDefinition replicatedDto = (AttributeDefinition) action.getParameters()[0];
				List<AttributeDefinition> found = searchAttributeDefinitionsForConflictAK_IMS_ATTLOG_SDID_NAME(
						replicatedDto.getSecurityDomain(), 
						replicatedDto.getDomainObjectType(), 
						replicatedDto.getName());
				
				// Action is taken only on exactly one match. Zero or several matches fall
				// through, so the conflict is deferred.
				if (found.size() == 1) {
					// The stored copy is re-read by GUID so the timestamp compared is the current
					// one, not the one from the scan.
					AttributeDefinition def = definitionAccess.lookupAttribute(found.get(0).getGuid());
					// if the object on the system is older than the replicated, remove the system and keep replicated
					if (!def.getLastUpdatedOn().after(replicatedDto.getLastUpdatedOn())) {
						// The delete comes before the add, so the re-added definition
						// does not collide with the existing one.
						definitionAccess.deleteAttribute(def.getGuid());
						// This branch also runs when the timestamps are equal, since after is
						// strict: system 10:00 and replicated 10:00 means the replicated copy
						// replaces it.
						definitionAccess.addAttribute(replicatedDto);
						AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_SYSTEM_OBJECT,
								Result.WARN,
								ReasonKey.REPLICATION_CONFLICT,
								new String[] {this.getClass().getName() + ".resolveAddAttribute"});
						return;
					} else {
						// The stored copy is strictly newer, so nothing changes. Returning here,
						// rather than falling through, keeps the conflict from being deferred.
						AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
								Result.WARN,
								ReasonKey.REPLICATION_CONFLICT,
								new String[] {this.getClass().getName() + ".resolveAddAttribute"});
						return;
					}
				}
			} catch (Exception e) {
				// Any failure in search, lookup, delete or add rethrows the original replication
				// failure; the new exception is discarded.
				throw conflict.getReplicationFailureException();
			}
		}
					
		// do not process the action, defer the conflict
		deferConflictResolution("Failed to resolve add attribute definition", conflict.getReplicationFailureException().getCause());		
	}

	/**
	 * Full scan through the replication access, with no index or query: cost grows with the number
	 * of stored definitions. A definition is collected only when all three values match. The
	 * security domain is compared with equals on the argument, so that argument must be non-null.
	 */
	private List<AttributeDefinition> searchAttributeDefinitionsForConflictAK_IMS_ATTLOG_SDID_NAME(
			final GUID securityDomain,
			final String domainObjectType,
			final String name) {
		// Final because the anonymous callback captures it and adds to it.
		final List<AttributeDefinition> definitions = new ArrayList<AttributeDefinition>();
		
		IMSCallback<AttributeDefinition> callback = new IMSCallback<AttributeDefinition>() {
			public void perform(AttributeDefinition dto) {
				if (securityDomain.equals(dto.getSecurityDomain()) &&
					dto.getDomainObjectType().equals(domainObjectType) &&
					dto.getName().equals(name))
					definitions.add(dto);
			}
		};
		
		replicationAccess.processAllAttributeDefinitionDTO(callback);
		
		// Written after every scan, whatever the number of matches, including zero.
		AUDIT_LOG.logSystemEvent(ReplicationSystemActionKey.RIAT_REPLICATION_CONFLICT_KEEP_REPLICATED_OBJECT,
				Result.WARN,
				ReasonKey.REPLICATION_CONFLICT,
				new String[] {this.getClass().getName() + ".searchAttributeDefinitionsForConflictAK_IMS_ATTLOG_SDID_NAME"});

		return definitions;
	}
	
	/**
	 * Used by the scan in resolveAddAttribute; it must be injected before any add conflict is
	 * resolved.
	 */
	public void setReplicationAccess(AttributeDefinitionAccessReplication replicationAccess) {
		this.replicationAccess = replicationAccess;
	}

	/**
	 * Used for the lookup, delete and re-add of the conflicting definition.
	 */
	public void setDefinitionAccess(AttributeDefinitionAccess definitionAccess) {
		this.definitionAccess = definitionAccess;
	}
}
