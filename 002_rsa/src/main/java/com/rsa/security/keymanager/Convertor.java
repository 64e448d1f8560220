/*
 * Translates between the command-side ManagedKeyDTO and the key manager's ManagedKey, turning GUID
 * objects into typed strings and back; a GUID that cannot be parsed becomes a SystemException,
 * which needs no throws clause.
 */
package com.rsa.security.keymanager;

import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.security.keymanager.ManagedKey;
import com.rsa.ims.security.keymanager.ManagedKeyFactory;

/**
 * Helper class for converting to managed keys or DTO.
 */
final class Convertor {
	private static final long serialVersionUID = 1L;
	private Convertor() {
	}

	static ManagedKey toManagedKey(final ManagedKeyDTO dto) {
		ManagedKey key;
		try {
			// With a GUID the key is rebuilt with its identity and name; without one only the key
			// bytes and crypto definition name are passed, so keyName is not carried over.
			if (dto.getGuid() != null) {
				key = ManagedKeyFactory.create(
					    dto.getKey(),
					    dto.getCryptoDefName(),
					    GUID.parse(dto.getGuid()),
					    dto.getKeyName());
			}
			else {
				key = ManagedKeyFactory.create(dto.getKey(), dto.getCryptoDefName());
			}
			key.setRotationEnabled(dto.isRotationEnabled());
		}
		catch (GUID.UnknownGUIDTypeException ex) {
			throw new SystemException("converion failure", ex);
		}

		return key;
	}

	static ManagedKeyDTO toManagedKeyDTO(final ManagedKey key) {
		ManagedKeyDTO dto = new ManagedKeyDTO();
		// Each GUID-valued field is copied only when present, leaving the DTO field unset
		// otherwise.
		if (key.getGuid() != null) {
			dto.setGuid(key.getGuid().getTypedGuid());
		}
		dto.setKeyName(key.getKeyName());
		dto.setKey(key.getKey());
		dto.setArchived(key.isArchived());
		dto.setRotationEnabled(key.isRotationEnabled());
		if (key.getReplacementKeyRef() != null) {
			dto.setReplacementKeyRef(key.getReplacementKeyRef().getTypedGuid());
		}
		dto.setCryptoDefName(key.getCryptoDefName());
		if (key.getDrsCriteriaRef() != null) {
			dto.setDrsCriteriaRef(key.getDrsCriteriaRef().getTypedGuid());
		}
		return dto;
	}

	/**
	 * Parses a typed GUID string and returns only its id part, which GetKeyCommand uses for key
	 * versions.
	 */
	static String typedGuid2Guid(final String typedGuid) {
		try {
			return (GUID.parse(typedGuid)).getId();
		}
		catch (GUID.UnknownGUIDTypeException ex) {
			throw new SystemException("converion failure", ex);
		}
	}
}
