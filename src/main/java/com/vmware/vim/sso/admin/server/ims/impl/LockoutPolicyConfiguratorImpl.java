/*
 * Reads and updates the account lockout policy of the default security domain through lookup and
 * update commands. Both operations first look up the current LockoutPolicyDTO. The update edits
 * that DTO in place and sends it back, so fields not set here keep their stored values. An
 * auto-unlock interval of zero in the API maps to the DTO's require-admin-unlock flag, and the
 * read path maps that flag back to zero. Command failures become SystemException.
 */
package com.vmware.vim.sso.admin.server.ims.impl;

import com.rsa.authn.LookupLockoutPolicyBySecurityDomainCommand;
import com.rsa.authn.UpdateLockoutPolicyCommand;
import com.rsa.authn.data.LockoutPolicyDTO;
import com.rsa.command.CommandException;
import com.vmware.vim.sso.admin.LockoutPolicy;
import com.vmware.vim.sso.admin.LockoutPolicyConfigurator;
import com.vmware.vim.sso.admin.exception.SystemException;
import com.vmware.vim.sso.admin.impl.util.ValidateUtil;

public class LockoutPolicyConfiguratorImpl implements LockoutPolicyConfigurator {

    private final ServerConstants _serverConst;
    private final CommandExecutor _exec;

    public LockoutPolicyConfiguratorImpl(ServerConstants serverConst, CommandExecutor exec) {
        assert serverConst != null;
        assert exec != null;
        _serverConst = serverConst;
        _exec = exec;
    }

    @Override
    public LockoutPolicy getLockoutPolicy() throws SystemException {

        LockoutPolicyDTO lockoutPolicyDTO = findLockoutPolicyDTO();
        return toLockoutPolicy(lockoutPolicyDTO);
    }

    @Override
    public void updateLockoutPolicy(LockoutPolicy policy) throws SystemException {

        LockoutPolicyDTO dto = findLockoutPolicyDTO();

        dto.setName(policy.getDescription());

        // Every update switches user lockout on; the API policy carries no way to turn it off.
        dto.setEnableUserLockout(true);
        dto.setFailedAttemptIntervalSec(policy.getFailedAttemptIntervalSec());
        dto.setMaxFailedAttempts(policy.getMaxFailedAttempts());

        long autoUnlockInterval = policy.getAutoUnlockIntervalSec();

        // An auto-unlock interval of zero means only an administrator can unlock
        boolean requireAdminUnlock = (autoUnlockInterval == 0);

        dto.setRequireAdminUnlock(requireAdminUnlock);
        // Example: an interval of 300 stores requireAdminUnlock false and 300 seconds, while an
        // interval of 0 stores true and sets the interval to null.
        dto.setAutoUnlockIntervalSec(requireAdminUnlock ? null : Long.valueOf(autoUnlockInterval));

        UpdateLockoutPolicyCommand cmd = new UpdateLockoutPolicyCommand();
        cmd.setLockoutPolicy(dto);

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Failed to update lockout policy", e);
        }
    }

    private LockoutPolicyDTO findLockoutPolicyDTO() throws SystemException {
        LookupLockoutPolicyBySecurityDomainCommand cmd = new LookupLockoutPolicyBySecurityDomainCommand();

        cmd.setSecurityDomainGuid(_serverConst.getDefaultSecurityDomain());

        try {
            _exec.execute(cmd);
        } catch (CommandException e) {
            throw new SystemException("Command execution error", e);
        }

        LockoutPolicyDTO lockoutPolicyDTO = cmd.getLockoutPolicy();
        ValidateUtil.validateNotNull(lockoutPolicyDTO, "lockoutPolicyDTO");
        // Both the getter and the read-modify-write update depend on this lookup for their
        // starting DTO.
        return lockoutPolicyDTO;
    }

    private static LockoutPolicy toLockoutPolicy(LockoutPolicyDTO policyDTO) {

        assert policyDTO != null;

        // Reverse of the update mapping: requireAdminUnlock true reads back as an interval of 0,
        // otherwise the stored seconds are used, so 300 round-trips as 300.
        return new LockoutPolicy(policyDTO.getName(), policyDTO.getFailedAttemptIntervalSec(), policyDTO.getMaxFailedAttempts(), policyDTO.getRequireAdminUnlock() ? 0 : policyDTO.getAutoUnlockIntervalSec());
    }

}
