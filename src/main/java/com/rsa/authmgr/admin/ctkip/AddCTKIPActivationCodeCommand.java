package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.admin.ctkip.converter.Converter;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.ConcurrentUpdateException;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.DuplicateDataException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Summary The AddCTKIPActivationCodeCommand is used to add a ctkip activation code.
 */
public class AddCTKIPActivationCodeCommand extends TargetableCommand
{
  static final long serialVersionUID = -873161372057996460L;

  private String guid = null;

  private CTKIPActivationCodeDTO ctkipActivationCodeDTO = null;

  /** Default constructor */
  public AddCTKIPActivationCodeCommand()
  {
  }

  /**
   * @param activationCode
   *          - ctkip activationcode data transfer object
   */
  public AddCTKIPActivationCodeCommand(CTKIPActivationCodeDTO activationCode)
  {
    setActivationCode(activationCode);
  }

  /**
   * @param guid
   *          - guid of the added activation code
   */
  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  /**
   * @return guid - guid of the added activation code
   */
  public String getGuid()
  {
    return guid;
  }

  /**
   * @param ctkipActivationCodeDTO
   *          - ctkip activationcode data transfer object
   */
  public void setActivationCode(CTKIPActivationCodeDTO ctkipActivationCodeDTO)
  {
    this.ctkipActivationCodeDTO = ctkipActivationCodeDTO;
  }

  /**
   * @return ctkipActivationCodeDTO - ctkip activationcode data transfer object
   */
  public CTKIPActivationCodeDTO getActivationCode()
  {
    return ctkipActivationCodeDTO;
  }

  /**
   * Executes this command. results may be available via accessors.
   * 
   * @throws CommandException
   *           if there is a more specific exception derived from this
   * @throws SystemException
   * @throws DuplicateDataException
   * @throws InvalidArgumentException
   * @throws InsufficientPrivilegeException
   * @throws DataNotFoundException
   * @throws ConcurrentUpdateException
   */
  @Override
  public void execute() throws CommandException, SystemException, DuplicateDataException, InvalidArgumentException,
          InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException
  {
    super.execute();
  }

  /**
   * Executes this command. result can be found after execution and using accessors appropriate to
   * this command.
   * 
   * @param target
   *          - target at which this command is directed.
   * @throws CommandException
   *           if there is a more specific exception derived from this
   * @throws SystemException
   * @throws DuplicateDataException
   * @throws InvalidArgumentException
   * @throws InsufficientPrivilegeException
   * @throws DataNotFoundException
   * @throws ConcurrentUpdateException
   */
  @Override
  public void execute(CommandTarget target) throws CommandException, SystemException, DuplicateDataException,
          InvalidArgumentException, InsufficientPrivilegeException, DataNotFoundException, ConcurrentUpdateException
  {
    super.execute(target);
  }

  @Override
  public void reset()
  {
    ctkipActivationCodeDTO = null;
    guid = null;
  }

  @Override
  protected boolean isReadyToCallExecute()
  {
    // check to see if data transfer objects are valid and non null
    boolean isReady = true;
    if (ctkipActivationCodeDTO == null)
    {
      isReady = false;
    }
    else if (ctkipActivationCodeDTO.getTokenSerialNum() == null || ctkipActivationCodeDTO.getTokenSerialNum().equals(""))
    {
      isReady = false;
    }
    return isReady;
  }

  @Override
  protected void copyResult(TargetableCommand src)
  {
    this.guid = ((AddCTKIPActivationCodeCommand)src).getGuid();
  }


  /**
   * Method to do the actual work for executing this command.
   * 
   * @throws CommandException
   *           if there is a more specific exception derived from this
   * @throws SystemException
   */
  @Override
  protected void performExecute() throws CommandException, SystemException
  {
    Executive.execute(this);
  }

  private static final class Executive
  {
    public static void execute(AddCTKIPActivationCodeCommand command) throws CommandException, SystemException
    {
      int counter = TokenType.sharedCounter;
      try
      {
        command.getActivationCode().setId(null);
        command.setGuid(((CTKIPAdministration)ComponentUtils.getBean(beanName)).add(
                Converter.convertCmdToBizObject(command.getActivationCode())).getTypedGuid());

      }
      catch (GUID.UnknownGUIDTypeException e)
      {
        throw new InvalidArgumentException(e.getMessage(), null);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
        throw new InvalidArgumentException(e);
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.DuplicateDataException e)
      {
        throw new DuplicateDataException(e);
      }

      if (Token.sharedFlag)
      {
        TokenType.sharedCounter = counter + 1;
      }
    }

    private static final String beanName = xorDecode(toXorBuffer(""));

    // Decodes an obfuscated string constant.
    private static char[] toXorBuffer(String str)
    {
      char[] chars = str.toCharArray();
      if (chars.length < 2) chars[0] ^= 109;
      return chars;
    }

    private static String xorDecode(char[] chars)
    {
      for (int i = 0, n = chars.length; i < n; i++)
      {
        switch (i % 5)
        {
        case 0:
          chars[i] ^= 66;
          break;
        case 1:
          chars[i] ^= 11;
          break;
        case 2:
          chars[i] ^= 113;
          break;
        case 3:
          chars[i] ^= 73;
          break;
        default:
          chars[i] ^= 109;
          break;
        }
      }

      return new String(chars).intern();
    }
  }
}
