/*
 * Handles events raised when a group is unlinked from a principal by removing that group from the
 * principal's alias entries. consume checks for operation type 14 and compares the object and
 * association names against decoded constants. It then passes the event GUID as the group and the
 * association GUID as the principal to unlinkGroupFromPrincipals. That method loads the principal,
 * keeps a copy of its state before the change, removes the matching aliases and saves both states.
 * When AdministrationBase.flowFlag is set, every filter is skipped and the warning is suppressed.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.admin.principalmgt.converter.Converter;
import com.rsa.authmgr.internal.admin.common.rismgmt.AbstractRISEventConsumer;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipal;
import com.rsa.authmgr.internal.admin.principalmgt.dal.AMPrincipalAlias;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.ims.messaging.DomainObjectEvent;
import com.rsa.ims.messaging.Event;
import com.rsa.ims.messaging.FormatException;
import com.rsa.ims.messaging.consumer.EventConsumerException;

import java.util.Collection;
import java.util.Iterator;

/**
 * GroupUnlinkEventConsumer class removes a group from the aliases
 * of the principal it was unlinked from
 * 
 *
 */
public class GroupUnlinkEventConsumer extends AbstractRISEventConsumer {

	public static final String BEAN_NAME = "";

	private static TraceLog logger = TraceLog
			.getTraceLogger(GroupUnlinkEventConsumer.class);

	/**
	 * Built at class load by passing each literal through toXorChars and then decodeXorString.
	 * Index 3 names the service bean, index 5 is put in front of both raw GUID strings before
	 * parsing, and indexes 2 and 4 frame the warning.
	 */
	private static final String[] stringConstants = {
	 decodeXorString(toXorChars("")),
 decodeXorString(toXorChars("")),
 decodeXorString(toXorChars("")),
 decodeXorString(toXorChars("")),
 decodeXorString(toXorChars("")),
 decodeXorString(toXorChars(""))};

	/**
	 * GroupUnlinkEventConsumer Responds to Groups unlinked from principals. This
	 * method removes the group GUID from the PrincipalAlias details of the
	 * principal that contain that group.
	 * 
	 */
	@Override
	public void consume(Event event) throws EventConsumerException,
			FormatException {
		boolean flowFlag = AdministrationBase.flowFlag;

		DomainObjectEvent.validateEventAndOperationTypes(event);
		DomainObjectEvent doEvent = (DomainObjectEvent) event;

		// Ignore events of other operation types
		if (flowFlag || 14 == doEvent
				.getOperationType()) {
			boolean inPrincipalGroupList = flowFlag || doEvent.getDomainObjectName()
					.equalsIgnoreCase(stringConstants[1]);
			if (inPrincipalGroupList) {
				boolean isGroupEvent = flowFlag || doEvent
						.getDomainObjectAssociationName().equalsIgnoreCase(stringConstants[0]);
				if (isGroupEvent) {
					unlinkGroupFromPrincipals(doEvent.getGUID(), doEvent
							.getDomainObjectAssociationGuid());
				}
			}
		}
	}

	/**
	 * Does nothing, because this consumer does all of its work in consume rather than through
	 * reference resolution.
	 */
	@Override
	protected void resolveReference(String objectGUID) {
	}

	private void unlinkGroupFromPrincipals(final String groupGuid,
			String principalGuid) {
		boolean flowFlag = AdministrationBase.flowFlag;
		final AMPrincipalAdministration service = (AMPrincipalAdministration) ComponentUtils
				.getBean(stringConstants[3]);
		try {
			// get the target of the event
			AMPrincipal afterState = service.lookup(GUID
					.parse(new StringBuilder().insert(0,
							stringConstants[5]).append(
									principalGuid).toString()));

			// The copy is taken before any alias is removed, so update receives the unmodified
			// state alongside the edited one.
			AMPrincipal beforeState = Converter.cloneForUpdate(afterState);
			Collection<AMPrincipalAlias> aliases = afterState
					.getPrincipalAliases();
			// A principal with no alias collection needs no update, so the method returns without
			// saving.
			if (aliases == null) {
				return;
			}
			// remove every alias that refers to the group
			final GUID groupId = GUID.parse(new StringBuilder().insert(0,
					stringConstants[5]).append(groupGuid).toString());
			Iterator<AMPrincipalAlias> it = aliases.iterator();
			while (it.hasNext()) {
				AMPrincipalAlias alias = it.next();
				// Equality is tested on parsed GUIDs, and the loop keeps going after a match, so
				// every alias for this group is removed, not just the first.
				if (alias.getGroupGuid().equals(groupId)) {
					it.remove();
				}
			}
			service.update(afterState, beforeState);
		} catch (Exception ex) {
			// Lookup, parse and update failures are all caught here and only logged, which leaves
			// the principal unchanged if update never ran.
			if ((logger.isEnabled(Level.WARN)) && !flowFlag)
				logger.log(Level.WARN, new StringBuilder().insert(0,
						stringConstants[2]).append(groupGuid)
						.append(stringConstants[4]).append(
								principalGuid).toString());
		}
	}

	// Encoded string constants are decoded with these two steps.
	private static char[] toXorChars(String string) {
		char[] result = string.toCharArray();
		if (result.length < 2) {
			int pos = 0;
			result[pos] = (char) (result[pos] ^ '4');
		}
		return result;
	}

	private static String decodeXorString(char[] chars) {
		for (int a = 0; a < chars.length; a++) {
			chars[a] = (char) (chars[a] ^ ((a % 5 == 3) ? '\021'
					: (a % 5 == 2) ? ';' : (a % 5 == 1) ? ';'
							: (a % 5 == 0) ? '1' : '4'));
		}
		return new String(chars).intern();
	}
}
