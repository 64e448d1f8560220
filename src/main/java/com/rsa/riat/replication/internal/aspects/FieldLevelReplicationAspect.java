/*
 * Records one field-level change entry per modified attribute after group and principal update
 * methods return normally. Four pointcuts match the update methods of the group and principal
 * data-access classes. Each advice binds that call's arguments by name and, for every
 * Modification, passes a FieldLevelUpdateDTO of entity GUID, modification name and a long time
 * value to FieldLevelUpdatesAccess, under a fixed name per kind of update. Nothing is recorded
 * unless linkedMode is true.
 */
package com.rsa.riat.replication.internal.aspects;

import com.rsa.common.GUID;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.data.IdentitySource;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdateDTO;
import com.rsa.riat.replication.internal.dal.FieldLevelUpdatesAccess;

import java.util.Date;

import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Required;

@Aspect
public class FieldLevelReplicationAspect {

	/**
	 * Every advice method writes through this; it must be injected before any advised call runs.
	 */
	private FieldLevelUpdatesAccess fieldLevelUpdatesAccess;
	private boolean linkedMode;

	@Required
	public void setFieldLevelUpdatesAccess(
			FieldLevelUpdatesAccess fieldLevelUpdatesAccess) {
		this.fieldLevelUpdatesAccess = fieldLevelUpdatesAccess;
	}

	@Required
	public void setLinkedMode(boolean linkedMode) {
		this.linkedMode = linkedMode;
	}

	@Pointcut("execution(public * com.rsa.ims.admin.dal.GroupAccess.updateGroup(..))")
	public void updateGroupReplication() {
	}

	@Pointcut("execution(public * com.rsa.ims.admin.dal.SystemISGroupAccess.updateGroupData(..))")
	public void updateGroupDataReplication() {
	}

	@Pointcut("execution(public * com.rsa.ims.admin.dal.PrincipalAccess.updatePrincipal(..))")
	public void updatePrincipalReplication() {
	}

	@Pointcut("execution(public * com.rsa.ims.admin.dal.SystemISPrincipalAccess.updatePrincipalData(..))")
	public void updatePrincipalDataReplication() {
	}

	/**
	 * Runs only after updateGroup returns without throwing; the args clause matches only calls
	 * with exactly these four arguments in this order.
	 */
	@AfterReturning("updateGroupReplication() && args(identitySource, group, mods, lastUpdatedOn)")
	public void captureGroupUpdate(IdentitySource identitySource, GUID group,
			Modification[] mods, long lastUpdatedOn) {
		if (!linkedMode) {
			return;
		}

		// We will break this down to field level modification details
		for (Modification mod : mods) {

			// Each modification gets its own call, so modifications named a, b and c give three
			// DTOs sharing the group GUID and lastUpdatedOn; a name repeated in mods is written
			// twice.
			fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MG", new FieldLevelUpdateDTO(group, mod.getName(), lastUpdatedOn));
		}
	}

	@AfterReturning("updateGroupDataReplication() && args(group, rowVersion, mods, timestamp)")
	public void captureGroupDataUpdate(GUID group, long rowVersion,
			Modification[] mods, long timestamp) {
		if (!linkedMode) {
			return;
		}

		// We will break this down to field level modification details
		for (Modification mod : mods) {

			// Same per-modification split as for groups, timed by the call's timestamp argument.
			fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MGD", new FieldLevelUpdateDTO(group, mod.getName(), timestamp));
		}
	}

	/**
	 * Core and extended modifications are written under one name, so a field present in both
	 * arrays produces two calls with the same GUID, name and time.
	 */
	@AfterReturning("updatePrincipalReplication() && args(identitySource, principal, core, extended, date, useRowVersion)")
	public void capturePrincipalUpdate(IdentitySource identitySource,
			GUID principal, Modification[] core, Modification[] extended,
			Date date, Boolean useRowVersion) {
		if (!linkedMode) {
			return;
		}

		// We will break this down to field level modification details
		if (core != null) {
			for (Modification mod : core) {
				// The Date is reduced to its millisecond value so the DTO gets the same long form
				// the group advice passes.
				fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MP", new FieldLevelUpdateDTO(principal, mod.getName(), date.getTime()));
			}
		}

		// Checked separately from core, so extended modifications are still recorded when core is
		// null.
		if (extended != null) {
			for (Modification mod : extended) {

				fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MP", new FieldLevelUpdateDTO(principal, mod.getName(), date.getTime()));
			}
		}
	}

	/**
	 * Matches only calls with these seven arguments in order; system and extended modifications
	 * both go under one name, timed by lastModifiedOn.
	 */
	@AfterReturning("updatePrincipalDataReplication() && args(principal, system, extended, lastModifiedOn, lastModifiedBy, rowVersion, useRowVersion)")
	public void capturePrincipalDataUpdate(GUID principal,
			Modification[] system, Modification[] extended,
			Date lastModifiedOn, String lastModifiedBy, long rowVersion,
			boolean useRowVersion) {
		if (!linkedMode) {
			return;
		}

		if (system != null) {
			for (Modification mod : system) {

				fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MPD", new FieldLevelUpdateDTO(principal, mod.getName(), lastModifiedOn.getTime()));
			}
		}

		if (extended != null) {
			for (Modification mod : extended) {

				fieldLevelUpdatesAccess.updateFieldLevelUpdate("RIAT_REPLICATION_MPD", new FieldLevelUpdateDTO(principal, mod.getName(), lastModifiedOn.getTime()));
			}
		}
	}
}
