/*
 * Holds a named block of raw configuration bytes, serializable so that an array of them can be
 * returned as a command result.
 */
package com.vmware.vim.sso.replication.config;

import java.io.Serializable;
import java.util.Arrays;

public final class ConfigurationEntry implements Serializable
{
  private static final long serialVersionUID = -8050972087728115190L;

  private final String _name;
  private final byte[] _content;

  public ConfigurationEntry(final String name, final byte[] content)
  {
    // These checks run only with assertions enabled; otherwise a null or empty value is stored as
    // given.
    assert name != null;
    assert !name.isEmpty();
    assert content != null;

    _name = name;
    _content = content;
  }

  public String name()
  {
    return _name;
  }

  /**
   * @return A copy of the internal configuration information, never
   * <code>null</code>.
   */
  public byte[] content()
  {
    return Arrays.copyOf(_content, _content.length);
  }
}
