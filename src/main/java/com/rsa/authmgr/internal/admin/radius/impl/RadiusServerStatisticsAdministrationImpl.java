/*
 * Fetches statistics from a RADIUS server over the XUI connection and turns them into DTOs. Each
 * public getter checks the license, looks up the server record and runs a READ authorization check
 * against the security domain. It then builds a URL from the server's host name, reads the XML
 * reply and unmarshals it with one of two JAXB contexts before handing it to RadiusStatsConverter.
 * init creates those contexts and must run before either getter; the connection manager, server
 * access and authz helpers are injected through setters.
 */
package com.rsa.authmgr.internal.admin.radius.impl;

import com.rsa.authmgr.admin.radius.data.RadiusClientStatsDTO;
import com.rsa.authmgr.admin.radius.data.RadiusServerStatsDTO;
import com.rsa.authmgr.admin.radius.data.converter.RadiusStatsConverter;
import com.rsa.authmgr.internal.admin.radius.RadiusServerStatisticsAdministration;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerAccess;
import com.rsa.authmgr.internal.admin.radius.dal.RadiusServerHBM;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusAuthzCheck;
import com.rsa.authmgr.internal.admin.radius.impl.util.RadiusLicenseCheck;
import com.rsa.authmgr.internal.common.AMAdminActionKey;
import com.rsa.authmgr.internal.radius.jaxb.statistics.radiusclients.RadiusClients;
import com.rsa.authmgr.internal.radius.sbr.xui.XUIConnectionManager;
import com.rsa.authmgr.internal.radius.util.JAXBUtil;
import com.rsa.authmgr.internal.radius.util.XUIUrlBuilder;
import com.rsa.authmgr.radius.exception.RadiusFailureCauses;
import com.rsa.authmgr.radius.exception.RadiusSystemException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

/**
 * The Class RadiusServerStatisticsAdministrationImpl.
 */
public class RadiusServerStatisticsAdministrationImpl implements
		RadiusServerStatisticsAdministration {

	/** The Constant trace. */
	private static final TraceLog trace = TraceLog
			.getTraceLogger(RadiusServerStatisticsAdministrationImpl.class);

	/**
	 * Initializes the JAXB contexts.
	 */
	public void init() {
		// Delegates to initJAXBCtx, so a JAXB setup problem fails here instead of on the first
		// statistics request.
		initJAXBCtx();
	}


	/**
	 * Inits the jaxb ctx.
	 */
	private void initJAXBCtx() {
		try {
			// Each context is built from a package name, covering the generated classes of that
			// package: system statistics here, RADIUS client statistics in the next call.
			m_jaxbContextSystem = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.statistics.system");
			m_jaxbContextClient = JAXBContext
					.newInstance("com.rsa.authmgr.internal.radius.jaxb.statistics.radiusclients");

		} catch (JAXBException exp) {
			trace.log(Level.ERROR,
					" [JAXB_ISSUE] Unable to instantiate JAXB contexts - RADIUS Stats",
					exp);
			// Logs the checked JAXBException and rethrows it wrapped in an unchecked
			// SystemException, so init declares no checked exception.
			throw new SystemException(
					"Unable to instantiate JAXB context for RADIUS client statistics",
					exp);
		}
	}

	/**
	 * Gets the xui conn mgr.
	 *
	 * @return the xui conn mgr
	 */
	public XUIConnectionManager getXuiConnMgr() {
		return xuiConnMgr;
	}

	/**
	 * Sets the xui conn mgr.
	 *
	 * @param xuiConnMgr
	 *            the new xui conn mgr
	 */
	public void setXuiConnMgr(XUIConnectionManager xuiConnMgr) {
		this.xuiConnMgr = xuiConnMgr;
	}

	/* (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.radius.RadiusServerStatisticsAdministration#getSystemStatistics(com.rsa.common.GUID, com.rsa.common.GUID)
	 */
	@Override
	public RadiusServerStatsDTO getSystemStatistics(GUID p_sd,
			GUID p_radiusServerGuid) throws DataNotFoundException,
			InsufficientPrivilegeException {

		// The license check runs first, before any lookup, authorization or remote call.
		RadiusLicenseCheck.checkRadiusLicense("List Radius Server Stats");

		com.rsa.authmgr.internal.radius.jaxb.statistics.system.System sm = null;

		RadiusServerHBM radiusServer = serverAccess.lookup(p_radiusServerGuid);

		// Uses the looked-up server's details, so the lookup must come first; the check happens
		// before any XUI request is made.
		authz.authzCheck("READ",
				AMAdminActionKey.AM_RADIUS_VIEW_SERVER,
				"RADIUS_SERVER", p_sd,
				radiusServer.getSimpleDomainObjectDetails());

		// The statistics URL is derived from the server's host name, not from its GUID.
		String getUrl = XUIUrlBuilder.buildGetRadiusSysStats(radiusServer
				.getHost().getName());

		String rsp = null;
		try {
			rsp = this.xuiConnMgr.getAccess().read(getUrl);
			sm = this.converXMLToSystem(rsp);
		} catch (RadiusSystemException radiusSysExp) {
			// Rethrown unchanged so the generic handler below does not wrap it again, keeping its
			// own cause and message key.
			throw radiusSysExp;
		} catch (Exception anyExp) {

			if (trace.isEnabled(Level.ERROR)) {
				trace.log(
						Level.ERROR,
						" [XUI_ISSUE] Unable to get RADIUS server's stats",
						anyExp);
			}

			// Any other failure from the read or the unmarshal, including a ClassCastException
			// from the cast in converXMLToSystem, becomes a RadiusSystemException with the
			// XUI_ISSUES cause and no message arguments.
			throw new RadiusSystemException(RadiusFailureCauses.XUI_ISSUES,
					"Unable to get RADIUS server's statistics",
					"RADIUS_SYSTEM_STATS_RETRIEVAL_FAILED", anyExp,
					new Object[] {});
		}

		// Reached only when both the read and the unmarshal succeeded.
		return RadiusStatsConverter.convertToSysteStatsDTO(sm);
	}

	/* (non-Javadoc)
	 * @see com.rsa.authmgr.internal.admin.radius.RadiusServerStatisticsAdministration#getRadiusClientStatistics(com.rsa.common.GUID, com.rsa.common.GUID)
	 */
	@Override
	public List<RadiusClientStatsDTO> getRadiusClientStatistics(GUID p_sd,
			GUID p_radiusServerGuid) throws DataNotFoundException,
			InsufficientPrivilegeException {

		RadiusLicenseCheck.checkRadiusLicense("List Radius Client Stats");

		RadiusServerHBM radiusServer = serverAccess.lookup(p_radiusServerGuid);

		authz.authzCheck("READ",
				AMAdminActionKey.AM_RADIUS_VIEW_SERVER,
				"RADIUS_SERVER", p_sd,
				radiusServer.getSimpleDomainObjectDetails());

		RadiusClients rc = null;
		// Same flow as getSystemStatistics, but it uses the client statistics URL and the client
		// JAXB context.
		String getUrl = XUIUrlBuilder.buildGetRadiusClientsStats(radiusServer
				.getHost().getName());

		String rsp = null;
		try {
			rsp = this.xuiConnMgr.getAccess().read(getUrl);
			rc = this.converXMLToClients(rsp);

		} catch (RadiusSystemException radiusSysExp) {
			throw radiusSysExp;
		} catch (Exception anyExp) {

			if (trace.isEnabled(Level.ERROR)) {
				trace.log(Level.ERROR,
						" [XUI_ISSUE] Unable to get RADIUS client's stats ",
						anyExp);
			}

			// Same wrapping as in getSystemStatistics, but with the client statistics message key.
			throw new RadiusSystemException(RadiusFailureCauses.XUI_ISSUES,
					"Unable to get RADIUS client's statistics",
					"RADIUS_CLIENTS_STATS_RETRIEVAL_FAILED", anyExp,
					new Object[] {});
		}

		// Only the list of client entries goes to the converter; the RadiusClients wrapper itself
		// is dropped.
		return RadiusStatsConverter.convertToRadiusClientsStatsDTOs(rc
				.getRadiusClient());
	}

	/**
	 * Conver xml to system.
	 *
	 * @param p_xml
	 *            the xml
	 * @return the system
	 */
	private com.rsa.authmgr.internal.radius.jaxb.statistics.system.System converXMLToSystem(
			String p_xml) {
		// The cast assumes the XML root maps to the System class of the system statistics context;
		// any other root throws ClassCastException, which the caller wraps.
		return (com.rsa.authmgr.internal.radius.jaxb.statistics.system.System) JAXBUtil
				.convertFromXMLToObject(p_xml,
						"RADIUS Server Stats",
						m_jaxbContextSystem);
	}

	/**
	 * Conver xml to clients.
	 *
	 * @param p_xml
	 *            the xml
	 * @return the radius clients
	 */
	private RadiusClients converXMLToClients(String p_xml) {
		// Mirrors converXMLToSystem, using the client context and casting to RadiusClients.
		return (RadiusClients) JAXBUtil.convertFromXMLToObject(p_xml,
				"RADIUS Client Stats",
				m_jaxbContextClient);
	}

	/**
	 * Gets the server access.
	 *
	 * @return the server access
	 */
	public RadiusServerAccess getServerAccess() {
		return serverAccess;
	}

	/**
	 * Sets the server access.
	 *
	 * @param serverAccess
	 *            the new server access
	 */
	public void setServerAccess(RadiusServerAccess serverAccess) {
		this.serverAccess = serverAccess;
	}

	/**
	 * Gets the authz.
	 *
	 * @return the authz
	 */
	public RadiusAuthzCheck getAuthz() {
		return authz;
	}

	/**
	 * Sets the authz.
	 *
	 * @param authz
	 *            the new authz
	 */
	public void setAuthz(RadiusAuthzCheck authz) {
		// Both statistics getters call this helper for the READ check, so it must be set before
		// either is used.
		this.authz = authz;
	}

	/** The m_jaxb context client. */
	private JAXBContext m_jaxbContextClient;

	/** The m_jaxb context system. */
	private JAXBContext m_jaxbContextSystem;

	/** The xui conn mgr. */
	private XUIConnectionManager xuiConnMgr;

	/** The server access. */
	private RadiusServerAccess serverAccess;

	/** The authz. */
	private RadiusAuthzCheck authz;
}
