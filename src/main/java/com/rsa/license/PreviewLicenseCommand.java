package com.rsa.license;

import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.license.License;
import com.rsa.ims.license.LicensePreviewer;
import com.rsa.ims.license.converter.LicenseConverter;

/**
 * <p>
 * Previews (without committing to the database) a license.  This is useful 
 * in situations where an application might want to check the validity of it
 * before installing it on an instance.
 * </p>
 * 
 * @see com.rsa.license.LicenseDTO
 */
public final class PreviewLicenseCommand
extends TargetableCommand
{
  /**
   * Serialization identity of this command; changing it breaks deserialization across client and
   * server.
   */
  private static final long serialVersionUID = -1900575220896045471L;
  private LicenseDTO        license          = null;
  private String            xml              = null;
  
  /**
   * Default constructor 
   */
  public PreviewLicenseCommand()
  {

  }
  
  /**
   * constructor accepting an xml String
   *
   * @param license of {@link java.lang.String}.  The license as a string of
   * XML.
   */
  public PreviewLicenseCommand(String license)
  {
    this.xml = license;
  }
  
  /**
   * Sets the LicenseDTO object into which the Command will place the 
   * results.
   * 
   * @param license Object of {@link com.rsa.license.LicenseDTO}.  The license
   * object into which the preview is placed.
   */
  public void setLicense(LicenseDTO license)
  {
    this.license = license;
  }
  
  /**
   * Returns the LicenseDTO object.  This is only populated after a successful 
   * run of <code>execute()</code>.
   * 
   * @return Object of {@link com.rsa.license.LicenseDTO}.  The license that is 
   * parsed from the input parameter (an xml string).
   */
  public LicenseDTO getLicense()
  {
    return this.license; 
  }

  /**
   * @see com.rsa.command.TargetableCommand#isReadyToCallExecute()
   *
   * @return <code>boolean</code>.  <code>true</code> if the command is ready
   * to execute, <code>false</code> if not.
   */
  @Override
  protected boolean isReadyToCallExecute()
  {
    // Accepts only text of at most 50000 characters that begins with the literal "<?xml " prefix,
    // so leading whitespace or a byte-order mark makes the command not ready.
    if(
      xml != null && 
      xml.length() <= 50000 &&
      xml.startsWith("<?xml ")
    )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * @see com.rsa.command.TargetableCommand#getCmdCategory()
   *
   * @return <code>byte</code>.  The command category.
   */
  @Override
  protected byte getCmdCategory()
  {
    // Same command category byte as the other license commands.
    return 66;
  }

  /**
   * Sets the xml for this license preview command instance.
   *
   * @param license A string of xml that represents the license.
   */
  public void setXml(String license)
  {
    this.xml = license;
  }

  /**
   * Returns the license as a string of xml.
   *
   * @return <code>String</code>.  The license as a string of xml.
   */
  public String getXml()
  {
    return this.xml;
  }

  /**
   * Executes the command.
   * 
   * @see com.rsa.command.TargetableCommand#execute()
   * @throws CommandException Generic <code>CommandException</code>.
   */
  @Override
  public void execute()
      throws InvalidLicenseException,
             CommandException,
             SystemException
  {
    super.execute();
  }

  /**
   * Executes the command.
   * 
   * @see com.rsa.command.TargetableCommand#execute(com.rsa.command.CommandTarget)
   * @throws CommandException Generic <code>CommandException</code>.
   */
  @Override
  public void execute(CommandTarget cmdTarget)
      throws InvalidLicenseException,
             CommandException,
             SystemException
  {
    super.execute(cmdTarget);
  }

  /**
   * @see com.rsa.command.Command#reset()
   */
  public void reset()
  {
    // Clears both the XML input and the parsed result for reuse.
    this.xml     = null;
    this.license = null;
  }

  /**
   * @see com.rsa.command.TargetableCommand#getTxOption()
   *
   * @return <code>byte</code>.  The transaction option for this command.
   */
  @Override
  protected byte getTxOption()
  {
    // Transaction option 0; preview makes no database change.
    return 0;
  }

  @Override
  protected void copyResult(TargetableCommand tc)
      throws SystemException
  {
    // tc must be a PreviewLicenseCommand or the cast throws ClassCastException.
    this.license = ((PreviewLicenseCommand)tc).license;
  }

  /**
   * @see com.rsa.command.TargetableCommand#hasReturnResult()
   *
   * @return <code>boolean</code>.  true if this command has a return result and
   * this method is overridden; false otherwise.
   */
  @Override
  protected boolean hasReturnResult()
  {
    return true;
  }

  /**
   * @see com.rsa.command.TargetableCommand#performExecute()
   */
  @Override
  protected void performExecute()
      throws CommandException,
             SystemException
  {
    Executive.execute(this);
  }
  
  /**
   * Stateless class that carries out the work of parsing the
   * license xml into a license object.
   */
  private static final class Executive
  {
    /**
     * Parses the XML and converts it to the API DTO; only InvalidLicenseException is translated,
     * and other failures propagate as they are.
     */
    public static void execute(
      PreviewLicenseCommand cmd
      ) throws CommandException, SystemException
    {
      try
      {
        // Looked up by type, unlike the name-based lookup in the other license commands.
        LicensePreviewer previewer = ComponentUtils.getBean
        (
          LicensePreviewer.class
        );
        License biztierLicense = previewer.parse(cmd.getXml());
        LicenseDTO apiLicense = LicenseConverter.biztierToAPI
        (
          biztierLicense
        );
        
        // Set only after both parse and conversion succeed.
        cmd.setLicense(apiLicense);
      }
      catch (com.rsa.ims.license.InvalidLicenseException e)
      {
        throw new InvalidLicenseException(e);
      }
    }
  }
}
