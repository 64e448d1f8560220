/*
 * Serializable pair of a group GUID and the GUID of an entity linked to it, used for both the
 * subgroup link stream and the principal link stream in group replication.
 */
package com.rsa.ims.admin.dal;

import com.rsa.common.GUID;

import java.io.Serializable;

public class GroupLinkDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private GUID group;
	private GUID linkedEntity;

	public GroupLinkDTO(GUID group, GUID linkedEntity) {
		this.group = group;
		this.linkedEntity = linkedEntity;
	}

	public void setGroup(GUID group) {
		this.group = group;
	}

	public GUID getGroup() {
		return group;
	}

	public void setLinkedEntity(GUID linkedEntity) {
		this.linkedEntity = linkedEntity;
	}

	public GUID getLinkedEntity() {
		return linkedEntity;
	}
}
