package com.vmware.vim.sso.replication.config;

/**
 * Configuration of the replication transport cannot be read, stored or understood.
 */
public class ConfigurationException extends RuntimeException
{
  private static final long serialVersionUID = 1L;

  public ConfigurationException(final String message)
  {
    super(message);
  }

  public ConfigurationException(final String message, final Throwable cause)
  {
    super(message, cause);
  }

  /**
   * Uses cause.toString() as the message, as RuntimeException(Throwable) does.
   */
  public ConfigurationException(final Throwable cause)
  {
    super(cause);
  }
}
