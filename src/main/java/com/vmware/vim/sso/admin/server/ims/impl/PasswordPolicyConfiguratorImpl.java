/*
 * Reads and updates the local password policy, held as the password policy of the default security
 * domain, through lookup and update commands. Each operation starts by looking up the current
 * PasswordPolicyDTO. Reads convert it into a PasswordPolicy with its nested PasswordFormat.
 * Updates overwrite its fields from the given policy and send the same DTO back. The password
 * lifetime is kept in days in the API and in seconds in the DTO, and null means periodic expiry is
 * off.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.authn.LookupPasswordPolicyBySecurityDomainCommand;
import com.rsa.authn.UpdatePasswordPolicyCommand;
import com.rsa.authn.data.PasswordPolicyDTO;
import com.rsa.command.CommandException;
import com.rsa.command.exception.InvalidArgumentException;
import com.vmware.vim.sso.admin.PasswordFormat;
import com.vmware.vim.sso.admin.PasswordPolicy;
import com.vmware.vim.sso.admin.PasswordPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.InvalidPasswordPolicyException;
import com.vmware.vim.sso.admin.exception.SystemException;

public class PasswordPolicyConfiguratorImpl implements PasswordPolicyConfigurator {

    /**
     * 86400 seconds, used to convert between lifetime days in the API and the DTO's
     * maxLifetimeSeconds.
     */
    private static final long SECONDS_PER_DAY = 1 * 24 * 60 * 60;
    private final ServerConstants _serverConst;
    private final CommandExecutor _exec;

    public PasswordPolicyConfiguratorImpl(ServerConstants serverConst, CommandExecutor exec) {
        assert serverConst != null;
        assert exec != null;
        _serverConst = serverConst;
        _exec = exec;
    }

    @Override
    public PasswordPolicy getLocalPasswordPolicy() throws SystemException {
        return passwordPolicyDtoToInternal(lookupPasswordPolicyForDefaultDomain());
    }

    @Override
    public void updateLocalPasswordPolicy(PasswordPolicy policy) throws InvalidPasswordPolicyException, SystemException {

        PasswordPolicyDTO localPolicyDto = lookupPasswordPolicyForDefaultDomain();
        updatePasswordPolicyDtoFromInternal(policy, localPolicyDto);

        // The command carries the looked-up DTO after its fields were overwritten, so any field
        // the mapping does not touch keeps its stored value.
        UpdatePasswordPolicyCommand cmd = new UpdatePasswordPolicyCommand(localPolicyDto);

        try {
            _exec.execute(cmd);
        } catch (InvalidArgumentException e) {
            throw new InvalidPasswordPolicyException("The supplied password policy is not valid: " + e.getMessage(), e);
        } catch (CommandException e) {
            throw new SystemException("Failed to update local password policy", e);
        }
    }

    /**
     * Looks up by the default security domain GUID from ServerConstants and returns the DTO as the
     * command produced it.
     */
    private PasswordPolicyDTO lookupPasswordPolicyForDefaultDomain() throws SystemException {

        String defaultSecDomain = _serverConst.getDefaultSecurityDomain();

        LookupPasswordPolicyBySecurityDomainCommand cmd = new LookupPasswordPolicyBySecurityDomainCommand(defaultSecDomain);

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Local password policy retrieval failed", e);
        }

        return cmd.getPasswordPolicy();
    }

    private static PasswordPolicy passwordPolicyDtoToInternal(PasswordPolicyDTO dto) {

        // Example: maxLifetimeSeconds 7776000 gives 90 days, and 100000 gives 1, because integer
        // division drops the remainder. When periodic expiry is disabled the lifetime is null,
        // whatever seconds are stored.
        return new PasswordPolicy(dto.getNotes(), dto.getHistorySize(),
                new PasswordFormat(new PasswordFormat.LengthRestriction(dto.getMinLength(), dto.getMaxLength()), new PasswordFormat.AlphabeticRestriction(dto.getMinRequiredAlpha(),
                        dto.getMinRequiredUpperCase(), dto.getMinRequiredLowerCase()), dto.getMinRequiredNumeric(), dto.getMinSpecialChars(), dto.getMaxConsecutiveIdenticalChars()),
                dto.isPeriodicExpireEnabled() ? new Integer((int) (dto.getMaxLifetimeSeconds() / SECONDS_PER_DAY)) : null);
    }

    private static void updatePasswordPolicyDtoFromInternal(PasswordPolicy policy, PasswordPolicyDTO dto) {

        // These four fields are forced to fixed values on every update, whatever the stored policy
        // held: no dictionary, no excluded characters, system generation off and a minimum
        // lifetime of one second.
        dto.setDictionaryGuid(null);
        dto.setExcludedCharacters("");

        dto.setSystemGenerateEnabled(false);
        dto.setMinLifetimeSeconds(1L);

        dto.setNotes(policy.getDescription());

        dto.setHistorySize(policy.getProhibitedPreviousPasswordsCount());

        PasswordFormat passFmt = policy.getPasswordFormat();
        dto.setMinLength(passFmt.getLengthRestriction().getMinLength());
        dto.setMaxLength(passFmt.getLengthRestriction().getMaxLength());

        dto.setMinRequiredAlpha(passFmt.getAlphabeticRestriction().getMinAlphabeticCount());
        dto.setMinRequiredUpperCase(passFmt.getAlphabeticRestriction().getMinUppercaseCount());
        dto.setMinRequiredLowerCase(passFmt.getAlphabeticRestriction().getMinLowercaseCount());
        dto.setMinRequiredNumeric(passFmt.getMinNumericCount());

        dto.setMinSpecialChars(passFmt.getMinSpecialCharCount());

        dto.setMaxConsecutiveIdenticalChars(passFmt.getMaxIdenticalAdjacentCharacters());

        // A null lifetime turns expiry off and leaves the stored maxLifetimeSeconds untouched.
        // Otherwise the days are multiplied by the long constant in long arithmetic, so 90 days
        // becomes 7776000 seconds.
        dto.setPeriodicExpireEnabled(policy.getPasswordLifetimeDays() != null);
        if (policy.getPasswordLifetimeDays() != null) {
            dto.setMaxLifetimeSeconds(policy.getPasswordLifetimeDays() * SECONDS_PER_DAY);
        }
    }
}
