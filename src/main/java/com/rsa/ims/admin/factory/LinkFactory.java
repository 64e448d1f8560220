/*
 * Builds Link objects, filling in the link type and the identifier and type of each end. Every
 * overload funnels into the GUID-based variant, which creates the Link through the inherited
 * reflective factory so it also carries metadata.
 */
package com.rsa.ims.admin.factory;

import com.rsa.common.GUID;
import com.rsa.ims.admin.DomainObject;
import com.rsa.ims.admin.data.Link;
import com.rsa.ims.admin.data.LinkType;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;

public class LinkFactory extends DomainObjectFactory {

	public DomainObjectMetadata buildMetadata() {
		return super.buildMetadata(Link.class);
	}

	public Link buildLink() {
		return buildObject(Link.class);
	}

	/**
	 * Takes the link type id from linkType and the id and type of each end from the two domain
	 * objects, with lhs first.
	 */
	public Link buildLink(LinkType linkType, DomainObject lhs, DomainObject rhs) {
		return buildLink(linkType.getId(), lhs.getId(), lhs.getType(), rhs.getId(), rhs.getType());
	}

	public Link buildLink(LinkType linkType, GUID lhsId, String lhsType, GUID rhsId, String rhsType) {
		return buildLink(linkType.getId(), lhsId, lhsType, rhsId, rhsType);
	}

	public Link buildLink(GUID linkTypeId, GUID lhsId, String lhsType, GUID rhsId, String rhsType) {
		Link lnk = buildObject(Link.class);
		lnk.setLinkType(linkTypeId);
		lnk.setLhs(lhsId);
		lnk.setLhsType(lhsType);
		lnk.setRhs(rhsId);
		lnk.setRhsType(rhsType);

		return lnk;
	}

}
