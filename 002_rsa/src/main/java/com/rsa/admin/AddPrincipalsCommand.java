/*
 * Adds a batch of principals and records one GUID per principal, in input order. performExecute
 * first rejects batches larger than the PrincipalAdministration component's maximum. It then
 * converts each DTO and checks that the security domain and identity source are set. Any password
 * is checked against the PolicyEvaluator component's new-user policy before add is called with
 * both parsed GUIDs. The GUID array is read through getGuids and copied by copyResult, and only
 * the targeted execute overload is overridden here.
 */
package com.rsa.admin;

import com.rsa.admin.data.PrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.PasswordValidator;
import com.rsa.ims.admin.PolicyEvaluationResponse;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

public final class AddPrincipalsCommand extends TargetableCommand {
    private static final long serialVersionUID = -4775039624532777362L;

    private PrincipalDTO[] principals = null;

    private String[] guids = null;

    public AddPrincipalsCommand() {
        super();
    }

    public void execute(CommandTarget target) throws CommandException, 
        InsufficientPrivilegeException, InvalidArgumentException, 
        DuplicateDataException, DataNotFoundException {
        super.execute(target);
    }

    protected void performExecute() throws InsufficientPrivilegeException, 
        InvalidArgumentException, DuplicateDataException, 
        DataNotFoundException {
        PrincipalAdministration admin = ((PrincipalAdministration) ComponentUtils
            .getBean("PrincipalAdministration"));

        // reject batches larger than the configured maximum
        if (principals.length > admin.getMaxBatchSize()) {
            // The test is strictly greater, so with a maximum of 100 a batch of exactly 100 is
            // allowed. A batch of 101 is refused before any principal is converted or added.
            throw new InvalidArgumentException(
                "Too many principals to add. Limit:"
                    + admin.getMaxBatchSize(),
                    "COREMGT_MAX_BATCH_SIZE_EXCEEDED",
                    Integer.toString(admin.getMaxBatchSize()));
        }

        try {
            // The array is sized to the batch before the loop. Slot i is filled only after
            // principal i is added, so after a failure the later slots remain null.
            guids = new String[principals.length];

            for (int i = 0; i < principals.length; i++) {
                Principal p = Converter.convert(principals[i]);
                // These InvalidArgumentExceptions are already the command-layer type. None of the
                // catch clauses below rewrap them, so they propagate unchanged.
                if (p.getSecurityDomain() == null) {
                    throw new InvalidArgumentException(
                        "Security Domain is null",
                        "INSUFFICIENT_DATA");
                }
                if (p.getIdentitySource() == null) {
                    throw new InvalidArgumentException(
                        "Identity Source is null",
                        "INSUFFICIENT_DATA");
                }
					
                // now to check the password against the security domain
                if (p.getPassword() != null) {
                    PasswordValidator pv = (PasswordValidator)ComponentUtils
                        .getBean("PolicyEvaluator");
                    // Runs only when the converted principal has a password. It checks the DTO's
                    // raw password and expiry flag against the domain parsed from the DTO, with
                    // null as the second argument.
                    PolicyEvaluationResponse response = pv
                        .adminCheckPasswordPolicyNewUser(
                        GUID.parse(principals[i].getSecurityDomainGuid()),
                            null, principals[i].getPassword() ,
                                principals[i].isPasswordExpired());
                    if (!response.isPolicySatisfied()) {
                        // A failed policy is reported with the response's own reason key and
                        // message parameters rather than a fixed key.
                        throw new InvalidArgumentException(
                            "Password policy not satisfied",
                            response.getReasonKey(),
                            response.getMessageParameters());
                    }
                }

                // Principals are added one at a time. If a later entry fails, the earlier ones
                // have already been passed to add, and nothing here undoes them.
                Principal principal = admin.add(GUID.parse(
                    principals[i].getSecurityDomainGuid()),
                    GUID.parse(principals[i].getIdentitySourceGuid()), p);
                guids[i] = principal.getTypedGuid();
            }
        } catch (com.rsa.common.InsufficientPrivilegeException e) {
            throw new InsufficientPrivilegeException(e);
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (GUID.UnknownGUIDTypeException e) {
            throw new InvalidArgumentException(e.getMessage(),
                "INVALID_GUID");
        } catch (com.rsa.common.DataNotFoundException e) {
            throw new DataNotFoundException(e);
        }
    }

    protected void copyResult(TargetableCommand command) {
        // Assignment shares the other command's array reference rather than copying its contents.
        guids = ((AddPrincipalsCommand) command).getGuids();
    }

    protected boolean hasReturnResult() {
        return true;
    }

    protected boolean isReadyToCallExecute() {
        // Only presence and a length of at least one are checked here. Null entries inside the
        // array are not inspected.
        return (null != principals && principals.length >= 1);
    }

    public void reset() {
        principals = null;
        guids = null;
    }

    /**
     * Getter for property principals.
     * 
     * @return Value of property principals.
     */
    @CompositeValidator(excludeFields = "")
    public PrincipalDTO[] getPrincipals() {
        return principals;
    }

    /**
     * Setter for property principals.
     * 
     * @param principals
     *            New value of property principals.
     */
    public void setPrincipals(PrincipalDTO[] principals) {
        this.principals = principals;
    }

    /**
     * Getter for property guids.
     * 
     * @return Value of property guids.
     */
    public String[] getGuids() {
        return guids;
    }

    /**
     * Setter for property guids.
     * 
     * @param guids
     *            New value of property guids.
     */
    public void setGuids(String[] guids) {
        this.guids = guids;
    }
}
