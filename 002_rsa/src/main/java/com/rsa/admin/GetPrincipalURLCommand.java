/*
 * Finds every account that matches a login UID through a trusted principal search. For each
 * account whose identity source has the requested source type, it returns that identity source's
 * URL together with the principal GUID. Callers must set loginuid and a supported srcType before
 * execute; getUrls and getGuids then hold two arrays that line up by index. Each lookup failure is
 * rethrown as the command exception of the same name and ends the run.
 */
package com.rsa.admin;

import com.rsa.admin.data.IdentitySourceDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.IdentitySourceAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.RegexValidator;
import com.rsa.ims.common.validation.StringValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.ArrayList;

/**
 * This command is used to get URLs for a given account in all the identity sources
 * of the requested source type.
 * 
 */
public final class GetPrincipalURLCommand extends TargetableCommand {
    private static final long serialVersionUID = -1;

    /**
     * Required input; isReadyToCallExecute checks only this field, while srcType is checked later
     * in performExecute.
     */
    private String loginuid = null;
    private String[] urls = null;
    private String[] guids = null;
    /**
     * -1 is not in the accepted set, so a caller who never sets a source type gets
     * INVALID_SRC_TYPE.
     */
    private int srcType = -1;

    protected byte getTxOption() {
        return 0;
    }

    protected byte getCmdCategory() {
        return 66;
    }

    public void execute() throws DataNotFoundException, InvalidArgumentException, CommandException,
            SystemException {
        super.execute();
    }

    public void execute(CommandTarget target) throws DataNotFoundException, InvalidArgumentException,
            CommandException, SystemException {
        super.execute(target);
    }

    protected void performExecute() throws DataNotFoundException, InvalidArgumentException,
            InsufficientPrivilegeException {
        final PrincipalAdministration pa = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");
        final IdentitySourceAdministration ia = 
            (IdentitySourceAdministration) ComponentUtils.getBean("IdentitySourceAdministration");
        
        ArrayList urlList = new ArrayList();
        ArrayList guidList = new ArrayList();
        Principal[] prinArray = null;

        // Runs before any search, so an unsupported type fails without touching the principal or
        // identity source services.
        validateSrcType();

        try {
            // One login UID can match principals in several identity sources, which gives several
            // entries in prinArray.
            prinArray = pa.trustedSearchByUID(loginuid, false);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }

        for (int i = 0; i < prinArray.length; i++) {
            try {
                IdentitySourceDTO isrc = (IdentitySourceDTO) 
                    Converter.convert(ia.lookup(prinArray[i].getIdentitySource()));

                // Principals whose source type differs are skipped silently; for example, three
                // matches of which two sit in sources of the requested type give arrays of length
                // two.
                if (isrc.getSrcType() == srcType) {                                    
                    urlList.add(ia.getIdentitySourceUrl(GUID.parse(isrc.getGuid())));
                    // Added right after its URL, so urls[i] and guids[i] describe the same
                    // principal.
                    guidList.add(prinArray[i].getGuid().getId());
                }
            } catch (com.rsa.common.InsufficientPrivilegeException e) {
                throw new  InsufficientPrivilegeException(e);
            } catch (com.rsa.common.DataNotFoundException e) {
                throw new  DataNotFoundException(e);
            } catch (com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (GUID.UnknownGUIDTypeException e) {
                throw new InvalidArgumentException(e.getMessage(), "INVALID_GUID");
            }
        }
        // The arrays are assigned only after the whole loop, so a failure part way through leaves
        // the previous results unchanged.
        urls = (String[]) urlList.toArray(new String[urlList.size()]);
        guids = (String[]) guidList.toArray(new String[guidList.size()]);
    }
    
    protected void copyResult(TargetableCommand cmd) {
        // Copies both arrays straight from the other instance's fields; cmd must be a
        // GetPrincipalURLCommand or the cast fails.
        urls = ((GetPrincipalURLCommand) cmd).urls;
        guids = ((GetPrincipalURLCommand) cmd).guids;
    }

    protected boolean isReadyToCallExecute() {
        return loginuid != null;
    }

    public void reset() {
        urls = null;
        loginuid = null;
        guids = null;
        // Goes back to the rejected default, so srcType must be set again after a reset.
        srcType = -1;
    }

    public String[] getUrls() {
        return urls;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }
    
    public int getSrcType() {
        return srcType;
    }

    public void setSrcType(int srcType) {
        this.srcType = srcType;
    }

    /**
     * The login UID must be non-null, 1 to 255 characters long, and free of the characters < > & %
     * and backtick.
     */
    @NullValidator()
    @RegexValidator(regex = "^[^<>&%`]*$")
    @StringValidator(maximumLength = 255, minimumLength = 1)
    public String getLoginuid() {
        return loginuid;
    }

    public void setLoginuid(String loginuid) {
        this.loginuid = loginuid;
    }

    public String[] getGuids() {
        return guids;
    }

    public void setGuids(String[] guids) {
        this.guids = guids;
    }
    
    /**
     * Checks that the requested source type is one of the supported identity source types.
     * 
     * @throws InvalidArgumentException if the source type is not supported
     */
    private void validateSrcType() throws InvalidArgumentException {
        // Seven values are accepted, listed out of numeric order; any other value, including the
        // default -1, throws.
        if (srcType != 0 
                && srcType != 1 
                && srcType != 13 
                && srcType != 10 
                && srcType != 14
                && srcType != 12 
                && srcType != 11) {

            throw new InvalidArgumentException("Invalid Indentity Source Type", "INVALID_SRC_TYPE");
        }
    }
}
