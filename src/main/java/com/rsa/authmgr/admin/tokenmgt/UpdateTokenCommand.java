package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.attributemgt.data.AMTokenAttributeValueDTO;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.admin.tokenmgt.converter.CommandToDomainTokenAttributeConverter;
import com.rsa.authmgr.admin.tokenmgt.converter.Converter;
import com.rsa.authmgr.admin.tokenmgt.converter.TokenAttributeValueConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenAttributeDTO;
import com.rsa.authmgr.admin.tokenmgt.data.TokenDTO;
import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * This command updates a token.
 *
 */
public final class UpdateTokenCommand extends TargetableCommand {
    /**
     * Only COMMAND_VERSION_1, the default, makes execute sync the CTKIP activation code after the
     * update; any other value skips that step.
     */
    public static final int COMMAND_VERSION_1 = 1;
    public static final int COMMAND_VERSION_2 = 2;
    /**
     * @exclude
     */
    private static final long serialVersionUID = 5454284192134799282L;

    /**
     * The token data to be used for the update.
     */
    private TokenDTO tokenDTO;

    /**
     * Construct a command.
     */
    public UpdateTokenCommand() {
    }

    /**
     * Construct a command with data.
     * @param tokenDTO the token data to be used for the update.
     */
    public UpdateTokenCommand(TokenDTO tokenDTO) {
        setToken(tokenDTO);
    }

    /**
     * Set token to update.
     * @param tokenDTO the token data to be used for the update.
     */
    public void setToken(TokenDTO tokenDTO) {
        this.tokenDTO = tokenDTO;
    }

    
	private int commandVersion = 1;
    /**
     * Set command version to update CTKIP activation code. 
     * @param commandVersion the command version.
     */
    
    public void setCommandVersion(int commandVersion) {
        this.commandVersion = commandVersion;
    }

    public int getCommandVersion() {
        return commandVersion;
    }
    
    /**
     * Get token.
     * @return the token data to be used for the update.
     */
    public TokenDTO getToken() {
        return tokenDTO;
    }

    /**
     * Execute the command against the default responsible for the token.
     *
     * @throws CommandException         If there is a problem with the validity
     *                                  of executing the command.
     * @throws SystemException          If there is a system error executing the
     *                                  command.
     * @throws InsufficientPrivilegeException
     *                                  If the administrator cannot perform this
     *                                  operation.
     * @throws ConcurrentUpdateException
     *                                  If the record has been changed since it
     *                                  was retrieved.
     * @throws DataNotFoundException    If the requested data does not exist.
     * @throws InvalidArgumentException If an input argument or the DTO passed
     *                                  is invalid for the command.
     * @throws DuplicateDataException   If new data would duplicate an existing
     *                                  item.
     * @throws ObjectInUseException     If the object cannot be deleted because
     *                                  it is referenced by other objects.
     */
    public void execute() throws CommandException, SystemException, InsufficientPrivilegeException,
            ConcurrentUpdateException, DataNotFoundException, InvalidArgumentException,
            DuplicateDataException, ObjectInUseException {
        super.execute();
    }

    /**
     * Execute the command against the specified responsible.
     *
     * @param target                    the target to route to or
     *                                  <code>null</code> to route to the default
     *                                  responsible.
     * @throws CommandException         If there is a problem with the validity
     *                                  of executing the command.
     * @throws SystemException          If there is a system error executing the
     *                                  command.
     * @throws InsufficientPrivilegeException
     *                                  If the administrator cannot perform this
     *                                  operation.
     * @throws ConcurrentUpdateException
     *                                  If the record has been changed since it
     *                                  was retrieved.
     * @throws DataNotFoundException    If the requested data does not exist.
     * @throws InvalidArgumentException If an input argument or the DTO passed
     *                                  is invalid for the command.
     * @throws DuplicateDataException   If new data would duplicate an existing
     *                                  item.
     * @throws ObjectInUseException     If the object cannot be deleted because
     *                                  it is referenced by other objects.
     */
    public void execute(CommandTarget target) throws CommandException, SystemException,
            InsufficientPrivilegeException, ConcurrentUpdateException, DataNotFoundException,
            InvalidArgumentException, DuplicateDataException, ObjectInUseException {
        super.execute(target);
    }

    /**
     * Reset the command.
     */
    public void reset() {
        tokenDTO = null;
    }

    /**
     * Only the presence of the DTO is checked here; its contents are validated inside execute
     * before anything is read or written.
     */
    protected boolean isReadyToCallExecute() {
        if (tokenDTO != null)
            return true;
        return false;
    }

    /**
     * An update produces no result to copy back to the caller's command.
     */
    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException {
        UpdateTokenCommand.Executive.execute(this);
    }

    private static final class Executive {
        /**
         * These are resolved once per class load. Index 2 is the token administration bean, 1 is
         * the attribute converter bean, and 0 is passed with the invalid GUID error.
         */
        private static final String[] strings = { decode(unmask("")),
                decode(unmask("")),
                decode(unmask("")) };

        public static void execute(UpdateTokenCommand tokenCmd) throws CommandException,
                SystemException {

            // Convert TokenDTO to Token.
            try {
                TokenAdministration admin = (TokenAdministration) ComponentUtils
                    .getBean(strings[2]);

                TokenDTO tokenDTO = tokenCmd.getToken();

                // All validation runs before the token lookup, so bad input fails without touching
                // stored data. A null PIN passes, but an empty or whitespace-only PIN is rejected.
                UpdateTokenCommand.validateForEmptyPin(tokenDTO.getPin());

                // The older attribute DTOs are checked against the metadata for this token type
                // and subtype, and a missing subtype is rejected.
                if (tokenDTO.getTokenAttributeDTOs() != null && tokenDTO.getTokenAttributeDTOs().length > 0) {
                    UpdateTokenCommand.validateTokenAttributes(tokenDTO.getTokenAttributeDTOs(), tokenDTO.getTokenType(),
                            tokenDTO.getTokenSubtype());
                }

                if (tokenDTO.getTokenExtAttrValueDTOs() != null
                        && tokenDTO.getTokenExtAttrValueDTOs().length > 0) {
                    UpdateTokenCommand.validateTokenAttributes(tokenDTO.getTokenExtAttrValueDTOs());
                }

                // Token type 4 also carries soft token profile or device type attributes.
                if (tokenDTO.getTokenType() == 4) {
                    // Profile attributes take precedence. If any are present, device type
                    // attributes are not validated at all.
                    if (tokenDTO.getSoftTokenProfileAttrValueDTOs() != null
                            && tokenDTO.getSoftTokenProfileAttrValueDTOs().length > 0) {
                        UpdateTokenCommand.validateTokenAttributes(tokenDTO.getSoftTokenProfileAttrValueDTOs());
                    } else if (tokenDTO.getSoftTokenDeviceTypeAttrValueDTOs() != null
                            && tokenDTO.getSoftTokenDeviceTypeAttrValueDTOs().length > 0) {
                        UpdateTokenCommand.validateTokenAttributes(tokenDTO.getSoftTokenDeviceTypeAttrValueDTOs());
                    }
                }

                // An id that cannot be parsed surfaces as UnknownGUIDTypeException and becomes
                // InvalidArgumentException below.
                Token token = admin.lookupToken(GUID.parse(tokenDTO.getId()));
                // The copy is taken before the merges so the pre-update values survive even if the
                // merges change token in place.
                Token tokenCloned = Converter.cloneForUpdate(token);

                // Merge token attribute values.
                Token combinedToken = TokenAttributeValueConverter.mergeTokenAttributeValues(token, tokenDTO);

                // Merge token attribute settings.
                CommandToDomainTokenAttributeConverter cmdConverter = (CommandToDomainTokenAttributeConverter) ComponentUtils
                    .getBean(strings[1]);

                // Attribute values are merged first, then attribute settings are merged into that
                // result; both steps read the same DTO.
                combinedToken = cmdConverter.mergeTokenAttributes(combinedToken, tokenDTO);

                // The update receives the merged token together with the pre-update copy.
                admin.updateProxy(Converter.convertCmdDTO2BizDTO(tokenDTO, combinedToken), tokenCloned);
				// The CTKIP sync runs after the token update and inside the same try. Its failures
				// are therefore mapped like any other, but only once the update call has returned.
				if (tokenCmd.getCommandVersion() == COMMAND_VERSION_1) {
					if (tokenDTO.getCtkipCapable()) {
						syncCtkipAuthcode(tokenDTO, combinedToken);
					}
				}

            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                // Each domain exception is rewrapped as the command exception of the same kind.
                // SystemException passes through unchanged.
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (com.rsa.common.ConcurrentUpdateException e) {
                throw new ConcurrentUpdateException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e.getMessage(),
                        strings[0], new Object[] { null });
            } catch (com.rsa.common.DuplicateDataException e) {
                throw new com.rsa.command.exception.DuplicateDataException(e);
            } catch (com.rsa.common.ObjectInUseException e) {
                throw new com.rsa.command.exception.ObjectInUseException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new com.rsa.command.exception.InvalidArgumentException(e);
            } catch (SystemException e) {
                throw e;
            }
        }

        /**
         * This makes the stored activation code match the DTO. A DTO without one deletes any
         * stored code; otherwise the stored code is added or replaced.
         */
        private static void syncCtkipAuthcode(TokenDTO tokenDTO, Token token)
                throws com.rsa.common.InsufficientPrivilegeException, com.rsa.common.DataNotFoundException,
                com.rsa.common.ObjectInUseException, com.rsa.common.InvalidArgumentException,
                com.rsa.command.exception.InvalidArgumentException, GUID.UnknownGUIDTypeException,
                com.rsa.common.DuplicateDataException, com.rsa.common.ConcurrentUpdateException {

            CTKIPAdministration ctkipAdmin = ComponentUtils
                .getBean(CTKIPAdministration.class);

            CTKIPActivationCodeDTO cmdCAC = tokenDTO.getCtkipActivationCodeDTO();
            CTKIPAuthcode bizCAC = null;
            try {
                // The lookup uses the serial number of the stored token, while the code built
                // below takes its serial number from the DTO.
                bizCAC = ctkipAdmin.lookupByTokenSerialNumber(token.getSerialNumber());
            } catch (com.rsa.common.DataNotFoundException e) {
                // no activation code stored for this token yet
            }

            if (cmdCAC == null) {
                // With neither a code in the DTO nor a stored one, this step does nothing.
                if (bizCAC != null)
                    ctkipAdmin.delete(bizCAC.getId());
                return;
            }
            // The activation code copies these token fields so that it mirrors the token as
            // updated.
            cmdCAC.setTokenSerialNum(tokenDTO.getSerialNumber());
            cmdCAC.setSecurityDomainId(tokenDTO.getSecurityDomainId());
            cmdCAC.setPrincipalId(tokenDTO.getPrincipalId());
            cmdCAC.setTokenEnabled(tokenDTO.getTokenEnabled());
            cmdCAC.setTokenSubtype(tokenDTO.getTokenSubtype());
            cmdCAC.setTokenType(tokenDTO.getTokenType());

            CTKIPAuthcode newBizCAC = com.rsa.authmgr.admin.ctkip.converter.Converter
                .convertCmdToBizObject(cmdCAC);

            if (bizCAC == null) {
                ctkipAdmin.add(newBizCAC);
            } else {
                // Reusing the stored id makes this replace the existing record instead of adding a
                // second one for the same token.
                newBizCAC.setId(bizCAC.getId());
                ctkipAdmin.update(newBizCAC);
            }
        }

        private static char[] unmask(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x42;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 21;
                        break;
                    case 1:
                        key = 76;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 7;
                        break;
                    default:
                        key = 66;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }

    }

    /**
     * Each value must name an existing attribute definition that has a category. An unknown
     * definition or an unparsable GUID throws at once. A null GUID or a missing category is only
     * recorded and reported after the whole array has been checked.
     */
    private static void validateTokenAttributes(AMTokenAttributeValueDTO[] tkAttributes)
            throws com.rsa.common.InsufficientPrivilegeException,
            com.rsa.common.InvalidArgumentException {

        AttributeDefinitionAdministration attrDefAdmin = ComponentUtils
            .getBean(AttributeDefinitionAdministration.class);

        boolean valid = true;
        for (AMTokenAttributeValueDTO tkAttributeDTO : tkAttributes) {
            if (tkAttributeDTO.getAttrDefGUID() == null)
                valid = false;
            try {
                if (attrDefAdmin.lookup(GUID.parse(tkAttributeDTO.getAttrDefGUID()))
                    .getAttrCategory() == null)
                    valid = false;
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new com.rsa.common.InvalidArgumentException(
                        "Invalid token attribute value." +
                                " Cannot find the attribute definition by id:" +
                                tkAttributeDTO.getAttrDefGUID(), "", new String[] { tkAttributeDTO.getAttrDefGUID() });
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new com.rsa.common.InvalidArgumentException(
                        "Invalid token attribute value." +
                                " Unable to parse attribute definition GUID" +
                                tkAttributeDTO.getAttrDefGUID(), "", new String[] { tkAttributeDTO.getAttrDefGUID() });
            }
        }

        if (!valid)
            throw new com.rsa.common.InvalidArgumentException(
                    "Invalid token attribute." +
                            " No attribute definition or attribute category defined", "", null);
    }

    @Deprecated
    private static void validateTokenAttributes(TokenAttributeDTO[] tkAttributes, int tokenType,
            String subType) throws com.rsa.common.InvalidArgumentException {

        // A null or empty subtype is rejected before any metadata is read.
        if (subType == null || subType.equals(""))
            throw new com.rsa.common.InvalidArgumentException(
                    "Invalid token type and subtype combination." +
                            " It cannot be null or empty", "", null);

        TokenAttributeMetaDataAdministration tokenAttrMetaDataAdmin = (TokenAttributeMetaDataAdministration) ComponentUtils
            .getBean("TokenAttributeMetaDataAdministration");

        Set attrMetaDataIDs = tokenAttrMetaDataAdmin.lookupTokenTypeUIDs(tokenType);

        if (attrMetaDataIDs != null && attrMetaDataIDs.size() > 0) {
            for (Iterator iter = attrMetaDataIDs.iterator(); iter.hasNext();) {
                String attrMetaDataID = (String) iter.next();
                // This is a substring match, so the first metadata id containing the subtype wins,
                // in the set's iteration order. For example, a subtype "A" matches both "A1" and
                // "BA".
                if (attrMetaDataID.indexOf(subType) >= 0) {
                    List attrs = tokenAttrMetaDataAdmin
                        .lookupMetaData(attrMetaDataID).getMetaData();
                    for (TokenAttributeDTO tkAttributeDTO : tkAttributes) {
                        if (!attrs.contains(tkAttributeDTO.getName())) {
                            throw new com.rsa.common.InvalidArgumentException(
                                    "Invalid token attribute. " +
                                            tkAttributeDTO.getName(), "", new String[] { tkAttributeDTO.getName() });
                        }
                    }

                    // Only the first matching metadata set is checked; any later matches are never
                    // examined.
                    return;
                }
            }
        }

        // This is reached when the type has no metadata ids, or when none of them contains the
        // subtype.
        throw new com.rsa.common.InvalidArgumentException(
                "Invalid token attribute. No token subtype or attribute meta data defined",
                "", null);

    }

    /**
     * A null PIN is allowed, but an empty or whitespace-only PIN is rejected.
     */
    private static void validateForEmptyPin(String pin)
            throws com.rsa.common.InvalidArgumentException {
        if (null != pin && StringUtils.isBlank(pin)) {
            throw new com.rsa.common.InvalidArgumentException("Invalid token PIN.", "", null);
        }
    }

}
