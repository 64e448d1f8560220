/*
 * Before an advised method runs, finds each attribute definition whose logical-id field matches
 * the GUID passed as the call's first argument. It clears that link on each match and saves the
 * change through the AttributeDefinitionAdministration bean.
 */
package com.rsa.authmgr.internal.admin.common.impl;

import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.common.GUID;
import com.rsa.common.search.Filter;
import com.rsa.ims.components.ComponentUtils;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.springframework.aop.MethodBeforeAdvice;

public class DeleteIMSLogicalAttrAdvice implements MethodBeforeAdvice {

	private static final String logicalIdFilterKey = decodeXorString(toXorChars(""));

	@Override
	public void before(Method arg0, Object[] arg1, Object arg2)
			throws Throwable {
		boolean flowFlag = AdministrationBase.flowFlag;
		// The advised method's first argument must be a GUID; any other type fails this cast
		// before the search starts.
		GUID resourceId = (GUID) arg1[0];
		AttributeDefinitionAdministration adminService = ComponentUtils
				.getBean(AttributeDefinitionAdministration.class);
		Filter _filter = Filter.equal(logicalIdFilterKey, resourceId
				.getId());
		Iterator iterator = adminService.search(_filter, 0).iterator();
		// With flowFlag off, an empty search result means there is nothing to clear, so the
		// advised call proceeds unchanged.
		if (!flowFlag && !iterator.hasNext()) {
			return;
		}
		do {
			AttributeDefinition def = (AttributeDefinition) iterator.next();
			// Each matching definition is detached by nulling its logical id and then saved one at
			// a time.
			def.setImsAttrLogicalId(null);
			adminService.update(def);
		} while (iterator.hasNext());
	}

	// Encoded string constants are decoded with these two steps.
	private static char[] toXorChars(String string) {
		char[] result = string.toCharArray();
		if (result.length < 2) {
			int pos = 0;
			result[pos] = (char) (result[pos] ^ 7);
		}
		return result;
	}

	private static String decodeXorString(char[] chars) {
		for (int a = 0; a < chars.length; a++) {
			chars[a] = (char) (chars[a] ^ ((a % 5 == 3) ? 53
					: (a % 5 == 2) ? 12 : (a % 5 == 1) ? 125
							: (a % 5 == 0) ? 27 : 7));
		}
		return new String(chars).intern();
	}
}
