package com.rsa.admin;

import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.ModificationDTO;
import com.rsa.admin.data.UpdatePrincipalDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.PasswordPolicyViolationException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.AuthenticatorBitSet;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Pattern;

/**
 * Sets specific fields for a specified principal.
 *
 */
public final class UpdatePrincipalCommand extends TargetableCommand {
    /**
     * Serial version UID.
     */
    private static final long serialVersionUID = 642193754322006998L;

    /**
     * Compiled lazily by hasInvalidCharacters and shared by every instance, because the field is
     * static.
     */
    private static Pattern regexExp;

    /**
     * Required, and read by hasInvalidCharacters during the readiness check.
     */
    private UpdatePrincipalDTO principalModification;

    private String identitySourceGuid;

    @CompositeValidator(excludeFields = { "" })
    public void setPrincipalModification(final UpdatePrincipalDTO principalModification) {
        this.principalModification = principalModification;
    }

    public void setIdentitySourceGuid(final String identitySourceGuid) {
        this.identitySourceGuid = identitySourceGuid;
    }

    /**
     * Set the values for a principal.
     *
     * @throws CommandException basic command failure
     * @throws SystemException system failure
     * @throws InsufficientPrivilegeException user has insufficient privilege
     * @throws PasswordPolicyViolationException password policy violation
     * @throws InvalidArgumentException invalid argument
     * @throws DuplicateDataException duplicate data
     * @throws DataNotFoundException data not found
     * @throws ConcurrentUpdateException concurrent update
     */
    @Override
    public void execute() throws CommandException, SystemException,
            InsufficientPrivilegeException, PasswordPolicyViolationException,
            InvalidArgumentException, DuplicateDataException,
            DataNotFoundException, ConcurrentUpdateException {
        super.execute();
    }

    /**
     * Set the values for a principal.
     *
     * @param cmdTarget external service target
     * @throws CommandException basic command failure
     * @throws SystemException system failure
     * @throws InsufficientPrivilegeException user has insufficient privilege
     * @throws PasswordPolicyViolationException password policy violation
     * @throws InvalidArgumentException invalid argument
     * @throws DuplicateDataException duplicate data
     * @throws DataNotFoundException data not found
     * @throws ConcurrentUpdateException concurrent update
     */
    @Override
    public void execute(CommandTarget cmdTarget) throws CommandException,
            SystemException, InsufficientPrivilegeException,
            PasswordPolicyViolationException, InvalidArgumentException,
            DuplicateDataException, DataNotFoundException,
            ConcurrentUpdateException {
        super.execute(cmdTarget);
    }

    @Override
    protected void performExecute() throws CommandException, SystemException,
            InsufficientPrivilegeException, DataNotFoundException,
            PasswordPolicyViolationException, InvalidArgumentException,
            DuplicateDataException, ConcurrentUpdateException {

        // The target identity source is required.
        if (this.identitySourceGuid == null) {
            // isReadyToCallExecute already requires this field; it is checked again here before
            // any service is looked up.
            throw new InvalidArgumentException(
                    "IdentitySource guid required", "INSUFFICIENT_DATA");
        }

        // Get the PrincipalAdministration service and extract the data.
        PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils
                .getBean("PrincipalAdministration");

        // A DTO with no modification list is rejected before any array is built from it.
        if (null == this.principalModification.getModifications()) {
            // principalModification itself is non-null here by the readiness check; only its list
            // is checked.
            throw new InvalidArgumentException(
                    "Modification set is null", "INSUFFICIENT_DATA");
        }
        // This array runs parallel to the DTO list, so slot i always holds the converted form of
        // modification i.
        Modification[] modBizs = new Modification[this.principalModification
                .getModifications().length];
        // Set once an OWNER_ID or a PASSWORD is seen; the two together are rejected in either
        // order.
        boolean isSecurityDomainSet = false;
        boolean isPasswordSet = false;

        // Every check in this loop throws before principalAdmin.update is called, so a rejected
        // modification leaves the principal unchanged.
        for (int i = 0; i < this.principalModification.getModifications().length; i++) {
            ModificationDTO modCmd = this.principalModification
                    .getModifications()[i];
            if (null == modCmd) {
                // A null entry fails the whole update, even when later entries are valid.
                throw new InvalidArgumentException(
                        "Modification is null", "INSUFFICIENT_DATA");
            }

            // the proxied authenticator modification has to be in bitset
            // format for the admin bitset
            if (modCmd.getName().equals("PROXIED_AUTHENTICATORS")) {
                // The authenticator entries become one bitset whose set bits are their indexes; a
                // null array gives an empty bitset, which clears all proxied authenticators.
                AuthenticatorDTO[] authDTOs = (AuthenticatorDTO[]) modCmd.getValues();
                // Built fresh for each PROXIED_AUTHENTICATORS modification, so earlier bitsets are
                // not carried over.
                AuthenticatorBitSet authBitSet = new AuthenticatorBitSet();
                if (authDTOs != null) {
                    for (AuthenticatorDTO element : authDTOs) {
                        authBitSet.set(element.getIndex());
                    }
                }
                // The DTO is changed in place, so the caller's modification now holds the bitset
                // and not the authenticator array.
                modCmd.setValues(new Object[] { authBitSet });
            }

            // the security domains right now are just string guids.
            // However, the system's guids needed. Make sure the guids are
            // valid.
            // Also, if the password and the owner ID are both set in this
            // update, throw exception.
            if (modCmd.getName().equals("OWNER_ID")) {
                // Set before parsing, but a parse failure ends the command anyway.
                isSecurityDomainSet = true;
                GUID targetDomain;
                try {
                    // Only the first value is used as the new owner, and it must parse as a GUID;
                    // it is passed on as its id, not as the string.
                    targetDomain = GUID.parse((String) modCmd.getValues()[0]);
                } catch (GUID.UnknownGUIDTypeException e) {
                    throw new InvalidArgumentException(
                            e.getMessage(), "INVALID_GUID");
                }
                // Uses the GUID's id, so the service never sees the original string for OWNER_ID.
                modBizs[i] = new Modification(modCmd.getOperation(),
                        modCmd.getName(), targetDomain.getId());
            } else {
                // For PROXIED_AUTHENTICATORS this passes the bitset array, because the values were
                // replaced above.
                modBizs[i] = new Modification(modCmd.getOperation(),
                        modCmd.getName(), modCmd.getValues());
            }
            if (modCmd.getName().equals("PASSWORD")) {
                isPasswordSet = true;
            }
            // Checked after every entry, so OWNER_ID at index 0 and PASSWORD at index 3 fail when
            // index 3 is reached; neither flag is reset within one run.
            if (isPasswordSet && isSecurityDomainSet) {
                throw new InvalidArgumentException(
                        "Cannot modify password and owner in the same update.",
                        "PRINCIPAL_CANT_CHANGE_OWNER_AND_PASSWORD");
            }
        }

        // execute the command
        try {
            // Both the identity source and principal GUID strings are parsed here, so an
            // unparsable one surfaces as INVALID_GUID; the row version is passed along for
            // concurrent-update detection.
            principalAdmin.update(GUID.parse(this.identitySourceGuid),
                    this.principalModification.getRowVersion(), GUID
                            .parse(this.principalModification.getGuid()),
                    modBizs);
        } catch (com.rsa.common.InsufficientPrivilegeException ipex) {
            // Common exceptions are wrapped in the command types with the cause chained.
            throw new InsufficientPrivilegeException(ipex);
        } catch (com.rsa.common.DataNotFoundException dex) {
            throw new DataNotFoundException(dex);
        } catch (com.rsa.common.PasswordPolicyViolationException e) {
            throw new PasswordPolicyViolationException(e);
        } catch (GUID.UnknownGUIDTypeException ugex) {
            // Here INVALID_GUID means the identity source or principal GUID failed to parse.
            throw new InvalidArgumentException(ugex.getMessage(),
                    "INVALID_GUID");
        } catch (com.rsa.common.InvalidArgumentException e) {
            throw new InvalidArgumentException(e);
        } catch (com.rsa.common.DuplicateDataException e) {
            throw new DuplicateDataException(e);
        } catch (com.rsa.common.ConcurrentUpdateException e) {
            throw new ConcurrentUpdateException(e);
        }
    }

    @Override
    protected boolean isReadyToCallExecute() {
        // The character check runs only when both fields are set, because hasInvalidCharacters
        // reads principalModification without a null check.
        return this.principalModification != null
                && this.identitySourceGuid != null && !hasInvalidCharacters();
    }

    /**
     * The shared static pattern is kept; only the instance fields are cleared.
     */
    public void reset() {
        this.principalModification = null;
        this.identitySourceGuid = null;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    public UpdatePrincipalDTO getPrincipalModification() {
        return this.principalModification;
    }

    public String getIdentitySourceGuid() {
        return this.identitySourceGuid;
    }

    /**
     * If any of the modification have characters that should not be persisted into
     * SecurID Directory, this should return true.
     * 
     * @return false, if there are no such characters; true, otherwise.
     */
    private boolean hasInvalidCharacters() {
        // this.regexExp names the static field, so the first instance to check compiles the
        // pattern for all.
        if (this.regexExp == null) {
            // The pattern accepts only strings free of < > & % and backticks; an empty string
            // matches and passes.
            this.regexExp = Pattern.compile("^[^<>&%`]*$");
        }

        // A null or empty list passes here; a null list is then rejected in performExecute with
        // INSUFFICIENT_DATA.
        if(principalModification.getModifications() != null && principalModification.getModifications().length>0){
            for(int mod = 0; mod<principalModification.getModifications().length; mod++){
                ModificationDTO modification = principalModification.getModifications()[mod];
                
                // Password values are skipped, so passwords may contain these characters; null
                // modifications and null values are skipped here and left to performExecute.
                if (modification != null && !"PASSWORD".equals(modification.getName())
                        && modification.getValues() != null) {
                    for (int i = 0; i < modification.getValues().length; i++) {
                        if (modification.getValues()[i] != null) {
                            
                            // Each value is checked through toString, so non-string values such as
                            // numbers are checked in their text form.
                            if (!this.regexExp.matcher(modification.getValues()[i].toString())
                                    .matches()) {
                                // The first rejected value ends the scan, and isReadyToCallExecute
                                // then returns false.
                                return true;
                            }
                        } 
                    }
                }
            }
        }
        return false;
    }
}
