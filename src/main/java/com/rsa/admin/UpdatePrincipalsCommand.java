/*
 * Applies one modification (operation, field name, values) to a set of principals named by GUID
 * strings. performExecute first screens the modification's values for disallowed characters,
 * skipping the PASSWORD field. The nested Executive then parses every GUID, builds a business
 * Modification from the DTO and passes both to batchUpdate on the PrincipalAdministration bean.
 * The compiled pattern lives in a static field shared by all instances and is created on the first
 * check.
 */
package com.rsa.admin;

import com.rsa.admin.data.ModificationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.GUID;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.Modification;
import com.rsa.ims.admin.PrincipalAdministration;
import com.rsa.ims.common.validation.CompositeValidator;
import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.components.ComponentUtils;

import java.util.regex.Pattern;

/**
 * This command is used to update a list of principals.
 */
public class UpdatePrincipalsCommand extends TargetableCommand {

    private static final long serialVersionUID = 1099391680208820977L;

    /**
     * Regex pattern for validating the content of modification field values.
     */
    private static Pattern regexExp = null;

    private ModificationDTO principalModification;

    /**
     * Principal GUID strings. An empty array passes isReadyToCallExecute and leads to batchUpdate
     * being called with an empty GUID array.
     */
    private String[] guids;

    public UpdatePrincipalsCommand() {
        super();
    }

    public UpdatePrincipalsCommand(final String[] principals, final ModificationDTO modification) {
        super();
        // Both arguments are stored by reference, so later changes the caller makes to the array
        // or the DTO are seen when the command runs.
        this.guids = principals;
        this.principalModification = modification;
    }

    public void setGuids(final String[] principals) {
        this.guids = principals;
    }

    @NullValidator
    public String[] getGuids() {
        return this.guids;
    }

    public void setPrincipalModification(final ModificationDTO modification) {
        this.principalModification = modification;
    }

    @NullValidator
    @CompositeValidator(excludeFields = { "" })
    public ModificationDTO getPrincipalModification() {
        return this.principalModification;
    }

    protected boolean isReadyToCallExecute() {
        // Only the references are tested; null elements in guids, or an unset field name in the
        // modification, are not caught here.
        if (this.guids == null || this.principalModification == null) {
            return false;
        }

        return true;
    }

    public void execute() throws CommandException, SystemException {
        super.execute();
    }

    public void execute(final CommandTarget cmdTarget) throws CommandException, SystemException {
        super.execute(cmdTarget);
    }

    public void reset() {
        this.guids = null;
        this.principalModification = null;
    }

    @Override
    protected boolean hasReturnResult() {
        return false;
    }

    protected void performExecute() throws CommandException, SystemException {
        // The character screen runs first, so a rejected value fails the command before any GUID
        // is parsed or batchUpdate is called.
        hasInvalidCharacters();
        Executive.execute(this);
    }

    /**
     * Check modification values for invalid characters, except for the password field.
     * 
     * @throws InvalidArgumentException if a value contains a disallowed character
     */
    private void hasInvalidCharacters() throws InvalidArgumentException {
        // check field contents against the regexp pattern
        if (UpdatePrincipalsCommand.regexExp == null) {
            // The anchored negated class requires the whole value to avoid < > & % and backtick,
            // so "abc" and "" match while "a%b" does not.
            UpdatePrincipalsCommand.regexExp = Pattern.compile("^[^<>&%`]*$");
        }

        // The exemption needs the exact name PASSWORD, case-sensitive; a null values array skips
        // the screen entirely.
        if (!"PASSWORD".equals(this.principalModification.getName()) &&
            this.principalModification.getValues() != null) {
            for (int i = 0; i < this.principalModification.getValues().length; i++) {
                // Each non-null value is tested by its toString form, so non-string values are
                // screened as text; the first offending value throws.
                if (this.principalModification.getValues()[i] != null &&
                        !UpdatePrincipalsCommand.regexExp.matcher(this.principalModification.getValues()[i].toString())
                                .matches()) {

                    // The field name and the list of disallowed characters are passed as extra
                    // arguments after the code INVALID_CHARACTERS.
                    throw new InvalidArgumentException(new StringBuilder("The ").append(
                            this.principalModification.getName()).append(
                            " field contains one or more of the following characters, which are disallowed: ").append(
                            "& % < > `").toString(), "INVALID_CHARACTERS",
                            this.principalModification.getName(), "& % < > `");
                }
            }
        }
    }

    private static final class Executive {

        public static void execute(final UpdatePrincipalsCommand cmd) throws CommandException, SystemException {

            final PrincipalAdministration principalAdmin = (PrincipalAdministration) ComponentUtils.getBean("PrincipalAdministration");

            final String[] guids = cmd.getGuids();

            final GUID[] principalIDs = new GUID[guids.length];

            try {
                for (int i = 0; i < principalIDs.length; i++) {
                    principalIDs[i] = GUID.parse(guids[i]);
                }
            } catch (final GUID.UnknownGUIDTypeException e) {
                // A single malformed entry aborts the whole batch; the message is fixed and does
                // not name the offending string.
                throw new InvalidArgumentException("Invalid GUID.", "INVALID_GUID");
            }

            final ModificationDTO principalModification = cmd.getPrincipalModification();

            // The DTO's values array is handed to Modification unchanged; it is the same array the
            // character screen checked.
            final Modification bizMod = new Modification(principalModification.getOperation(), principalModification
                    .getName(), principalModification.getValues());

            try {
                // All principals are updated through this one call; its checked exceptions are
                // rewrapped below into the command-layer types of the same names.
                principalAdmin.batchUpdate(principalIDs, bizMod);
            } catch (final InsufficientPrivilegeException e) {
                throw new com.rsa.command.exception.InsufficientPrivilegeException(e);
            } catch (final DataNotFoundException e) {
                throw new com.rsa.command.exception.DataNotFoundException(e);
            } catch (final com.rsa.common.InvalidArgumentException e) {
                throw new InvalidArgumentException(e);
            } catch (final DuplicateDataException e) {
                throw new com.rsa.command.exception.DuplicateDataException(e);
            }
        }
    }

}
