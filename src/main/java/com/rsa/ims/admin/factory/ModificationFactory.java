/*
 * Converts modifications between the internal Modification form and the external ModificationDTO,
 * either one at a time or as whole collections. The inbound conversion looks up the field's value
 * type in the metadata for the target class, so a GUID field sent as a string is parsed into a
 * GUID. The metadata factory must be set through the setter before any inbound conversion.
 */
package com.rsa.ims.admin.factory;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.common.GUID;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;
import com.rsa.ims.admin.metadata.DomainObjectMetadataFactory;

import java.util.ArrayList;
import java.util.Collection;

public class ModificationFactory {

	public static final String BEAN_NAME = "ModificationFactory";

	private DomainObjectMetadataFactory metadataFactory = null;

	public ModificationDTO buildExternalModification(Modification mod) {
		ModificationDTO emod = new ModificationDTO();
		emod.setOperation(mod.getOperation());
		emod.setName(mod.getName());
		emod.setValues(mod.getValues());

		return emod;
	}

	@SuppressWarnings("unchecked")
	public <T extends DomainObject> Modification buildModification(Class<T> clazz, ModificationDTO mod)
		throws GUID.UnknownGUIDTypeException {
		DomainObjectMetadata metadata = this.metadataFactory.buildMetadata(clazz);

		Modification iMod = null;

		// When the field type is GUID or a subtype and the first value is a String, only that
		// first value is parsed and kept. Otherwise all values pass through unchanged.
		Class<?> fClass = metadata.getFieldValueType(mod.getName());
		if (GUID.class.isAssignableFrom(fClass)
				&& mod.getValues()[0] instanceof String) {
			iMod = new Modification(mod.getOperation(), mod.getName(),
					GUID.parse((String) mod.getValues()[0]));
		} else {
			iMod = new Modification(mod.getOperation(), mod.getName(),
					mod.getValues());
		}

		return iMod;
	}

	public <T extends DomainObject> Collection<Modification> buildModificationCollection(Class<T> clazz,
			Collection<ModificationDTO> emods)
			throws GUID.UnknownGUIDTypeException {
		// A null input gives null rather than an empty collection, while an empty input gives an
		// empty list; the outbound method below follows the same rule.
		if (emods == null) {
			return null;
		}

		Collection<Modification> result = new ArrayList<Modification>(emods.size());

		for (ModificationDTO m : emods) {
			result.add(this.buildModification(clazz, m));
		}

		return result;
	}


	public Collection<ModificationDTO> buildExternalModificationCollection(Collection<Modification> mods) {

		if (mods == null) {
			return null;
		}

		Collection<ModificationDTO> result = new ArrayList<ModificationDTO>(mods.size());

		for (Modification m : mods) {
			result.add(buildExternalModification(m));
		}

		return result;
	}


	public void setMetadataFactory(DomainObjectMetadataFactory metadataFactory) {
		this.metadataFactory = metadataFactory;
	}

}
