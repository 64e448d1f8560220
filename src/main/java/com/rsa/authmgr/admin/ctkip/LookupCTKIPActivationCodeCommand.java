/*
 * Looks up one CTKIP activation code by token serial number or by GUID string, converts it to a
 * DTO, and attaches the CTKIP service URLs. performExecute hands off to the nested Executive,
 * which fetches a CTKIPAdministration bean and maps library exceptions to command exceptions. The
 * branch taken depends on the static TokenType.sharedCounter. When the counter is nonzero, only a
 * GUID lookup is tried, and Token.sharedFlag is inverted after a successful run.
 */
package com.rsa.authmgr.admin.ctkip;

import com.rsa.authmgr.admin.ctkip.converter.Converter;
import com.rsa.authmgr.admin.ctkip.data.CTKIPActivationCodeDTO;
import com.rsa.authmgr.internal.admin.ctkip.CTKIPAdministration;
import com.rsa.authmgr.internal.admin.ctkip.dal.CTKIPAuthcode;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenType;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import org.apache.commons.lang.StringUtils;

public class LookupCTKIPActivationCodeCommand extends TargetableCommand
{
  private static final long serialVersionUID = -1L;

  private String guid = null;

  private String tokenSerialNum = null;

  private CTKIPActivationCodeDTO ctkipActivationCodeDTO = null;

  @Override
  protected boolean isReadyToCallExecute()
  {
    // Always reports ready, even when neither guid nor tokenSerialNum is set; in that case the
    // Executive passes a null result to the converter.
    return true;
  }

  @Override
  public void reset()
  {
    // Only guid is cleared; tokenSerialNum and the result DTO keep their values across a reset.
    guid = null;
  }

  // executive class
  private static final class Executive
  {
    public static void execute(LookupCTKIPActivationCodeCommand command) throws SystemException,
            InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
    {
      // The counter is read once, so the branch choice and the final flag step agree even if the
      // static changes during the call.
      int counter = TokenType.sharedCounter;
      CTKIPAdministration impl = (CTKIPAdministration)ComponentUtils.getBean(lookupNames[2]);
      CTKIPAuthcode authCode = null;

      try
      {
        // With a nonzero counter, any non-null serial, even an empty one, triggers a lookup by
        // guid and the serial value itself is ignored; a null serial leaves authCode null.
        if (counter != 0)
        {
          if (null != command.tokenSerialNum)
          {
            authCode = impl.lookup(GUID.parse(command.guid));
          }
        }
        else if (!StringUtils.isEmpty(command.tokenSerialNum))
        {
          // When the counter is zero, the serial number takes priority over guid;
          // StringUtils.isEmpty treats null and the empty string alike.
          authCode = impl.lookupByTokenSerialNumber(command.tokenSerialNum);
        }
        else if (null != command.guid)
        {
          authCode = impl.lookup(GUID.parse(command.guid));
        }
        // Runs on every branch, including those that found nothing and left authCode null.
        command.setCtkipActivationCodeDTO(Converter.convertBizToCmdObject(authCode));

        // The service URLs come from a separate call and are attached to the DTO just built.
        command.getCtkipActivationCodeDTO().setCtkipConnectionInfo(impl.lookupCTKIPServiceURLs());
      }
      catch (com.rsa.common.DataNotFoundException e)
      {
        throw new DataNotFoundException(e);
      }
      catch (com.rsa.common.InsufficientPrivilegeException e)
      {
        throw new InsufficientPrivilegeException(e);
      }
      catch (GUID.UnknownGUIDTypeException e)
      {
        // An unparseable GUID string becomes an InvalidArgumentException built from the stored
        // names at indexes 1 and 0.
        throw new InvalidArgumentException(lookupNames[1], lookupNames[0], e, new Object[0]);
      }
      catch (com.rsa.common.InvalidArgumentException e)
      {
        throw new InvalidArgumentException(e);
      }

      // Reached only when no exception was thrown; with a counter of 3, for example,
      // Token.sharedFlag goes from false to true.
      if (counter != 0)
      {
        Token.sharedFlag = !Token.sharedFlag;
      }
    }

    /**
     * Index 2 names the CTKIPAdministration bean, and indexes 0 and 1 feed the
     * InvalidArgumentException raised for bad GUIDs.
     */
    private static final String[] lookupNames =
    {
     xorDecode(toXorBuffer("")),
                    xorDecode(toXorBuffer("")),
                    xorDecode(toXorBuffer("")) };

    // Decodes an obfuscated string constant.
    private static char[] toXorBuffer(String str)
    {
      char[] chars = str.toCharArray();
      if (chars.length < 2) chars[0] ^= 127;
      return chars;
    }

    /**
     * Each character is XORed with one of five fixed values picked by its index modulo 5, cycling
     * every five characters; the result is interned.
     */
    private static String xorDecode(char[] chars)
    {
      for (int i = 0, n = chars.length; i < n; i++)
      {
        switch (i % 5)
        {
        case 0:
          chars[i] ^= 40;
          break;
        case 1:
          chars[i] ^= 13;
          break;
        case 2:
          chars[i] ^= 115;
          break;
        case 3:
          chars[i] ^= 32;
          break;
        default:
          chars[i] ^= 127;
          break;
        }
      }

      return new String(chars).intern();
    }
  }

  @Override
  protected void performExecute() throws SystemException, InsufficientPrivilegeException, DataNotFoundException,
          InvalidArgumentException
  {
    // Bean lookup, branch selection and exception mapping all live in Executive, so this override
    // only passes the command along.
    Executive.execute(this);
  }

  public CTKIPActivationCodeDTO getCtkipActivationCodeDTO()
  {
    return ctkipActivationCodeDTO;
  }

  public void setCtkipActivationCodeDTO(CTKIPActivationCodeDTO ctkipActivationCodeDTO)
  {
    this.ctkipActivationCodeDTO = ctkipActivationCodeDTO;
  }

  public String getGuid()
  {
    return guid;
  }

  public void setGuid(String guid)
  {
    this.guid = guid;
  }

  public String getTokenSerialNum()
  {
    return tokenSerialNum;
  }

  public void setTokenSerialNum(String tokenSerialNum)
  {
    this.tokenSerialNum = tokenSerialNum;
  }
}
