package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.SoftTokenProfilesConverter;
import com.rsa.authmgr.admin.tokenmgt.data.SoftTokenProfileDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * Looks up a soft token profile.
 */
public final class LookupSoftTokenProfileCommand extends TargetableCommand {

    private static final long serialVersionUID = -2870588547702719201L;
    private String softTokenProfileGuid = null;

    /*
     * Holds the encoded string constants; they are decoded when the class is
     * first used.
     */
    private static final class Strings {
        private static final String[] VALUES = {decode(toChars("")),
                decode(toChars(""))};

        private static char[] toChars(String s) {
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] ^= 0x25;
            }
            return chars;
        }

        private static String decode(char[] chars) {
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 13;
                        break;
                    case 1:
                        key = 47;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 46;
                        break;
                    default:
                        key = 37;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            return new String(chars).intern();
        }
    }

    /**
     * The looked-up soft token profile.
     */
    private SoftTokenProfileDTO softTokenProfileDTO = null;

    /**
     * Default constructor.
     */
    public LookupSoftTokenProfileCommand() {
    }

    /**
     * Creates command to look up the token profile.
     *
     * @param softTokenProfileGuid
     *            token profile GUID.
     */
    public LookupSoftTokenProfileCommand(String softTokenProfileGuid) {
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    @Override
    protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException {
        /*
         * Obtain reference to the TokenTypesAdministration component, look up
         * the soft token profile and assign the converted result to
         * softTokenProfileDTO.
         */

        TokenTypesAdministration manager = (TokenTypesAdministration) ComponentUtils.getBean(Strings.VALUES[0]);
        try {
            SoftTokenProfile softTokenProfile = manager.lookupSoftTokenProfile(GUID.parse2(softTokenProfileGuid));
            if (softTokenProfile == null) {
                return;
            }
            softTokenProfileDTO = SoftTokenProfilesConverter.convertBizToCmdObject(softTokenProfile);
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(), Strings.VALUES[1], null);
        }
    }

    @Override
    protected boolean isReadyToCallExecute() {

        // Soft Token Profile Guid
        if (softTokenProfileGuid != null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    protected void copyResult(TargetableCommand fromExecutedCommand) {

        softTokenProfileDTO = ((LookupSoftTokenProfileCommand) fromExecutedCommand).getSoftTokenProfileDTO();
    }

    @Override
    public void reset() {
        softTokenProfileGuid = null;

        softTokenProfileDTO = null;
    }

    /**
     * Returns token profile Information.
     *
     * @return the looked-up token profile
     */
    public SoftTokenProfileDTO getSoftTokenProfileDTO() {
        return softTokenProfileDTO;
    }

    /**
     * Sets token profile Information.
     *
     * @param softTokenProfileDTO
     *            token profile to set
     */

    public void setSoftTokenProfileDTO(SoftTokenProfileDTO softTokenProfileDTO) {
        this.softTokenProfileDTO = softTokenProfileDTO;
    }

    /**
     * Sets token profile Guid.
     *
     * @param softTokenProfileGuid
     *            token profile Guid to look up
     */
    public void setSoftTokenProfileGuid(String softTokenProfileGuid) {
        this.softTokenProfileGuid = softTokenProfileGuid;
    }

    /**
     * Returns token profile GUID.
     *
     * @return token profile id
     */
    public String getSoftTokenProfileGuid() {
        return softTokenProfileGuid;
    }

}
