/*
 * Fetches the default webtier customization and converts it to a WebtierCustomizationDTO, asking
 * the converter to include image content only when retrieveImageContent is set. performExecute
 * hands the command to the nested Executive, which writes the result straight into the command's
 * field. copyResult copies that result from another instance of this command, and reset clears
 * both the flag and the result.
 */
package com.rsa.admin;

import com.rsa.admin.data.WebtierCustomizationDTO;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.admin.WebtierCustomizationAdministration;
import com.rsa.ims.components.ComponentUtils;

public class LookupWebtierCustomizationCommand extends TargetableCommand
{
  private static final long serialVersionUID = -694195710153515698L;

  /**
   * Package-private so Executive can read it through cmd; false by default and after reset.
   */
  boolean retrieveImageContent;
  /**
   * Lookup result: null until Executive or copyResult sets it.
   */
  private WebtierCustomizationDTO webtierCustomizationDTO;

  public void execute() throws CommandException, SystemException
  {
    super.execute();
  }

  public void execute(final CommandTarget target) throws CommandException, SystemException
  {
    super.execute(target);
  }

  protected void performExecute() throws CommandException, SystemException
  {
    Executive.execute(this);
  }

  private static final class Executive
  {

    public static void execute(LookupWebtierCustomizationCommand cmd) throws InsufficientPrivilegeException, DataNotFoundException
    {
      // The bean is fetched outside the try, so a failure to obtain it is not mapped by the
      // catches below.
      WebtierCustomizationAdministration wtCustomizationAdmin =
          (WebtierCustomizationAdministration) ComponentUtils
              .getBean("WebtierCustomizationAdministration");
      try
      {
        // The flag is passed to the converter together with the default customization; the
        // business not-found and privilege exceptions are wrapped in the command-layer types of
        // the same name.
        cmd.webtierCustomizationDTO =
            WebtierCustomizationConverter.getCmdDTO(wtCustomizationAdmin
                .lookupDefaultCustomization(), cmd.retrieveImageContent);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
    }
  }

  protected void copyResult(TargetableCommand tc) throws SystemException
  {
    // The cast requires a LookupWebtierCustomizationCommand; any other type raises
    // ClassCastException. Only the DTO is copied, not the flag.
    LookupWebtierCustomizationCommand result = (LookupWebtierCustomizationCommand) tc;
    this.webtierCustomizationDTO = result.getWebtierCustomizationDTO();
  }

  public void reset()
  {
    this.retrieveImageContent = false;
    this.webtierCustomizationDTO = null;
  }

  public WebtierCustomizationDTO getWebtierCustomizationDTO()
  {
    return webtierCustomizationDTO;
  }

  public void setWebtierCustomizationDTO(WebtierCustomizationDTO webtierCustomizationDTO)
  {
    this.webtierCustomizationDTO = webtierCustomizationDTO;
  }

  /**
   * @return the retrieveImageContent
   */
  public boolean isRetrieveImageContent()
  {
    return retrieveImageContent;
  }

  /**
   * @param retrieveImageContent
   *          the retrieveImageContent to set
   */
  public void setRetrieveImageContent(boolean retrieveImageContent)
  {
    this.retrieveImageContent = retrieveImageContent;
  }
}
