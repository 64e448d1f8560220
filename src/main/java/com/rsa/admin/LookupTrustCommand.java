/*
 * Looks up one trust by its GUID and keeps it as a TrustDTO on the command. performExecute rejects
 * a null or empty GUID, then hands the command to the nested Executive, which parses the GUID,
 * looks up the trust and writes the converted result straight into the command's trust field.
 * Business-layer exceptions are rethrown as the command-layer exception of the same kind.
 * copyResult reads the other instance's trust field directly, and reset clears both fields.
 */
package com.rsa.admin;

import com.rsa.admin.data.TrustDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.admin.Trust;
import com.rsa.ims.admin.TrustAdministration;
import com.rsa.ims.common.validation.GUIDValidator;
import com.rsa.ims.components.ComponentUtils;

/**
 * 
 * Clients of this class should not create a direct dependency on this class.
 * This class is only exposed for use by CMD.
 * 
 */
public final class LookupTrustCommand extends TargetableCommand
{
  private static final long serialVersionUID = 3873869236071507097L;

  /**
   * String form of the trust GUID; null and "" are both treated as missing.
   */
  private String guid = null;
  /**
   * Lookup result, written by Executive and copyResult; null until then and after reset.
   */
  private TrustDTO trust = null;

  /**
   * Constructor.
   */
  public LookupTrustCommand()
  {
    super();
  }

  /** {@inheritDoc} */
  @Override
  protected byte getTxOption()
  {
    return 0;
  }

  /** {@inheritDoc} */
  @Override
  protected byte getCmdCategory()
  {
    return 66;
  }

  /** {@inheritDoc} */
  @Override
  public void execute() throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, CommandException, SystemException
  {
    super.execute();
  }

  /** {@inheritDoc} */
  @Override
  public void execute(CommandTarget pTarget) throws DataNotFoundException,
      InsufficientPrivilegeException, InvalidArgumentException, CommandException, SystemException
  {
    super.execute(pTarget);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void performExecute() throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException
  {
    // Unlike a plain null check, this also rejects "" with code INSUFFICIENT_DATA before any
    // lookup happens.
    if(!isReadyToCallExecute())
    {
      throw new InvalidArgumentException("Trust guid is required", "INSUFFICIENT_DATA");
    }
    
    Executive.performExecute(this);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  protected void copyResult(TargetableCommand pTc)
  {
    final LookupTrustCommand results = (LookupTrustCommand) pTc;
    // The cast requires a LookupTrustCommand; any other type raises ClassCastException. Only the
    // trust is copied.
    this.trust = results.trust;
  }

  /** {@inheritDoc} */
  @Override
  protected boolean isReadyToCallExecute()
  {
    // Comparing with "" ignoring case is the same as an exact empty check: null and "" are not
    // ready, while " " is ready and fails later when parsed.
    if (this.guid != null && !this.guid.equalsIgnoreCase(""))
    {
      return true;
    }
    return false;
  }

  /** {@inheritDoc} */
  @Override
  public void reset()
  {
    this.guid = null;
    this.trust = null;
  }

  /**
   * Get trust guid.
   * 
   * @return trust guid
   */
  @GUIDValidator
  public String getGuid()
  {
    return this.guid;
  }
  
  /**
   * Set trust guid.
   * 
   * @param trust trust guid 
   */
  public void setGuid(String trust)
  {
    this.guid = trust;
  }

  /**
   * Get trust.
   * 
   * @return trust
   */
  public TrustDTO getTrust()
  {
    return this.trust;
  }
  
  /**
   * Set trust.
   * 
   * @param trust trust
   */
  public void setTrust(TrustDTO trust)
  {
    this.trust = trust;
  }
  
  /**
   * Holds the lookup itself; it reaches the command's private fields directly, reading guid and
   * writing trust.
   */
  private static final class Executive
  {
    private static void performExecute(LookupTrustCommand cmd) throws DataNotFoundException, InsufficientPrivilegeException,
      InvalidArgumentException, UnexpectedDataStoreException
    {
      try
      {
        final TrustAdministration trustAdmin =
            (TrustAdministration) ComponentUtils.getBean("TrustAdministration");

        // An unparsable guid raises GUID.UnknownGUIDTypeException, which becomes an
        // InvalidArgumentException with code INVALID_GUID.
        final Trust result = trustAdmin.lookup(GUID.parse(cmd.guid));
        cmd.trust = Converter.convert(result);
      }
      catch (GUID.UnknownGUIDTypeException ugte)
      {
        throw new InvalidArgumentException(ugte.getMessage(), "INVALID_GUID");
      }
      catch (com.rsa.common.InsufficientPrivilegeException ipe)
      {
        // Each remaining catch wraps the com.rsa.common exception in the com.rsa.command.exception
        // type of the same name.
        throw new InsufficientPrivilegeException(ipe);
      }
      catch (com.rsa.common.DataNotFoundException dnfe)
      {
        throw new DataNotFoundException(dnfe);
      }
      catch (com.rsa.common.InvalidArgumentException iae)
      {
        throw new InvalidArgumentException(iae);
      }
    }
  }
}
