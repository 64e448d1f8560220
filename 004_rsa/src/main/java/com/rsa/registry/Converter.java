package com.rsa.registry;

import com.rsa.common.GUID;
import com.rsa.ims.registry.data.Instance;
import com.rsa.ims.registry.data.Node;

/**
 * Converts registry data objects to and from their DTO counterparts.
 */
final class Converter
{
	/**
	 * Replication status is sent as an ordinal, so reordering that enum's constants changes the
	 * numbers a receiver sees.
	 */
	static InstanceDTO convert(Instance bizDTO)
	{
		InstanceDTO dto = new InstanceDTO();
		
		dto.setGuid(bizDTO.getGuid().getTypedGuid());
		dto.setName(bizDTO.getHostname());
		dto.setCpuCount(bizDTO.getCpuCount());
		dto.setDescription(bizDTO.getDescription());
		dto.setReplicationStatus(bizDTO.getReplicationStatus().ordinal());
		dto.setPrimary(bizDTO.isPrimary());
		
		return dto;
	}
	
	/**
	 * Replication status is not carried back. A guid string of no known GUID type throws
	 * UnknownGUIDTypeException.
	 */
	static Instance convert(InstanceDTO dto) throws GUID.UnknownGUIDTypeException
	{
		return new Instance(GUID.parse(dto.getGuid()), dto.getName(), dto.getCpuCount(), dto.getDescription(),
				dto.isPrimary());
	}
	
	static NodeDTO convert(Node bizDTO)
	{
		NodeDTO dto = new NodeDTO();
		
		dto.setGuid(bizDTO.getGuid().getTypedGuid());
		dto.setInstanceGuid(bizDTO.getInstanceGuid());
		dto.setName(bizDTO.getName());
		dto.setHostName(bizDTO.getHostName());
		dto.setListeningAddress(bizDTO.getListeningAddress());
		dto.setAddresses(bizDTO.getAddresses());
		dto.setLastUpdatedOn(bizDTO.getLastUpdatedOn());
		dto.setActivationTime(bizDTO.getActivationTime());
		// Node status also travels as an ordinal and is likewise tied to the enum's declaration
		// order.
		dto.setNodeStatus(bizDTO.getNodeStatus().ordinal());
		
		return dto;
	}
	
	/**
	 * The guid is parsed only when present, so a DTO with a null guid still converts. Node status
	 * is not carried back.
	 */
	static Node convert(NodeDTO dto) throws GUID.UnknownGUIDTypeException
	{	
		Node node = new Node(dto.getInstanceGuid(), dto.getName(), dto.getHostName(), dto.getListeningAddress(),
		    dto.getAddresses()
		);
		node.setActivationTime(dto.getActivationTime());
		node.setLastUpdatedOn(dto.getLastUpdatedOn());

		if (null != dto.getGuid())
		{
			node.setGuid(GUID.parse(dto.getGuid()));
		}

		return node;
	}

}
