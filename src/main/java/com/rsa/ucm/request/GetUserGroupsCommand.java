/*
 * Finds, for one principal, the groups it belongs to and the configured groups of its security
 * domain and identity source that it does not belong to, and stores both arrays on the command.
 * performExecute hands the command to the nested Executive. Executive validates the ID strings,
 * rejects anonymous callers, resolves member groups under the IMSProxy subject, and then computes
 * non-members; that last step reads the memberGroups array set by the step before it. copyResult
 * moves both result arrays onto the calling command, and reset clears every input and result.
 */
package com.rsa.ucm.request;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.common.search.Filter;
import com.rsa.ims.admin.Group;
import com.rsa.ims.admin.GroupAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.license.LicenseException;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.admin.AdminConverter;
import com.rsa.ucm.admin.data.UCMGroupDTO;
import com.rsa.ucm.common.UCMLicenseException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMGroup;
import com.rsa.ucm.internal.common.IMSProxy;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;

import javax.security.auth.Subject;

import org.apache.commons.lang.StringUtils;

/**
 * Command to return the list of groups associated to a user. It return two list of groups: memberof and Nonmember of groups.
 */

public final class GetUserGroupsCommand extends TargetableCommand {

	/**
	 * Default Serial version ID.
	 */
	private static final long serialVersionUID = -8885521481647445839L;
	/**
	 * Output filled first by execute. fetchNonMemberGroups later updates these same DTOs in place
	 * with friendly name and active status when a configured group matches.
	 */
	private UCMGroupDTO[] memberGroups;
	/**
	 * Output holding configured groups whose ID matched no entry of memberGroups, in the order the
	 * configuration returned them.
	 */
	private UCMGroupDTO[] nonMemberGroups;
	/**
	 * Optional input. Null means the domain is derived from the identity source, but a non-null
	 * blank value is rejected in execute.
	 */
	private String securityDomainID;
	/**
	 * Required input; fetchNonMemberGroups must be able to parse it with GUID.parse or the command
	 * fails with INVALID_GUID.
	 */
	private String identitySourceID;
	/**
	 * Required input. A value starting with "ims." is parsed by GUID.parse; any other value is
	 * wrapped directly in an IMSGUID.
	 */
	private String principalGUID;

	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {
		/**
		 * Constructor
		 */
		protected Executive() {
		};

		/**
		 * Steps run in a fixed order: argument checks, anonymous check, member lookup, then the
		 * non-member step, which iterates cmd.memberGroups and so must come last. Only the four
		 * caught library exception kinds are translated to command-layer types; a SystemException
		 * passes through unchanged.
		 */
		public static void execute(GetUserGroupsCommand cmd) throws CommandException, SystemException {

			try {
				// Trimming means a whitespace-only value such as "  " is rejected just like null
				// or "".
				if (null == cmd.principalGUID || cmd.principalGUID.trim().equals("")) {
					throw new InvalidArgumentException("PRINCIPAL_GUID_REQUIRED", "Principal GUID cannot be null or empty");
				}

				if (null == cmd.identitySourceID || cmd.identitySourceID.trim().equals("")) {
					throw new InvalidArgumentException("INVALID_IDENTITY_SRC_GUID", "Identity Source GUID cannot be null or empty");
				}

				// Only a non-null blank value fails here. Null passes and later makes
				// getSecurityDomainFromCmdOrIdentitySource derive the domain.
				if (null != cmd.securityDomainID && cmd.securityDomainID.trim().equals("")) {
					throw new InvalidArgumentException("SECURITY_DOMAIN_INVALID", "Security Domain GUID cannot be empty");
				}

				// Check if it is called by anonymous user
				checkAnonymousUser();

				// The proxy subject is used only for the member lookup below; fetchNonMemberGroups
				// makes its calls without SecurityContext.doAs.
				final IMSProxy proxy = (IMSProxy) ComponentUtils.getBean("IMSProxy");
				final Subject proxySub = proxy.getSubject();

				final GUID principalGUID = convertPrincipalGuid(cmd);

				// get the list of groups that the user is a member of
				final UCMGroupDTO[] memberGroupsDTO = fetchMemberGroups(proxySub, principalGUID);
				cmd.setMemberGroups(memberGroupsDTO);

				// get the list of groups that the user is NOT a member of
				fetchNonMemberGroups(cmd);

			} catch (final InvalidArgumentException e) {
				throw new com.rsa.command.exception.InvalidArgumentException(e);
			} catch (final InsufficientPrivilegeException e) {
				throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
			} catch (final DataNotFoundException e) {
				throw new com.rsa.command.exception.DataNotFoundException(e);
			} catch (final LicenseException le) {
				throw new UCMLicenseException(le);
			}
		}

		/**
		 * Looks up the principal to get its identity source, asks for the GUIDs of the groups it
		 * is a member of (passing false as shown), and looks up each group to build a DTO with the
		 * GUID string as ID and the group's name. An empty GUID array yields an empty result.
		 * Every exception thrown inside the action, including PRINCIPAL_NOT_FOUND, reaches execute
		 * wrapped in SystemException.
		 */
		private static UCMGroupDTO[] fetchMemberGroups(final Subject proxySub, final GUID principalGUID) throws SystemException {
			try {
				return SecurityContext.doAs(proxySub, new PrivilegedExceptionAction<UCMGroupDTO[]>() {
					public UCMGroupDTO[] run() throws Exception {

						final GroupAdministration groupAdministration = (GroupAdministration) ComponentUtils.getBean("GroupAdministration");
						final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
								.getBean("PrincipalAdministration");
						Principal p = null;
						try {
							p = principalAdmin.lookup(principalGUID);
						} catch (final DataNotFoundException e1) {
							// Replaces the lookup's exception with a fixed message and code; only
							// this failure of the principal lookup is relabelled.
							throw new DataNotFoundException("Principal Does not exist", "PRINCIPAL_NOT_FOUND");
						}
						final GUID[] groupGUID = groupAdministration.getMemberOfGroupsForPrincipal(p.getIdentitySource(), principalGUID, false);

						final UCMGroupDTO[] memGroups = new UCMGroupDTO[groupGUID.length];
						for (int i = 0; i < memGroups.length; i++) {
							Group grp = groupAdministration.lookup(p.getIdentitySource(), groupGUID[i]);
							memGroups[i] = new UCMGroupDTO();
							// The ID is the GUID's toString form, and fetchNonMemberGroups matches
							// configured groups by comparing against this exact string.
							memGroups[i].setGroupID(groupGUID[i].toString());
							memGroups[i].setGroupName(grp.getName());
						}
						return memGroups;
					}
				});
			} catch (final Exception e) {
				throw new SystemException(e);
			}
		}

		/**
		 * A value starting with "ims." goes through GUID.parse, and an unrecognised type becomes
		 * INVALID_GUID with the parser's message. Any other value goes unchanged to the IMSGUID
		 * constructor.
		 */
		private static GUID convertPrincipalGuid(final GetUserGroupsCommand cmd) throws InvalidArgumentException {
			GUID principalGUID = null;

			if (cmd.principalGUID.startsWith("ims.")) {

				try {
					principalGUID = GUID.parse(cmd.principalGUID);
				} catch (final GUID.UnknownGUIDTypeException exc) {
					throw new InvalidArgumentException(exc.getMessage(), "INVALID_GUID");
				}

			} else {
				principalGUID = new IMSGUID(cmd.getPrincipalGUID());
			}

			return principalGUID;
		}

		private static void checkAnonymousUser() throws InsufficientPrivilegeException {
			// Reads the principal of the current security context, that is, the caller and not the
			// proxy subject used later.
			final java.security.Principal prin = SecurityContext.getCurrentPrincipal();
			if (SecurityContext.isAnonymous(prin)) {
				throw new InsufficientPrivilegeException("Anonymous User can not perform GetUserGroupsCommand operation", "INSUFFICIENT_PRIVILEGE");
			}
		}

		/**
		 * Gets the security domain from either the command object, or from the identity source of the ucm request.
		 * 
		 */
		private static GUID getSecurityDomainFromCmdOrIdentitySource(GetUserGroupsCommand cmd, GUID identitySource) throws InvalidArgumentException,
				DataNotFoundException, UnexpectedDataStoreException, InvalidArgumentException, DataNotFoundException {
			// isBlank is true for null, "" and whitespace. Because execute already rejected
			// non-null blanks, this branch is reached only when securityDomainID is null.
			if (StringUtils.isBlank(cmd.securityDomainID)) {

				SecurityDomainAdministration securityDomainAdmin = (SecurityDomainAdministration) ComponentUtils.getBean("SecurityDomainAdministration");

				// The domain is the one related to the given identity source; its ID string is
				// wrapped as an IMSGUID.
				String securityDomainString = securityDomainAdmin.trustedGetDomainRelation(identitySource).getId();

				return new IMSGUID(securityDomainString);
			}
			return parseGuid(cmd.securityDomainID);
		}

		/**
		 * Never returns null: blank input and an unknown GUID type both throw the same
		 * INVALID_GUID error.
		 */
		private static GUID parseGuid(String guidString) throws InvalidArgumentException {
			if (StringUtils.isNotBlank(guidString)) {
				try {
					return GUID.parse(guidString);
				} catch (GUID.UnknownGUIDTypeException e) {
					throw new InvalidArgumentException("Invalid GUID supplied", "INVALID_GUID");
				}
			}
			throw new InvalidArgumentException("Invalid GUID supplied", "INVALID_GUID");
		}

		/**
		 * Depends on cmd.memberGroups being set already. It fetches configured groups for the
		 * domain and identity source with an empty filter and 0 as the last argument, indexes
		 * member DTOs by group ID, and then walks the configured groups. A match enriches the
		 * existing member DTO; a miss is converted into a new non-member DTO.
		 */
		private static void fetchNonMemberGroups(final GetUserGroupsCommand cmd) throws UnexpectedDataStoreException, InsufficientPrivilegeException,
				InvalidArgumentException, DataNotFoundException {
			final UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils.getBean("UCMConfiguration");
			GUID identitySource = parseGuid(cmd.identitySourceID);
			final GUID securityDomain = getSecurityDomainFromCmdOrIdentitySource(cmd, identitySource);
			final UCMGroup[] ucmGroups = ucmConfig.getUCMGroups(securityDomain, identitySource, Filter.empty(), 0);
			final ArrayList<UCMGroupDTO> nonMemberGroupList = new ArrayList<UCMGroupDTO>();
			// Keyed by group ID string. If memberGroups held the same ID twice, the later DTO
			// would replace the earlier one.
			final HashMap<String, UCMGroupDTO> memberGroupsMap = new HashMap<String, UCMGroupDTO>();
			boolean groupExist = false;

			for (int i = 0; i < cmd.memberGroups.length; i++) {
				memberGroupsMap.put(cmd.memberGroups[i].getGroupID(), cmd.memberGroups[i]);
			}

			// Example: members {A, B} and configured {A, C}. A's member DTO gains friendly name
			// and active status, C becomes the only non-member, and B stays a member without those
			// two fields.
			for (int j = 0; j < ucmGroups.length; j++) {
				if (memberGroupsMap.containsKey(ucmGroups[j].getGroupID())) {
					groupExist = true;

					UCMGroupDTO memGroup = memberGroupsMap.get(ucmGroups[j].getGroupID());

					memGroup.setGroupFriendlyName(ucmGroups[j].getGroupFriendlyName());
					memGroup.setActiveStatus(ucmGroups[j].getActiveStatus());
				}
				if (!groupExist) {
					final UCMGroupDTO groupDTO = AdminConverter.convert(ucmGroups[j]);
					nonMemberGroupList.add(groupDTO);
				}
				// Cleared on every iteration so that one match does not hide the next configured
				// group from the non-member list.
				groupExist = false;
			}

			// The array is sized exactly to the list, so an empty list gives a zero-length array
			// rather than null.
			final UCMGroupDTO[] nonMemberGroups = nonMemberGroupList.toArray(new UCMGroupDTO[nonMemberGroupList.size()]);
			cmd.setNonMemberGroups(nonMemberGroups);
		}

	}

	public String getSecurityDomainID() {
		return securityDomainID;
	}

	public void setSecurityDomainID(String securityDomainID) {
		this.securityDomainID = securityDomainID;
	}

	public UCMGroupDTO[] getMemberGroups() {
		return memberGroups;
	}

	public void setMemberGroups(UCMGroupDTO[] memberGroups) {
		this.memberGroups = memberGroups;
	}

	public UCMGroupDTO[] getNonMemberGroups() {
		return nonMemberGroups;
	}

	public void setNonMemberGroups(UCMGroupDTO[] nonMemberGroups) {
		this.nonMemberGroups = nonMemberGroups;
	}

	public String getIdentitySourceID() {
		return identitySourceID;
	}

	public void setIdentitySourceID(String identitySourceID) {
		this.identitySourceID = identitySourceID;
	}

	@Override
	protected void copyResult(TargetableCommand tc) {
		// Copies only the two result arrays, by reference; the caller's inputs are left as they
		// were.
		final GetUserGroupsCommand result = (GetUserGroupsCommand) tc;
		this.memberGroups = result.getMemberGroups();
		this.nonMemberGroups = result.getNonMemberGroups();
	}

	public String getPrincipalGUID() {
		return principalGUID;
	}

	public void setPrincipalGUID(String principalGUID) {
		this.principalGUID = principalGUID;
	}

	public void reset() {
		// Clears results and inputs alike, so every input must be set again before the command is
		// reused.
		this.memberGroups = null;
		this.nonMemberGroups = null;
		this.identitySourceID = null;
		this.principalGUID = null;
		this.securityDomainID = null;
	}

	@Override
	protected byte getTxOption() {
		return 0;
	}

	@Override
	protected byte getCmdCategory() {
		return 66;
	}

}
