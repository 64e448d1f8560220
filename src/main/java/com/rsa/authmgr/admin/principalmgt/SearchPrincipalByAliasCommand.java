package com.rsa.authmgr.admin.principalmgt;

import com.rsa.admin.Converter;
import com.rsa.admin.data.AuthenticatorDTO;
import com.rsa.admin.data.PrincipalDTO;
import com.rsa.authmgr.internal.admin.principalmgt.AMPrincipalAdministration;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.DataNotFoundException;
import com.rsa.command.exception.InsufficientPrivilegeException;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.GUID;
import com.rsa.ims.admin.AuthenticatorAdministration;
import com.rsa.ims.admin.Principal;
import com.rsa.ims.components.ComponentUtils;

/**
 * Searches for principals by alias.
 */
public final class SearchPrincipalByAliasCommand extends TargetableCommand
{
   private static final long serialVersionUID = 6615062874243516183L;

   private String identitySourceGuid = null;
   private String alias;
   private int limit = 0;
   private PrincipalDTO[] principalDTOs = null;
   private String securityDomainGuid;

   /**
    * Constructor.
    */
   public SearchPrincipalByAliasCommand()
   {
   }


   /**
    * Constructor.
    * 
    * @param alias
    *           The alias used for search to find principals.
    * @param limit
    *           The maximum number of objects returned.
    */
   public SearchPrincipalByAliasCommand(String alias, int limit)
   {
      setAlias(alias);
      setLimit(limit);
   }

   /**
    * Constructor.
    * 
    * @param identitySourceGuid
    *           The identity source GUID.
    * @param alias
    *           The alias used for search to find principals.
    * @param limit
    *           The maximum number of objects returned.
    */
   public SearchPrincipalByAliasCommand(String identitySourceGuid, String alias, int limit)
   {
      setIdentitySourceGuid(identitySourceGuid);
      setAlias(alias);
      setLimit(limit);
   }

   /** {@inheritDoc} */
   @Override
   protected byte getCmdCategory()
   {
      return 66;
   }

   /** {@inheritDoc} */
   @Override
   protected byte getTxOption()
   {
      return 0;
   }

   /** {@inheritDoc} */
   @Override
   protected boolean isReadyToCallExecute()
   {
      return ((identitySourceGuid != null) && (alias != null) && !alias.isEmpty() && (limit >= 0));
   }

   /** {@inheritDoc} */
   @Override
   protected void performExecute() throws InsufficientPrivilegeException, DataNotFoundException, InvalidArgumentException
   {
      Executive.execute(this);
   }

   /** {@inheritDoc} */
   @Override
   protected void copyResult(TargetableCommand command)
   {
      this.principalDTOs = ((SearchPrincipalByAliasCommand) command).principalDTOs;
   }

   /**
    * Sets the principals found by the search.
    * 
    * @param principalDTOs
    *           The principals found.
    */
   public void setPrincipalDTOs(PrincipalDTO[] principalDTOs)
   {
      this.principalDTOs = principalDTOs;
   }

   /**
    * Gets the principals found by the search.
    * 
    * @return The principals found.
    */
   public PrincipalDTO[] getPrincipalDTOs()
   {
      return this.principalDTOs;
   }

   /** {@inheritDoc} */
   @Override
   public void reset()
   {
      identitySourceGuid = null;
      alias = null;
      limit = 0;
      principalDTOs = null;
      this.securityDomainGuid = null;
   }

   /**
    * Set the Security Domain Globally Unique Identifier (GUID).
    * 
    * @param securityDomainGuid
    *           The Security Domain GUID.
    */
   public void setSecurityDomainGuid(String securityDomainGuid)
   {
      this.securityDomainGuid = securityDomainGuid;
   }

   /**
    * Get the Security Domain Globally Unique Identifier (GUID).
    */
   public String getSecurityDomainGuid()
   {
      return securityDomainGuid;
   }
   
   /**
    * Gets identity source GUID.
    * 
    * @return The identity source GUID.
    */
   public String getIdentitySourceGuid()
   {
      return identitySourceGuid;
   }

   /**
    * Sets identity source GUID.
    * 
    * @param identitySourceGuid
    *           The identity source GUID.
    */
   public void setIdentitySourceGuid(String identitySourceGuid)
   {
      this.identitySourceGuid = identitySourceGuid;
   }

   /**
    * Sets the alias used for the search to find principals.
    * 
    * @param alias
    *           The alias used for the search to find principals.
    */
   public void setAlias(String alias)
   {
      this.alias = alias;
   }

   /**
    * Gets the alias used for the search to find principals.
    * 
    * @return The alias used for the search to find principals.
    */
   public String getAlias()
   {
      return alias;
   }

   /**
    * Sets the maximum number of objects to be returned.
    * 
    * @param limit
    *           The maximum number of objects to be returned.
    */
   public void setLimit(int limit)
   {
      this.limit = limit;
   }

   /**
    * Gets the maximum number of objects to be returned.
    * 
    * @return The maximum number of objects to be returned.
    */
   public int getLimit()
   {
      return limit;
   }

   /**
    * Runs the search against the principal administration bean.
    */
   private static final class Executive
   {
      private static final String[] strings = { decode(toXorChars("")),
            decode(toXorChars("")), decode(toXorChars("")) };

      /**
       * Searches principals by alias and stores the converted results in the command.
       * 
       * @param cmd
       *           The command to execute.
       */
      public static void execute(SearchPrincipalByAliasCommand cmd) throws InsufficientPrivilegeException,
            DataNotFoundException, InvalidArgumentException
      {
         AuthenticatorAdministration authnAdmin = (AuthenticatorAdministration) ComponentUtils.getBean(strings[1]);
         AMPrincipalAdministration principalAdmin = (AMPrincipalAdministration) ComponentUtils.getBean(strings[0]);
         AuthenticatorDTO[] authnInfos = null;
         
         try
         {
            authnInfos = Converter.convert(authnAdmin.getEnabledProxiedAuthenticators());
         }
         catch(com.rsa.common.InsufficientPrivilegeException ipe)
         {
            authnInfos = new AuthenticatorDTO [0];
         }

         try
         {
            Principal[] principals = principalAdmin.searchByAlias(GUID.parse(cmd.getSecurityDomainGuid()),
                  GUID.parse(cmd.getIdentitySourceGuid()), cmd.getAlias(), cmd.getLimit());

            if (principals == null)
            {
               return;
            }
            cmd.principalDTOs = new PrincipalDTO[principals.length];
            for (int i = 0; i < principals.length; i++)
            {
               cmd.principalDTOs[i] = Converter.convert(principals[i], authnInfos);
            }

            return;
         }
         catch (com.rsa.common.InsufficientPrivilegeException e)
         {
            throw new InsufficientPrivilegeException(e);
         }
         catch (com.rsa.common.DataNotFoundException e)
         {
            throw new DataNotFoundException(e);
         }
         catch (com.rsa.common.InvalidArgumentException e)
         {
            throw new InvalidArgumentException(e.getMessage(), e.getMessageKey(), null);
         }
         catch (GUID.UnknownGUIDTypeException e)
         {
            throw new InvalidArgumentException(e.getMessage(), strings[2]);
         }
      }
      

      /**
       * Converts the string to characters; the character of a string shorter
       * than two characters is XORed with 'a'.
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
            chars[0] ^= 0x61; // 'a'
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
               mask = 0x008;
               break;
            case 1:
               mask = 0x044;
               break;
            case 2:
               mask = 0x058;
               break;
            case 3:
               mask = 0x026;
               break;
            default:
               mask = 0x061;
               break;
            }
            chars[i] ^= mask;
         }
         return (new String(chars)).intern();
      }
   };
}
