package com.rsa.authmgr.internal.admin.smsmgt.impl;

import com.rsa.authmgr.common.ondemandmgt.TransmissionMechanism;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.search.AbstractFilterVisitor;
import com.rsa.common.search.Simple;
import com.rsa.ims.admin.AttributeDefinition;

import java.util.Map;

/**
 * Converts attribute names specified in a filter to their mapped equivalents.
 * Specifically, the following two attributes are converted:
 * 
 * SMS_DESTINATION SMTP_DESTINATION
 * 
 * FIRST_NAME, LAST_NAME and LOGINUID are passed through unchanged.
 * 
 * During the conversion, if a different attribute which is mapped to a
 * different identity source attribute (other than what is specified in the
 * realm configuration) is filtered on, then the search is failed with an
 * exception.
 */
public class AttributeConvertingSearchFilterVisitor extends
		AbstractFilterVisitor {

	/**
	 * Map of mapped destination attributes (keyed by transmission mech) which
	 * are allowed to be queried against in the absence of the phantom mapped
	 * attributes.
	 */
	Map<TransmissionMechanism, AttributeDefinition> attrMap;

	InvalidArgumentException exception;

	/**
	 * Unchecked wrapper so a localizable InvalidArgumentException can escape visitor methods that
	 * cannot declare checked exceptions; callers unwrap it with getLocalizableException.
	 */
	public static class FilterParsingException extends RuntimeException {
		InvalidArgumentException localizableException;

		private static final long serialVersionUID = 5019466704339306198L;

		FilterParsingException(InvalidArgumentException e) {
			localizableException = e;
		}

		public InvalidArgumentException getLocalizableException() {
			return localizableException;
		}

	}

	public AttributeConvertingSearchFilterVisitor(
			Map<TransmissionMechanism, AttributeDefinition> destAttrs) {
		attrMap = destAttrs;
	}

	@Override
	public Object visitSimple(Simple simple) {

		// Rewriting matches attribute names by string, so a null name cannot be classified.
		if (simple.getAttr() == null) {
			throw new SystemException("Filter attribute cannot be null.");
		}

		if ("FIRST_NAME".equals(simple.getAttr())
				|| "LAST_NAME".equals(simple.getAttr())
				|| "LOGINUID".equals(simple.getAttr())) {
			return simple;
		}

		// Only the two virtual destination names are rewritten; the Simple is changed in place,
		// not copied.
		if ("SMS_DESTINATION".equals(simple.getAttr())) {
			return convertFilter(TransmissionMechanism.SMS, simple);
		}

		if ("SMTP_DESTINATION".equals(simple.getAttr())) {
			return convertFilter(TransmissionMechanism.SMTP, simple);
		}

		// Filtering directly on the realm's real mapped attribute is allowed too; this branch
		// returns the visitor itself rather than the Simple.
		if (isFilteringOnMappedAttribute(TransmissionMechanism.SMS, simple)
				|| isFilteringOnMappedAttribute(TransmissionMechanism.SMTP,
						simple)) {

			return this;
		}

		// Any other attribute fails the whole search, so callers cannot filter on attributes
		// outside the realm mapping.
		throw new FilterParsingException(new InvalidArgumentException(
				"Attempting to filter on an invalid attribute.",
				"SMS_SEARCH_FILTER_INVALID"));
	}

	private boolean isFilteringOnMappedAttribute(
			TransmissionMechanism mech, Simple simple) {
		// A mechanism with no mapped attribute never matches.
		AttributeDefinition attrDef = attrMap.get(mech);
		if (attrDef != null) {
			return attrDef.getName().equals(simple.getAttr());
		}
		else {
		return false;
		}
	}

	/**
	 * Replaces the attribute name in the filter with the destination attribute
	 * name for the specified transmission mechanism.
	 */
	private Simple convertFilter(TransmissionMechanism mech, Simple simple) {
		AttributeDefinition attrDef = attrMap.get(mech);
		// A virtual destination attribute with no mapping for this realm cannot be translated, so
		// it is rejected instead of searching on a nonexistent name.
		if (attrDef == null) {
			throw new FilterParsingException(
					new InvalidArgumentException(
							"Cannot filter by transmission mechanism: " + mech
									+ ".  No corresponding attribute mapped for the realm which is being searched.", "SMS_SEARCH_FILTER_TX_MECH_NO_ATTR"));
		}
		else {
			simple.setAttr(attrDef.getName());
		}
		return simple;
	}

}
