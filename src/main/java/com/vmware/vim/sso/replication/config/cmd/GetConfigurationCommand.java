/*
 * Command that fetches the configuration entries from the registered ConfigurationExporter bean
 * and returns them as its result. performExecute fills the entry array, copyResult takes it from
 * another instance of this command, and reset clears it, so result() is null until one of the
 * first two has run.
 */
package com.vmware.vim.sso.replication.config.cmd;

import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.vmware.vim.sso.replication.config.ConfigurationEntry;
import com.vmware.vim.sso.replication.config.ConfigurationExporter;

public final class GetConfigurationCommand extends TargetableCommand
{
  private static final long serialVersionUID = -433348894086818291L;

  private ConfigurationEntry[] _configs;

  @Override
  public void reset()
  {
    _configs = null;
  }

  public ConfigurationEntry[] result()
  {
    return _configs;
  }

  @Override
  protected void performExecute() throws CommandException, SystemException
  {
    final ConfigurationExporter configProvider =
      ComponentUtils.getBean(ConfigurationExporter.class);
    // With assertions off, a missing bean fails at the configuration() call with a
    // NullPointerException, which the RuntimeException handler wraps in SystemException.
    assert configProvider != null
      : "Missing component due to either bad server-side deployment or wrong "
        + "client-side invocation!";

    try {
      _configs = configProvider.configuration();
    } catch (final InsufficientPrivilegeException ipe) {
      throw new com.rsa.command.exception.InsufficientPrivilegeException(ipe);
    } catch (final RuntimeException ex) {
      // Wrap RuntimeException exceptions in SystemException.
      throw new SystemException(ex);
    }
  }

  @Override
  protected void copyResult(final TargetableCommand tc)
    throws SystemException
  {
    // Throws ClassCastException if the other command is of a different type.
    final GetConfigurationCommand cmd = (GetConfigurationCommand) tc;

    _configs = cmd.result();
  }

  @Override
  protected boolean hasReturnResult()
  {
    return true;
  }
}
