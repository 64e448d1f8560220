/*
 * Converts web tier deployment records between the domain WebTierDeployment and the external
 * WebtierDeploymentDTO. The inbound path creates the object through the inherited reflective
 * factory so it carries metadata. It then parses the three GUID strings and copies the remaining
 * fields, normalising the package status and the CTKIP flag. The outbound path copies the fields
 * back, turning GUIDs into typed strings and the status enum into its name.
 */
package com.rsa.ims.admin.factory;

import com.rsa.admin.data.WebtierDeploymentDTO;
import com.rsa.common.GUID;
import com.rsa.common.ProductInfo;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.data.WebtierDeploymentPackageStatus;
import com.rsa.ims.admin.metadata.DomainObjectMetadata;

public class WebtierDeploymentFactory extends DomainObjectFactory {

	public static final String BEAN_NAME = "WebtierDeploymentFactory";

	public DomainObjectMetadata buildMetadata() {
		return buildMetadata(WebTierDeployment.class);
	}

	public WebTierDeployment buildWebtierDeployment() {
		return super.buildObject(WebTierDeployment.class);
	}

	public WebTierDeployment buildWebtierDeployment(WebtierDeploymentDTO dto)
			throws GUID.UnknownGUIDTypeException {
		WebTierDeployment wtd = buildWebtierDeployment();

		// GUID.parse may throw UnknownGUIDTypeException for the id, owner or instance string; that
		// aborts the conversion and passes the exception to the caller.
		wtd.setId(GUID.parse(dto.getGuid()));
		wtd.setRowVersion(dto.getRowVersion());
		wtd.setLastUpdatedOn(dto.getLastUpdatedOn());
		wtd.setLastUpdatedBy(dto.getLastUpdatedBy());

		wtd.setOwnerId(GUID.parse(dto.getOwnerId()));
		wtd.setName(dto.getName());
		wtd.setHostname(dto.getHostname());
		wtd.setDescription(dto.getDescription());
		wtd.setUseCustomCert(dto.getUseCustomCert());
		wtd.setInstanceId(GUID.parse(dto.getInstanceId()));
		wtd.setLastPackageCreatedOn(dto.getLastPackageCreatedOn());
		try {
			// A null status becomes UNKNOWN here. A name matching no constant makes valueOf throw,
			// and the catch also maps that case to UNKNOWN. Because valueOf is case-sensitive,
			// "unknown" reaches UNKNOWN only through the catch.
			wtd.setPackageStatus(dto.getPackageStatus() != null ? WebtierDeploymentPackageStatus.valueOf(dto
					.getPackageStatus()) : WebtierDeploymentPackageStatus.UNKNOWN);
		} catch (IllegalArgumentException e) {
			/*
			 * Got a value which is not a known package status so just default to
			 * UNKNOWN
			 */
			wtd.setPackageStatus(WebtierDeploymentPackageStatus.UNKNOWN);
		}
		wtd.setLastHearbeatOn(dto.getLastHearbeatOn());
		wtd.setLastVirtualHostUpdatedOn(dto.getLastVirtualHostUpdatedOn());
		wtd.setCurrentVersion(dto.getCurrentVersion());
		wtd.setUpdateEnabled(dto.isUpdateEnabled());
		wtd.setWebtierOnline(dto.isWebtierOnline());

		wtd.setSelfServiceEnabled(dto.isSelfServiceEnabled());
		// AMx should NOT support CTKIP
		
		if (ProductInfo.isAmx()) {
			wtd.setCtkipEnabled(false);
		} else {
			wtd.setCtkipEnabled(dto.isCtkipEnabled());
		}
		wtd.setRBAEnabled(dto.isRBAEnabled());
		wtd.setCustomizationVersion(dto.getCustomizationVersion());
		return wtd;
	}

	public WebtierDeploymentDTO buildExternalWebtierDeployment(WebTierDeployment dto) {

		WebtierDeploymentDTO eDto = new WebtierDeploymentDTO();
		// The id, owner id, instance id and package status are dereferenced directly, so all four
		// must be set before this is called.
		eDto.setGuid(dto.getId().getTypedGuid());
		eDto.setRowVersion(dto.getRowVersion());
		eDto.setLastUpdatedOn(dto.getLastUpdatedOn());
		eDto.setLastUpdatedBy(dto.getLastUpdatedBy());

		eDto.setOwnerId(dto.getOwnerId().getTypedGuid());
		eDto.setName(dto.getName());
		eDto.setHostname(dto.getHostname());
		eDto.setDescription(dto.getDescription());
		eDto.setUseCustomCert(dto.isUseCustomCert());
		eDto.setInstanceId(dto.getInstanceId().getTypedGuid());
		eDto.setLastPackageCreatedOn(dto.getLastPackageCreatedOn());
		eDto.setPackageStatus(dto.getPackageStatus().name());
		eDto.setCurrentVersion(dto.getCurrentVersion());
		eDto.setUpdateEnabled(dto.isUpdateEnabled());
		eDto.setLastHearbeatOn(dto.getLastHearbeatOn());
		eDto.setLastVirtualHostUpdatedOn(dto.getLastVirtualHostUpdatedOn());
		eDto.setWebtierOnline(dto.isWebtierOnline());
		eDto.setSelfServiceEnabled(dto.isSelfServiceEnabled());
		eDto.setCtkipEnabled(dto.isCtkipEnabled());
		eDto.setRBAEnabled(dto.isRBAEnabled());
		eDto.setCustomizationVersion(dto.getCustomizationVersion());
		// These three version fields are written out here, but the inbound conversion does not
		// read them back.
		eDto.setJvmVersion(dto.getJvmVersion());
		eDto.setAppServerVersion(dto.getAppServerVersion());
		eDto.setMinTLSVersion(dto.getTLSVersion());
		
		return eDto;
	}

}
