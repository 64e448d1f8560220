/*
 * Looks up one webtier deployment by its GUID string and exposes it to the caller as an external
 * DTO. A caller sets the GUID and, if wanted, an attribute mask, then calls execute, which only
 * delegates to the inherited TargetableCommand version. performExecute resolves two beans by name,
 * fetches the deployment, converts it through the factory and stores the DTO, turning library
 * exceptions into the matching command exceptions. reset clears input and output, so one instance
 * can serve several lookups.
 */
package com.rsa.admin;

import com.rsa.admin.data.WebtierDeploymentDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.LocalizableException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.WebtierDeploymentAdministration;
import com.rsa.ims.admin.data.WebTierDeployment;
import com.rsa.ims.admin.factory.WebtierDeploymentFactory;
import com.rsa.ims.components.ComponentUtils;

import java.util.Arrays;
import java.util.List;

/**
 * Command to find a WebtierDeployment based on a GUID. The attribute mask parameter 
 * can be used to specify the attributes returned.
 */
public final class LookupWebtierDeploymentCommand extends TargetableCommand {

    private static final long serialVersionUID = 1L;

    /**
     * The command's output: null until a lookup succeeds, and null again after reset.
     */
    private WebtierDeploymentDTO webtier = null;
    private String webtierGuid = null;
    /**
     * Null means no mask, and performExecute then passes null to lookup rather than an empty list.
     */
    private String[] attributeMask = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute() throws InvalidArgumentException,
            InsufficientPrivilegeException, DuplicateDataException,
            DataNotFoundException, CommandException, SystemException {

        // Adds nothing to the inherited execute; the override restates the exceptions a caller
        // must handle.
        super.execute();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void execute(CommandTarget cmdTarget)
            throws InvalidArgumentException, InsufficientPrivilegeException,
            DuplicateDataException, DataNotFoundException, CommandException,
            SystemException {

        super.execute(cmdTarget);

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void reset() {

        // Output is cleared along with the inputs, so a reused command cannot hand back a previous
        // lookup's deployment.
        webtierGuid = null;
        attributeMask = null;
        webtier = null;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isReadyToCallExecute() {

        // Only the GUID is required. Its format is not checked here but when GUID.parse runs in
        // performExecute, and the mask may stay null.
        if (webtierGuid != null) {
            return true;
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void performExecute() throws CommandException, SystemException {

        // Both services are fetched by registered name on each run and are not kept in fields.
        WebtierDeploymentAdministration bizTier = (WebtierDeploymentAdministration)ComponentUtils.getBean("WebtierDeploymentAdministration");
        WebtierDeploymentFactory factory = (WebtierDeploymentFactory)ComponentUtils.getBean("WebtierDeploymentFactory");

        try {

            // Arrays.asList wraps the caller's array without copying, so a mask of {"name"}
            // becomes a one-element list backed by that same array.
            List<String> mask = attributeMask == null ? null : Arrays
                    .asList(attributeMask);
            WebTierDeployment dto = bizTier.lookup(GUID.parse(webtierGuid),
                    mask);
            // The internal WebTierDeployment is turned into the DTO later returned by getWebtier;
            // it is stored only if both the lookup and the conversion succeed.
            webtier = factory.buildExternalWebtierDeployment(dto);

        } catch (GUID.UnknownGUIDTypeException e) {
            // An unparseable GUID becomes an InvalidArgumentException with the key INVALID_GUID,
            // and the parser's own message is not kept.
            throw new InvalidArgumentException("Bad GUID supplied.",
                    "INVALID_GUID");
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            // Each exception from com.rsa.common is mapped to the command exception of the same
            // name, wrapping the original.
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        } catch (LocalizableException e) {
            // Any other LocalizableException reaching this point is reported to the caller as an
            // invalid argument.
            throw new InvalidArgumentException(e);
        }

    }

    /**
     * @return the webtier
     */
    public WebtierDeploymentDTO getWebtier() {
        return webtier;
    }

    /**
     * @param webtier
     *            the webtier to set
     */
    public void setWebtier(WebtierDeploymentDTO webtier) {
        // Lets a caller preset the result; a successful performExecute overwrites it.
        this.webtier = webtier;
    }

    /**
     * @return the webtierGuid
     */
    public String getWebtierGuid() {
        return webtierGuid;
    }

    /**
     * @param webtierGuid
     *            the webtierGuid to set
     */
    public void setWebtierGuid(String webtierGuid) {
        this.webtierGuid = webtierGuid;
    }

    /**
     * @return the attributeMask
     */
    public String[] getAttributeMask() {
        return attributeMask;
    }

    /**
     * @param attributeMask
     *            the attributeMask to set
     */
    public void setAttributeMask(String[] attributeMask) {
        this.attributeMask = attributeMask;
    }

    /**
     * @see com.rsa.command.TargetableCommand#getCmdCategory()
     */
    @Override
    protected byte getCmdCategory() {
        // Fixed category value, the same one the admin role search commands return.
        return 66;
    }
}
