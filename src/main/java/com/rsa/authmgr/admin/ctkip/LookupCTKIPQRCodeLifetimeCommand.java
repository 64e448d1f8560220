package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.command.CommandException;
import com.rsa.command.CommandTarget;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

public class LookupCTKIPQRCodeLifetimeCommand extends TargetableCommand
{


  private static final long serialVersionUID = -2837202209924446198L;

  public LookupCTKIPQRCodeLifetimeCommand()
  {
  }
  
  private int qrCodeLifetime = -1;

  public int getQRCodeLifetime()
  {
    return qrCodeLifetime;
  }

  public void setQRCodeLifetime(int qrCodeLifetime)
  {
    this.qrCodeLifetime = qrCodeLifetime;
  }

  /**
   * Executes this command. results may be available via accessors.
   * 
   * @throws CommandException
   *           if there is a more specific exception derived from this
   * @throws SystemException
   */
  @Override
  public void execute() throws CommandException, SystemException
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
   */
  @Override
  public void execute(CommandTarget target) throws CommandException, SystemException
  {
    super.execute(target);
  }

  @Override
  public void reset()
  {
    qrCodeLifetime = -1;
  }

  @Override
  protected boolean isReadyToCallExecute()
  {
    boolean isReady = true;
    
    return isReady;
  }

  @Override
  protected void copyResult(TargetableCommand src)
  {
    qrCodeLifetime = ((LookupCTKIPQRCodeLifetimeCommand) src).getQRCodeLifetime();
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
    
  // executive class
  private static final class Executive
  {
    public static void execute(LookupCTKIPQRCodeLifetimeCommand command) throws SystemException,
            DataNotFoundException
    {
      CTKIPAdministration impl = (CTKIPAdministration) ComponentUtils.getBean(beanName);
      try
      {
        command.setQRCodeLifetime(impl.lookupCTKIPQRCodeLifeTime());
      }
      catch (com.rsa.common.DataNotFoundException e) {
        throw new DataNotFoundException(e);
      }
    }
    
    private static final String beanName = xorDecode(toXorBuffer(""));

    // Decodes an obfuscated string constant.
    private static char[] toXorBuffer(String str)
    {
      char[] chars = str.toCharArray();
      if (chars.length < 2) chars[0] ^= 11;
      return chars;
    }

    private static String xorDecode(char[] chars)
    {
      for (int i = 0, n = chars.length; i < n; i++)
      {
        switch (i % 5)
        {
        case 0:
          chars[i] ^= 95;
          break;
        case 1:
          chars[i] ^= 42;
          break;
        case 2:
          chars[i] ^= 108;
          break;
        case 3:
          chars[i] ^= 28;
          break;
        default:
          chars[i] ^= 11;
          break;
        }
      }

      return new String(chars).intern();
    }
  }
}
