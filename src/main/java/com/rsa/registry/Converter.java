/*
 * Translates registry data objects to and from the serializable DTOs that commands return. GUID
 * objects going out become typed GUID strings through getTypedGuid. Strings coming in are read
 * with GUID.parse, whose UnknownGUIDTypeException passes up to the calling command. Maps are
 * turned into arrays of name/value DTOs and back again, and a null collection on either side stays
 * null. The registry commands call these methods once for each element of a result array.
 */
package com.rsa.registry;

import com.rsa.common.GUID;
import com.rsa.ims.registry.data.Component;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.InstanceVersion;
import com.rsa.ims.registry.data.Node;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Converts registry data objects to and from their DTO counterparts.
 */
final class Converter
{
	/**
	 * The guid and the instance guid must be non-null, because getTypedGuid is called on both.
	 * Attributes and patches are copied in the map's iteration order. A null map leaves the DTO
	 * field unset, while an empty map gives an empty array.
	 */
	static ComponentDTO convert(Component registryComponent) {
		ComponentDTO dtoComponent =  new ComponentDTO();
		
		dtoComponent.setGuid(registryComponent.getGuid().getTypedGuid());
		dtoComponent.setInstanceGuid(registryComponent.getInstanceGuid().getTypedGuid());
		dtoComponent.setCode(registryComponent.getCode());
		dtoComponent.setName(registryComponent.getName());
		dtoComponent.setVersion(registryComponent.getVersion());
		dtoComponent.setType(registryComponent.getType());
		dtoComponent.setRegistrationDate(registryComponent.getRegistrationDate());
		
		Map<String,String> attributes = registryComponent.getAttributes();
		if (attributes != null) {
			AttributeDTO[] arr = new AttributeDTO[attributes.size()];
			int i = 0;
			for (Map.Entry<String, String> e : attributes.entrySet()) {
				arr[i++] =  new AttributeDTO(e.getKey(),e.getValue());
			}
			
			dtoComponent.setAttributes(arr);
		}
		
		Map<String,Date> patches = registryComponent.getPatches();
		if (patches != null) {
			PatchDTO[] dtoPatches = new PatchDTO[patches.size()];
			int i = 0;
			for (Map.Entry<String, Date> e : patches.entrySet()) {
				dtoPatches[i++] =  new PatchDTO(e.getKey(),e.getValue());
			}
			
			dtoComponent.setPatches(dtoPatches);
		}
		
		if (registryComponent.getDependsOn() != null) {
			// The array has exactly the set's size, so toArray fills it and returns that same
			// array, in the set's iteration order.
			String[] arr = new String[registryComponent.getDependsOn().size()];
			dtoComponent.setDependsOn(registryComponent.getDependsOn().toArray(arr));
		}
		
		return dtoComponent;
	}

	/**
	 * Duplicate names are merged: if two attribute or patch DTOs share a name, the later one in
	 * the array wins through HashMap.put. Repeated dependsOn entries become a single set member.
	 */
	static Component convert(ComponentDTO componentDTO) throws GUID.UnknownGUIDTypeException {
		Map<String,String> attributes = null;
		Map<String,Date> patches = null;
		Set<String> dependsOn = null;

		AttributeDTO[] attributesDTO = componentDTO.getAttributes();
		if (attributesDTO != null) {
			attributes = new HashMap<String,String>(attributesDTO.length);
			for (int i = 0; i < attributesDTO.length; i++) {
				attributes.put(attributesDTO[i].getName(), 
						       attributesDTO[i].getValue());
			}
		}
		
		PatchDTO[] patchesDTO = componentDTO.getPatches();
		if (patchesDTO != null) {
			patches = new HashMap<String,Date>(patchesDTO.length);
			for (int i = 0; i < patchesDTO.length; i++) {
				patches.put(patchesDTO[i].getName(), 
						    patchesDTO[i].getAppliedOn());
			}
		}
		
		String[] dependsOnArr = componentDTO.getDependsOn();
		if (dependsOnArr != null) {
			dependsOn = new HashSet<String>(dependsOnArr.length);
			for (int i = 0; i < dependsOnArr.length; i++) {
				dependsOn.add(dependsOnArr[i]);
			}
		}
		
        // The instance guid is parsed for the constructor, and the component's own guid is parsed
        // after it. A bad string in either throws before any attributes are set.
        Component c =  new Component(GUID.parse(componentDTO.getInstanceGuid()),
        		                     componentDTO.getCode(),
        		                     componentDTO.getName(),
        		                     componentDTO.getVersion(),
        		                     componentDTO.getType());
        c.setGuid(GUID.parse(componentDTO.getGuid()));
        c.setAttributes(attributes);
        c.setPatches(patches);
        c.setDependsOn(dependsOn);
        return(c);
    }

	static InstanceDTO convert(Instance bizDTO)
	{
		InstanceDTO dto = new InstanceDTO();
		
		dto.setGuid(bizDTO.getGuid().getTypedGuid());
		dto.setName(bizDTO.getHostname());
		dto.setCpuCount(bizDTO.getCpuCount());
		dto.setDescription(bizDTO.getDescription());
		// The replication status is sent as its enum ordinal, so reordering the enum's constants
		// changes what each int means.
		dto.setReplicationStatus(bizDTO.getReplicationStatus().ordinal());
		dto.setPrimary(bizDTO.isPrimary());
		
		return dto;
	}
	
	static Instance convert(InstanceDTO dto) throws GUID.UnknownGUIDTypeException
	{
		return new Instance(GUID.parse(dto.getGuid()), dto.getName(), dto.getCpuCount(), dto.getDescription(),
				dto.isPrimary());
	}
	
	static InstanceVersionDTO convert(InstanceVersion bizDTO)
	{
		// A null instance GUID stays null instead of being passed to getTypedGuid.
		return new InstanceVersionDTO(bizDTO.getInstanceGuid() == null ? null : bizDTO.getInstanceGuid().getTypedGuid(),
				bizDTO.getMajor(), bizDTO.getMinor(), bizDTO.getServicePack(), bizDTO.getPatch(), bizDTO.getHotFix(),
				bizDTO.getBuildLabel(), bizDTO.getDisplayVersion(), bizDTO.getVersionInstalledOn());
	}

	static NodeDTO convert(Node bizDTO)
	{
		NodeDTO dto = new NodeDTO();
		
		dto.setGuid(bizDTO.getGuid().getTypedGuid());
		// The instance GUID is copied as it stands, while the node's own guid is turned into a
		// typed GUID string.
		dto.setInstanceGuid(bizDTO.getInstanceGuid());
		dto.setName(bizDTO.getName());
		dto.setHostName(bizDTO.getHostName());
		dto.setListeningAddress(bizDTO.getListeningAddress());
		dto.setAddresses(bizDTO.getAddresses());
		dto.setLastUpdatedOn(bizDTO.getLastUpdatedOn());
		dto.setActivationTime(bizDTO.getActivationTime());
		dto.setNodeStatus(bizDTO.getNodeStatus().ordinal());
		
		return dto;
	}
	
	static Node convert(NodeDTO dto) throws GUID.UnknownGUIDTypeException
	{	
		// The instance GUID, name, host name, listening address and addresses go through the
		// constructor. The times are copied after it, and the guid is added last.
		Node node = new Node(dto.getInstanceGuid(), dto.getName(), dto.getHostName(), dto.getListeningAddress(),
		    dto.getAddresses()
		);
		node.setActivationTime(dto.getActivationTime());
		node.setLastUpdatedOn(dto.getLastUpdatedOn());

		// The guid is optional here; when it is null, the Node keeps whatever guid its constructor
		// gives it and GUID.parse is not called.
		if (null != dto.getGuid())
		{
			node.setGuid(GUID.parse(dto.getGuid()));
		}

		return node;
	}

}
