/*
 * Looks up one self service token info by one of three keys, chosen by lookupType: its own GUID, a
 * token type GUID or a soft token device type GUID. The two-argument constructor stores the GUID
 * in the field that matches the lookup type. The setters instead let a caller fill the fields and
 * the type separately. The nested Executive picks the administration lookup method for lookupType,
 * parses the matching GUID, converts any business object found into a DTO and stores it on the
 * command. copyResult copies that DTO from another instance.
 */
package com.rsa.authmgr.admin.selfservicetokenmgt;

import com.rsa.authmgr.admin.selfservicetokenmgt.converter.SelfServiceTokenInfoConverter;
import com.rsa.authmgr.admin.selfservicetokenmgt.data.SelfServiceTokenInfoDTO;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.SelfServiceTokenInfoAdministration;
import com.rsa.authmgr.internal.admin.selfservicetokenmgt.dal.SelfServiceTokenInfo;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.components.ComponentUtils;

/**
 * This command is for looking up a self service token info by its own guid,
 * by token type guid or by soft token device type guid.
 */
public final class LookupSelfServiceTokenInfoCommand extends
    TargetableCommand
{

    static final long serialVersionUID = 1364358726545237529L;

    /**
     * Lookup type values. setLookupType accepts any int, and values other than these three are
     * rejected only when Executive runs.
     */
    public static final int BY_SELF_GUID = 0;
    public static final int BY_TOKEN_TYPE_GUID = 1;
    public static final int BY_TOKEN_DEVICE_TYPE_GUID = 2;
    
    private String selfServiceTokenInfoGuid;
    private String tokenTypeGuid;
    private String deviceTypeGuid;

    private SelfServiceTokenInfoDTO selfServiceTokenInfoDTO = null;
    
    /**
     * Defaults to BY_SELF_GUID, so setting only the own GUID is enough for a lookup by that key.
     */
    private int lookupType=BY_SELF_GUID;
    
    public LookupSelfServiceTokenInfoCommand()
    {

    }

    /**
     * Example: (guid, BY_TOKEN_TYPE_GUID) stores guid in tokenTypeGuid. An unknown type such as 5
     * stores it nowhere, so isReadyToCallExecute is false unless a setter fills a field.
     */
    public LookupSelfServiceTokenInfoCommand(String guid, int lookupType)
    {
        this.lookupType = lookupType;
        if (lookupType == BY_SELF_GUID) {
            selfServiceTokenInfoGuid = guid;
        }
        else if (lookupType == BY_TOKEN_TYPE_GUID) {
            tokenTypeGuid = guid;
        }
        else if (lookupType == BY_TOKEN_DEVICE_TYPE_GUID) {
            deviceTypeGuid = guid;
        }

    }

    protected byte getCmdCategory()
    {
        return 66;
    }

    protected byte getTxOption()
    {
        return 0;
    }

    protected void performExecute() throws InsufficientPrivilegeException,
        DataNotFoundException, InvalidArgumentException
    {
        Executive.execute(this);
    }

    protected boolean isReadyToCallExecute()
    {
        // Checks only that some GUID is set, not that it is the one lookupType selects. Executive
        // reads only the field that matches lookupType, so the two must be kept in step.
        return (selfServiceTokenInfoGuid != null)
            || (deviceTypeGuid != null) || (tokenTypeGuid != null);
    }

    protected void copyResult(TargetableCommand tc)
    {
        LookupSelfServiceTokenInfoCommand result = (LookupSelfServiceTokenInfoCommand) tc;
        // Copies the DTO reference through the other command's getter.
        this.selfServiceTokenInfoDTO = result.getSelfServiceTokenInfoDTO();
    }

    public void reset()
    {
        selfServiceTokenInfoGuid = null;
        deviceTypeGuid = null;
        tokenTypeGuid = null;
        // Restores the default lookup type as well as clearing all keys and the result.
        lookupType = BY_SELF_GUID;
        selfServiceTokenInfoDTO = null;
    }

    public SelfServiceTokenInfoDTO getSelfServiceTokenInfoDTO()
    {
        return this.selfServiceTokenInfoDTO;
    }

    public void setSelfServiceTokenInfoDTO(
        SelfServiceTokenInfoDTO selfServiceTokenInfoDTO)
    {
        this.selfServiceTokenInfoDTO = selfServiceTokenInfoDTO;
    }

    public void setSelfSelfTokenInfoGuid(String guid)
    {
        this.selfServiceTokenInfoGuid = guid;
    }

    public String getSelfSelfTokenInfoGuid()
    {
        return this.selfServiceTokenInfoGuid;
    }
    
    public String getTokenTypeGuid() {
        return tokenTypeGuid;
    }

    public void setTokenTypeGuid(String guid) {
        this.tokenTypeGuid = guid;
    }

    public String getSoftTokenDeviceTypeGuid() {
        return deviceTypeGuid;
    }

    public void setSoftTokenDeviceTypeGuid(String guid) {
        this.deviceTypeGuid = guid;
    }
    
    public void setLookupType(int lookupType) {
        this.lookupType = lookupType;
    }
    
    public int getLookupType() {
        return lookupType;
    }

    private static final class Executive
    {

        public static void execute(LookupSelfServiceTokenInfoCommand cmd)
            throws InsufficientPrivilegeException, DataNotFoundException,
            InvalidArgumentException
        {

            SelfServiceTokenInfoAdministration selfServiceTokenInfoAdmin = ((SelfServiceTokenInfoAdministration)ComponentUtils
                .getBean("SelfServiceTokenInfoAdministration"));
           
            SelfServiceTokenInfo bizTokenInfo = null;
           
            try {
                // Each branch parses only the GUID field that belongs to its lookup type and calls
                // the matching administration method.
                if (cmd.lookupType == BY_SELF_GUID) {
                     bizTokenInfo = selfServiceTokenInfoAdmin.lookup(GUID.parse(cmd.selfServiceTokenInfoGuid));
                }
                else if (cmd.lookupType == BY_TOKEN_TYPE_GUID) {
                    bizTokenInfo = selfServiceTokenInfoAdmin.lookupByTokenType(GUID.parse(cmd.tokenTypeGuid));
                }
                else if (cmd.lookupType == BY_TOKEN_DEVICE_TYPE_GUID) {
                    bizTokenInfo = selfServiceTokenInfoAdmin.lookupBySoftTokenDeviceType(GUID.parse(cmd.deviceTypeGuid));
                }
                else {
                    // This is already the command-layer exception, so none of the catches below
                    // wrap it. Its message argument is the rejected lookup type.
                    throw new InvalidArgumentException("Invalid lookup type", null, new Object[] {new Integer(cmd.lookupType)});
                }
                // A null lookup result leaves the DTO field unchanged instead of raising an error.
                if (bizTokenInfo != null) {
                    cmd.selfServiceTokenInfoDTO =
                        SelfServiceTokenInfoConverter.convertBizToCmdObject(bizTokenInfo);
                }
            }
            catch (com.rsa.common.InsufficientPrivilegeException noPrivs)
            {
                throw new InsufficientPrivilegeException(noPrivs);
            }
            catch (com.rsa.common.DataNotFoundException notFound)
            {
                throw new DataNotFoundException(notFound);
            }
            catch (GUID.UnknownGUIDTypeException unknownGUID)
            {
                // A GUID string that GUID.parse cannot read becomes a TOKENTYPEMGT_INVALID_GUID
                // argument error with no message arguments.
                throw new InvalidArgumentException(
                    unknownGUID.getMessage(),
                    "TOKENTYPEMGT_INVALID_GUID", (Object[]) null);
            }
            catch (com.rsa.common.InvalidArgumentException invalidArg)
            {
                // Rebuilt from the common-layer message and key only, without message arguments.
                throw new InvalidArgumentException(invalidArg.getMessage(),
                    invalidArg.getMessageKey(), (Object[]) null);
            }
        }

    }

}
