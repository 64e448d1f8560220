package com.rsa.authmgr.admin.principalmgt;

import com.rsa.authmgr.admin.principalmgt.data.AMPrincipalEmergencyAccessDTO;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.command.exception.InvalidConfigurationException;
import com.rsa.command.exception.ObjectInUseException;
import com.rsa.common.ConcurrentUpdateException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

/**
 * Updates the emergency access information of a principal.
 */
public class UpdateEmergencyAccessPasscodeCommand extends TargetableCommand
{
   private static final long serialVersionUID = -1L;

   private AMPrincipalEmergencyAccessDTO amPrincipalEAData;

   /**
    * Constructor.
    */
   public UpdateEmergencyAccessPasscodeCommand()
   {
   }

   /**
    * Constructor.
    * 
    * @param amPrincipalEAData
    *           the emergency access data to update
    */
   public UpdateEmergencyAccessPasscodeCommand(final AMPrincipalEmergencyAccessDTO amPrincipalEAData)
   {
      this.amPrincipalEAData = amPrincipalEAData;
   }

   /** {@inheritDoc} */
   @Override
   protected boolean isReadyToCallExecute()
   {
      if (amPrincipalEAData != null)
         return true;
      return false;
   }

   /** {@inheritDoc} */
   @Override
   protected boolean hasReturnResult()
   {
      return false;
   }

   /** {@inheritDoc} */
   @Override
   protected void performExecute() throws SystemException, InsufficientPrivilegeException, DataNotFoundException,
         InvalidArgumentException, InvalidConfigurationException, ObjectInUseException
   {
      Executive.execute(this);
   }

   /** {@inheritDoc} */
   @Override
   public void reset()
   {
      amPrincipalEAData = null;
   }

   /**
    * 
    * @return amPrincipalEAData
    */
   public AMPrincipalEmergencyAccessDTO getAmPrincipalEAData()
   {
      return amPrincipalEAData;
   }

   /**
    * @param amPrincipalEAData
    *           the amPrincipalEAData to set
    */
   public void setAmPrincipalEAData(AMPrincipalEmergencyAccessDTO amPrincipalEAData)
   {
      this.amPrincipalEAData = amPrincipalEAData;
   }

   /**
    * Runs the update against the principal administration bean.
    */
   private static final class Executive
   {
      private static final String beanName = decode(toXorChars(""));

      /**
       * Updates the emergency access information and maps the service exceptions
       * to command exceptions.
       * 
       * @param cmd
       *           The command to execute.
       */
      public static void execute(UpdateEmergencyAccessPasscodeCommand cmd) throws SystemException,
            InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException,
            InvalidConfigurationException, ObjectInUseException
      {
         AMPrincipalAdministration principalAdmin = (AMPrincipalAdministration) ComponentUtils.getBean(beanName);

         try
         {
            principalAdmin.updateAMPrincipalEmergencyAccessInfo(cmd.amPrincipalEAData);
         }
         catch (com.rsa.common.DataNotFoundException e)
         {
            throw new DataNotFoundException(e);
         }
         catch (com.rsa.common.InsufficientPrivilegeException e)
         {
            throw new InsufficientPrivilegeException(e);
         }
         catch (com.rsa.common.InvalidConfigurationException e)
         {
            throw new InvalidConfigurationException(e);
         }
         catch (DuplicateDataException e)
         {
            throw new InvalidConfigurationException(e);
         }
         catch (com.rsa.common.InvalidArgumentException e)
         {
            throw new InvalidConfigurationException(e);
         }
         catch (ConcurrentUpdateException e)
         {
            throw new InvalidConfigurationException(e);
         }
         catch (com.rsa.common.ObjectInUseException e)
         {
            throw new ObjectInUseException(e);
         }
      }

      /**
       * Converts the string to characters; the character of a string shorter
       * than two characters is XORed with 'e'.
       * 
       * @param xored
       *           the encoded string
       * @return the characters of the string
       */
      private static char[] toXorChars(String xored)
      {
         char[] chars = xored.toCharArray();
         if (chars.length < 2)
         {
            chars[0] ^= 0x65; // 'e'
         }
         return chars;
      }

      /**
       * Decodes an obfuscated string by XORing its characters with a repeating
       * five-value mask.
       * 
       * @param chars
       *           the encoded characters
       * @return the string decoded
       */
      private static String decode(char[] chars)
      {
         for (int i = 0, j = chars.length; i < j; i++)
         {
            int mask;
            switch (i % 5)
            {
            case 0:
               mask = 0x040;
               break;
            case 1:
               mask = 0x071;
               break;
            case 2:
               mask = 0x05C;
               break;
            case 3:
               mask = 0x03B;
               break;
            default:
               mask = 0x065;
               break;
            }
            chars[i] ^= mask;
         }

         return (new String(chars)).intern();
      }
   };
}
