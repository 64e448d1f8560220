/*
 * Translates between the registry data objects (Component, Instance, Node) and their serializable
 * DTOs, with one static convert overload for each direction. On the way out, registry GUID objects
 * become typed-GUID strings; on the way in, GUID.parse turns them back, which is why the
 * DTO-to-registry overloads throw UnknownGUIDTypeException. Maps and sets become arrays and are
 * rebuilt from them, and a null collection stays null instead of becoming empty. The query
 * commands call the registry-to-DTO overloads on each element the service returns.
 */
package com.rsa.registry;

import com.rsa.common.GUID;
import com.rsa.ims.registry.data.Component;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Converter {
	/**
	 * Copies the scalar fields and then flattens each collection into an array. For example, the
	 * attribute map {a=1, b=2} becomes two AttributeDTO entries in the map's iteration order.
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
			// The array is sized from the map, and i advances once per entry, so every slot is
			// filled exactly once.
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
			// Because the array passed to toArray has exactly the set's size, toArray fills that
			// array and returns it.
			String[] arr = new String[registryComponent.getDependsOn().size()];
			dtoComponent.setDependsOn(registryComponent.getDependsOn().toArray(arr));
		}
		
		return dtoComponent;
	}

	/**
	 * Rebuilds the maps by DTO name with put, so when a name appears twice the later entry wins.
	 * For example, attributes a=1 followed by a=2 leave a=2.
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
		
        // The Component constructor takes the parsed instance GUID together with the scalar
        // fields. The component's own GUID is parsed and set afterwards, without the null check
        // that the Node overload applies.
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
	
	static InstanceDTO convert(Instance registryInstance) {
		InstanceDTO dtoInstance =  new InstanceDTO();

		dtoInstance.setGuid(registryInstance.getGuid().getTypedGuid());
		dtoInstance.setName(registryInstance.getName());
		dtoInstance.setCpuCount(registryInstance.getCpuCount());
		dtoInstance.setDescription(registryInstance.getDescription());
		// The replication status is sent as the enum ordinal, so the DTO's int depends on the
		// order in which the constants are declared. The reverse overload does not read it back.
		dtoInstance.setReplicationStatus(registryInstance.getReplicationStatus().ordinal());
		
        return(dtoInstance);		
	}
	
	static Instance convert(InstanceDTO instance) throws GUID.UnknownGUIDTypeException {
        // Only the GUID, name, CPU count and description survive the trip back to an Instance.
        Instance inst =  new Instance(GUID.parse(instance.getGuid()), instance.getName(), instance.getCpuCount(), instance.getDescription());
        return(inst);		
	}
	
	static NodeDTO convert(Node nodeRegistry) {
		NodeDTO nodeDTO =  new NodeDTO();
		
		nodeDTO.setGuid(nodeRegistry.getGuid().getTypedGuid());
		// The node's instance GUID is copied as it is, with no getTypedGuid conversion, unlike the
		// node's own GUID on the line above.
		nodeDTO.setInstanceGuid(nodeRegistry.getInstanceGuid());
		nodeDTO.setName(nodeRegistry.getName());
		nodeDTO.setHostName(nodeRegistry.getHostName());
		nodeDTO.setListeningAddress(nodeRegistry.getListeningAddress());
		nodeDTO.setAddresses(nodeRegistry.getAddresses());
		nodeDTO.setLastUpdatedOn(nodeRegistry.getLastUpdatedOn());
		nodeDTO.setActivationTime(nodeRegistry.getActivationTime());
		// The node status travels as an enum ordinal, and the reverse overload does not restore
		// it.
		nodeDTO.setNodeStatus(nodeRegistry.getNodeStatus().ordinal());
		
		return nodeDTO;
	}

	static Node convert(NodeDTO nodeDTO) throws GUID.UnknownGUIDTypeException {
        Node nodeRegistry =  new Node(nodeDTO.getInstanceGuid(), nodeDTO.getName(), nodeDTO.getHostName(), nodeDTO.getListeningAddress(), nodeDTO.getAddresses());
        nodeRegistry.setActivationTime(nodeDTO.getActivationTime());
        nodeRegistry.setLastUpdatedOn(nodeDTO.getLastUpdatedOn());
        // The node GUID is optional: it is parsed only when present. Otherwise the Node keeps
        // whatever GUID its constructor gives it.
        if (nodeDTO.getGuid() != null) {
        	nodeRegistry.setGuid(GUID.parse(nodeDTO.getGuid()));
        }
		
        return(nodeRegistry);		
	}
}
