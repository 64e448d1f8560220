/*
 * Gathers what a caller needs to request an on-demand token for themselves. It reports which
 * delivery channels (SMTP email, SMS phone) are enabled and the state of the caller's destination
 * attributes, the PIN policy limits and composition rules, an optional system-generated PIN, and
 * whether the on-demand workflow needs no approvals or distributions. performExecute hands off to
 * the nested Executive. Executive rejects anonymous or non-RSAPrincipal callers, then runs every
 * lookup under the system subject and stores the resulting DTO on the command. Callers read the
 * DTO through getOnDemandConfigDetails after execution, and reset clears it.
 */
package com.rsa.ucm.am;

import com.rsa.authmgr.internal.admin.policymgt.RuntimeProtectedSecretPolicy;
import com.rsa.authmgr.internal.admin.policymgt.RuntimeTokenPolicy;
import com.rsa.authmgr.internal.admin.policymgt.util.AMPolicyCache;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfiguration;
import com.rsa.authmgr.internal.admin.smsmgt.config.SMSConfigurationManager;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.GUID;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Attribute;
import com.rsa.ims.admin.AttributeDefinition;
import com.rsa.ims.admin.AttributeDefinitionAdministration;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.admin.SecurityDomain;
import com.rsa.ims.admin.SecurityDomainAdministration;
import com.rsa.ims.authn.generator.PasswordGenerationException;
import com.rsa.ims.authn.generator.PasswordGenerator;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.security.RSAPrincipal;
import com.rsa.security.SecurityContext;
import com.rsa.ucm.am.data.OnDemandConfigDetailsDTO;
import com.rsa.ucm.common.WorkflowException;
import com.rsa.ucm.internal.admin.UCMConfiguration;
import com.rsa.ucm.internal.admin.data.UCMAttributeDefinition;
import com.rsa.ucm.internal.workflow.WorkflowService;
import com.rsa.ucm.internal.workflow.data.Workflow;

import java.security.Principal;
import java.security.PrivilegedExceptionAction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UCMOnDemandConfigRequirementsCommand extends TargetableCommand {

	private static final long serialVersionUID = -3744964009672751601L;
	
	/**
	 * Result of execution; it stays null until execute stores a DTO and is null again after reset.
	 */
	private OnDemandConfigDetailsDTO onDemandConfigDetails = null;
	private static Pattern emailCheck = Pattern
			.compile("^([a-zA-Z0-9_\\-\\.\\']+)@([a-zA-Z0-9_\\-\\.\\']+)\\.([a-zA-Z]{2,5})$");

	@Override
	protected void performExecute() throws CommandException, SystemException {
		Executive.execute(this);
	}

	private static final class Executive {

		protected Executive() {
		}

		public static void execute(UCMOnDemandConfigRequirementsCommand cmd)
				throws CommandException, SystemException {

			// The caller's identity is checked under its own context, before the switch to the
			// system subject in doAsPrivleged.
			boolean anonymousUser = false;
			Principal prin = SecurityContext.getCurrentPrincipal();
			boolean isRSAPrincipal = (prin instanceof RSAPrincipal);
			anonymousUser = SecurityContext.isAnonymous(prin);

			// Rejecting non-RSAPrincipal callers here is what makes the cast to RSAPrincipal below
			// valid.
			if (anonymousUser || !isRSAPrincipal) {
				throw new InsufficientPrivilegeException(
						new com.rsa.common.InsufficientPrivilegeException(
								"Anonymous User can not perform UCMRetrieveRBADetailsCommand operation",
								"INSUFFICIENT_PRIVILEGE"));
			}

			GUID currentPrincipal = ((RSAPrincipal) prin).getGuid();

			// CommandException and SystemException pass through unchanged; any other exception is
			// wrapped in a SystemException so execute only throws its declared types.
			try {
				cmd.setOnDemandConfigDetails(doAsPrivleged(currentPrincipal));
			} catch (Exception e) {
				if (e instanceof CommandException) {
					throw (CommandException) e;
				} else if (e instanceof SystemException) {
					throw (SystemException) e;
				} else {
					throw new SystemException(
							"Unexpected exception in on demand retrieval ", e);
				}
			}
		}

		/**
		 * Runs the gathering as the system subject, so the lookups do not depend on the caller's
		 * own administrative rights; the caller's GUID is captured as final for the anonymous
		 * action.
		 */
		private static OnDemandConfigDetailsDTO doAsPrivleged(
				final GUID currentPrincipal) throws Exception {
			OnDemandConfigDetailsDTO onDemandConfigDetails;
			onDemandConfigDetails = SecurityContext.doAs(
					SecurityContext.getSystemSubject(),
					new PrivilegedExceptionAction<OnDemandConfigDetailsDTO>() {

						@Override
						public OnDemandConfigDetailsDTO run() throws Exception {
							OnDemandConfigDetailsDTO result = null;
							// Common-package exceptions are converted to their command-package
							// counterparts. WorkflowException is not caught here, so it leaves run
							// unchanged and is sorted by the type checks in execute.
							try {
								result = gatherOnDemandConfigDetails(currentPrincipal);
							} catch (InvalidArgumentException e) {
								throw new com.rsa.command.exception.InvalidArgumentException(
										e);
							} catch (DataNotFoundException e) {
								throw new com.rsa.command.exception.DataNotFoundException(
										e);
							} catch (com.rsa.common.InsufficientPrivilegeException e) {
								throw new InsufficientPrivilegeException(
										e);
							} catch (PasswordGenerationException e) {
								throw new SystemException(
										"Password generation failed in UCM OnDemand config lookup",
										e);
							}
							return result;

						}
					});
			return onDemandConfigDetails;
		}

		/**
		 * Lookups run in dependency order: the principal, then its security domain, then the SMS
		 * configuration of that domain's top-level id, then the PRINCIPAL attribute definitions
		 * and UCM attribute settings for the principal's identity source. These results feed the
		 * channel, PIN policy and workflow sections.
		 */
		private static OnDemandConfigDetailsDTO gatherOnDemandConfigDetails(
				GUID currentPrincipal) throws DataNotFoundException,
				InvalidArgumentException, com.rsa.common.InsufficientPrivilegeException,
				PasswordGenerationException, WorkflowException {

			OnDemandConfigDetailsDTO result = new OnDemandConfigDetailsDTO();
			PrincipalAdministration prinAdmin = (PrincipalAdministration) ComponentUtils
					.getBean("PrincipalAdministration");
			com.rsa.ims.admin.Principal foundPrincipal = prinAdmin
					.trustedLookup(null, currentPrincipal, false, true);

			GUID principalSD = foundPrincipal.getSecurityDomain();
			SecurityDomainAdministration sdAdmin = (SecurityDomainAdministration) ComponentUtils
					.getBean("SecurityDomainAdministration");
			SecurityDomain foundSecurityDomain = sdAdmin.lookup(principalSD);

			SMSConfigurationManager smsConfigAdmin = (SMSConfigurationManager) ComponentUtils
					.getBean("SMSConfigurationManager");
			// The SMS configuration is keyed by the top-level id of the principal's domain, not by
			// the domain itself.
			SMSConfiguration smsConfig = smsConfigAdmin
					.lookup(foundSecurityDomain.getTopLevelId());
			AttributeDefinitionAdministration attDefinitionAdmin = (AttributeDefinitionAdministration) ComponentUtils
					.getBean("AttributeDefinitionAdministration");
			AttributeDefinition[] imsAttributeDefinitions = attDefinitionAdmin
					.getAttributesForIdentitySource(
							foundPrincipal.getIdentitySource(), "PRINCIPAL",
							true, true);
			UCMConfiguration ucmConfig = (UCMConfiguration) ComponentUtils
					.getBean("UCMConfiguration");
			UCMAttributeDefinition[] ucmAttributes = ucmConfig
					.getUCMAttributesForIS(
							foundPrincipal.getIdentitySource(), true);

			// When SMTP transmission is disabled, the email block is skipped and every email field
			// keeps the DTO's default.
			if (smsConfig.isSMTPTransmissionEnabled()) {

				result.setOfferEmail(true);
				GUID emailAttr = smsConfig.getSMTPDestinationAttribute()
						.getGuid();
				result.setEmailAttributeName(smsConfig
						.getSMTPDestinationAttribute().getName());
				result.setEmailReadOnly(isAttributeReadOnly(emailAttr,
						ucmAttributes));
				result.setEmailHidden(isAttributeHidden(emailAttr,
						ucmAttributes));
				result.setEmailEditableInline(isAttributeEditableInline(emailAttr));
				Attribute[] attribute = foundPrincipal.getAttributes();
				Attribute[] coreAttribute = foundPrincipal
						.retrieveCoreAttributes();
				result.setCurrentEmailValue(findCurrentAttributeValue(
						imsAttributeDefinitions, attribute, coreAttribute,
						emailAttr));

				// The email counts as invalid when it is null, blank after trimming, or fails
				// emailCheck; for example, "  " trims to length 0 and is flagged.
				result.setEmailInvalid((result.getCurrentEmailValue() == null
						|| result.getCurrentEmailValue().trim().length() == 0 || invalidEmailPattern(result
						.getCurrentEmailValue())));

			}
			// The phone block mirrors the email block. A phone value is invalid only when null or
			// blank, because no format check is applied.
			if (smsConfig.isSMSTransmissionEnabled()) {

				result.setOfferPhone(true);
				GUID phoneAttr = smsConfig.getSMSDestinationAttribute()
						.getGuid();
				result.setPhoneAttributeName(smsConfig
						.getSMSDestinationAttribute().getName());
				result.setPhoneReadOnly(isAttributeReadOnly(phoneAttr,
						ucmAttributes));
				result.setPhoneHidden(isAttributeHidden(phoneAttr,
						ucmAttributes));
				result.setPhoneEditableInline(isAttributeEditableInline(phoneAttr));

				Attribute[] attribute = foundPrincipal.getAttributes();
				Attribute[] coreAttribute = foundPrincipal
						.retrieveCoreAttributes();
				result.setCurrentPhoneValue(findCurrentAttributeValue(
						imsAttributeDefinitions, attribute, coreAttribute,
						phoneAttr));
				result.setDefaultSMSCountryCode(smsConfig
						.getDefaultCountryCode());
				result.setPhoneInvalid((result.getCurrentPhoneValue() == null
						|| result.getCurrentPhoneValue().trim().length() == 0));
			}

			AMPolicyCache amPolicyCache = (AMPolicyCache) ComponentUtils
					.getBean("AuthenticationManagerPolicyCache");
			// The token policy is found by the principal's security domain, and all PIN settings
			// below come from its runtime PIN policy.
			RuntimeTokenPolicy runtimeTokenPolicy = amPolicyCache
					.locateTokenPolicyBySecurityDomain(foundPrincipal
							.getSecurityDomain());

			RuntimeProtectedSecretPolicy pinPolicy = runtimeTokenPolicy
					.getRuntimePinPolicy();
			result.setPinMinLength(pinPolicy.getMinLength());
			result.setPinMaxLength(pinPolicy.getMaxLength());
			result.setPinReuseCount(pinPolicy.getRequiredHistorySize());
			result.setPinReuseNotAllowed(pinPolicy.isRestrictReuse());

			result.setAlphaCharacterCount(pinPolicy.getCompositionRequirement()
					.getMinRequiredAlpha());
			result.setNumericCharacterCount(pinPolicy
					.getCompositionRequirement().getMinRequiredNumeric());
			result.setSpecialCharsProhibited(pinPolicy
					.getCompositionRequirement().mustProhibitSpecial());
			// A PIN is alphabetic-only when letters are allowed and both digits and special
			// characters are prohibited; numericOnly below applies the same rule with letters and
			// digits swapped.
			result.setAlphabeticOnly(!pinPolicy.getCompositionRequirement()
					.mustProhibitAlpha()
					&& pinPolicy.getCompositionRequirement()
							.mustProhibitNumeric()
					&& pinPolicy.getCompositionRequirement()
							.mustProhibitSpecial());
			result.setNumericOnly(!pinPolicy.getCompositionRequirement()
					.mustProhibitNumeric()
					&& pinPolicy.getCompositionRequirement()
							.mustProhibitAlpha()
					&& pinPolicy.getCompositionRequirement()
							.mustProhibitSpecial());

			result.setSystemGeneratedPin(pinPolicy.isSystemGenerateRequired());

			// A PIN value is generated only when the policy requires system generation, and it
			// uses the same composition requirement reported above.
			if (result.isSystemGeneratedPin()) {
				PasswordGenerator passwordGenerator = (PasswordGenerator) ComponentUtils
						.getBean("PasswordGenerator");
				result.setSystemGeneratedPinValue(passwordGenerator
						.generatePassword(runtimeTokenPolicy
								.getRuntimePinPolicy()
								.getCompositionRequirement()));
			}

			WorkflowService workflowService = (WorkflowService) ComponentUtils
					.getBean("WorkflowService");
			// The workflow named "SMSTKN" is looked up for the principal's security domain.
			Workflow smsProcessDefn = workflowService.getWorkflow("SMSTKN",
					principalSD);

			// The workflow counts as zero-approval only when both the approval count and the
			// distribution count are 0.
			result.setOnDemandZeroApprovalWorkflow((smsProcessDefn
					.getNumApprovals() == 0 && smsProcessDefn
					.getNumDistributions() == 0));

			return result;
		}

		/**
		 * Matcher.matches requires the whole string to fit the pattern, so trailing text after the
		 * suffix makes the email invalid.
		 */
		private static boolean invalidEmailPattern(String currentEmailValue) {
			Matcher m = emailCheck.matcher(currentEmailValue);
			return !m.matches();
		}

		/**
		 * Returns true when the attribute is absent from the UCM attribute settings. When the
		 * attribute is found, it is read-only only if its update field type ID equals 1; for
		 * example, a type ID of 2 gives false.
		 */
		private static boolean isAttributeReadOnly(GUID emailAttributeGUID,
				UCMAttributeDefinition[] ucmAttributes) {
			boolean result = true;
			for (UCMAttributeDefinition attr : ucmAttributes) {
				if (emailAttributeGUID.getId().equals(attr.getAttributeID())) {
					result = (attr.getUpdateFieldTypeID() == 1);
					break;
				}
			}
			return result;
		}

		/**
		 * Loads the attribute's definition anew for each call and reports its intrinsic flag as
		 * the inline-editable value.
		 */
		private static boolean isAttributeEditableInline(GUID attributeGUID)
				throws DataNotFoundException, com.rsa.common.InsufficientPrivilegeException {
			AttributeDefinitionAdministration attDefinitionAdmin = (AttributeDefinitionAdministration) ComponentUtils
					.getBean("AttributeDefinitionAdministration");
			AttributeDefinition attrDef = attDefinitionAdmin
					.lookup(attributeGUID);
			return attrDef.isIntrinsic();
		}

		/**
		 * Like isAttributeReadOnly, an attribute absent from the UCM settings counts as hidden; a
		 * found attribute is hidden only when its update field type ID equals 3.
		 */
		private static boolean isAttributeHidden(GUID emailAttributeGUID,
				UCMAttributeDefinition[] ucmAttributes) {
			boolean result = true;
			for (UCMAttributeDefinition attr : ucmAttributes) {
				if (emailAttributeGUID.getId().equals(attr.getAttributeID())) {
					result = (attr.getUpdateFieldTypeID() == 3);
					break;
				}
			}
			return result;
		}

		/**
		 * Resolves the attribute GUID to a logical name through the identity-source definitions,
		 * then returns the first value's string form, searching core attributes first and regular
		 * attributes second. Returns null when the GUID has no definition or neither set holds a
		 * non-null first value.
		 */
		private static String findCurrentAttributeValue(
				AttributeDefinition[] imsAttributeDefinitions,
				Attribute[] attributes, Attribute[] coreAttributes,
				GUID findAttr) {

			String result = null;
			String attrLogicalName = null;

			for (AttributeDefinition imsAttr : imsAttributeDefinitions) {
				if (imsAttr.getGuid().equals(findAttr)) {
					attrLogicalName = imsAttr.getName();
					break;
				}
			}

			if (attrLogicalName != null && coreAttributes != null) {
				for (Attribute attr : coreAttributes) {
					if (attrLogicalName.equals(attr.getName())) {
						Object[] values = attr.getValues();
						if (values != null && values.length > 0
								&& values[0] != null) {
							result = values[0].toString();
						}
						// The search stops at the first attribute with a matching name even if it
						// has no value; result then stays null, so the regular attributes below
						// are still searched.
						break;
					}
				}
			}

			if (result == null && attrLogicalName != null && attributes != null) {
				for (Attribute attr : attributes) {
					if (attrLogicalName.equals(attr.getName())) {
						Object[] values = attr.getValues();
						if (values != null && values.length > 0
								&& values[0] != null) {
							result = values[0].toString();
						}
						break;
					}
				}
			}
			return result;
		}

	}

	@Override
	public void reset() {
		// Clears the stored result so a previous execution's details are not returned.
		this.onDemandConfigDetails = null;
	}

	public OnDemandConfigDetailsDTO getOnDemandConfigDetails() {
		return onDemandConfigDetails;
	}

	public void setOnDemandConfigDetails(
			OnDemandConfigDetailsDTO onDemandConfigDetails) {
		this.onDemandConfigDetails = onDemandConfigDetails;
	}

	@Override
	protected byte getCmdCategory() {
		// Fixed category value reported to the command framework for this command.
		return 66;
	}

}
