/*
 * Converts session lifetime settings between an array of ResourceClassConfig objects and a list of
 * comma-separated strings that the configuration service stores under one key. saveConfig writes
 * each config as a record in a fixed order: guid, escaped name, default flag, hidden flag,
 * inactivity, time to live, and escaped notes. buildConfiguration reads the same list back and
 * splits each record in that order. escape and unescape stop a comma inside a name or notes from
 * splitting a record, so both sides must agree on field order and escaping.
 */
package com.rsa.ims.session.impl;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.UnexpectedDataStoreException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.configuration.ConfigurationBuilder;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.session.ResourceClassConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Configuration builder for the session lifetime configuration.
 * 
 */
public class SessionLifetimeConfigBuilder implements ConfigurationBuilder
{
   // Configuration settings constants
   private static final String GLOBAL_GUID = IMSGUID.DEPLOYMENT_ID.getId();
   public static final String CACHE_KEY = "ims.session.lifetime";
   private static final String TIMEOUT_LIST_KEY = "ims.session.lifetime.value_list";

   public SessionLifetimeConfigBuilder()
   {
      super();
   }

   /**
    * Get the configuration service cache key.
    * 
    * @return String key
    */
   public String getCacheKey()
   {
      // The key is the deployment GUID id, a dot, then CACHE_KEY.
      return GLOBAL_GUID + "." + CACHE_KEY;
   }

   /**
    * Build the ResourceClassConfig array
    */
   public Object buildConfiguration(ConfigurationService configService) throws Exception
   {
      // The returned map must hold a collection of record strings under TIMEOUT_LIST_KEY, and its
      // size sets the length of the result array.
      Map sessionLifetimeConfigs = configService.getConfiguration(GLOBAL_GUID, CACHE_KEY);

      // Parse the resource class config list for configs
      Collection resourceClassList = (Collection)sessionLifetimeConfigs.get(TIMEOUT_LIST_KEY);
      ResourceClassConfig[] resourceClassConfigs = new ResourceClassConfig[resourceClassList.size()];
      int index = 0;
      for (Iterator i = resourceClassList.iterator(); i.hasNext();)
      {
         String resourceClassString = (String)i.next();
         // Only raw commas separate fields, because escape turns every comma inside a name or
         // notes into a backslash followed by a dot.
         StringTokenizer resourceClassDetailsParser = new StringTokenizer(resourceClassString, ",");
         ResourceClassConfig resourceClassConfig = new ResourceClassConfigImpl();
         // Fields are read in the same order saveConfig appends them, so the two methods must
         // change together.
         resourceClassConfig.setGuid(new IMSGUID(resourceClassDetailsParser.nextToken()));
         resourceClassConfig.setName(unescape(resourceClassDetailsParser.nextToken()));
         // Boolean.valueOf gives true only for "true" in any case; any other token reads as false.
         resourceClassConfig.setDefault(Boolean.valueOf(resourceClassDetailsParser.nextToken()));
         resourceClassConfig.setHidden(Boolean.valueOf(resourceClassDetailsParser.nextToken()));
         // Integer.valueOf throws NumberFormatException if the stored token is not a whole number.
         resourceClassConfig.setMaxSessionInactivity(Integer.valueOf(resourceClassDetailsParser.nextToken()));
         resourceClassConfig.setMaxSessionTimeToLive(Integer.valueOf(resourceClassDetailsParser.nextToken()));
         // Notes are optional. Empty notes are saved as a trailing comma, which StringTokenizer
         // does not return as a token, so notes stay unset on read.
         if (resourceClassDetailsParser.hasMoreTokens())
         {
            resourceClassConfig.setNotes(unescape(resourceClassDetailsParser.nextToken()));
         }
         resourceClassConfigs[index++] = resourceClassConfig;
      }

      return resourceClassConfigs;
   }

   /**
    * Validate and save session timeout configuration
    * 
    * @param configurationService The configuration service to store the configuration in
    * @param resourceClassConfigs The array of resource class configs to persist for this session lifetime config
    * @throws InsufficientPrivilegeException
    * @throws DataNotFoundException
    * @throws InvalidArgumentException
    * @throws UnexpectedDataStoreException
    */
   static void saveConfig(ConfigurationService configurationService, ResourceClassConfig[] resourceClassConfigs)
         throws UnexpectedDataStoreException, InsufficientPrivilegeException, DataNotFoundException,
         InvalidArgumentException
   {
      // A null or empty array is rejected, so this method never stores an empty list.
      if (resourceClassConfigs == null || resourceClassConfigs.length == 0)
      {
         throw new InvalidArgumentException("Session Lifetime configuration is invalid.",
               "SESSION_CONFIGURATION_INVALID");
      }

      // Serialize the resource class configs
      List resourceClassList = new ArrayList();
      for (int i = 0; i < resourceClassConfigs.length; i++)
      {
         StringBuffer resourceClassConfigString = new StringBuffer(150);
         resourceClassConfigString.append(resourceClassConfigs[i].getGuid().getId());
         // escape calls s.length(), so the name and notes must be non-null.
         resourceClassConfigString.append(',').append(escape(resourceClassConfigs[i].getName()));
         resourceClassConfigString.append(',').append(resourceClassConfigs[i].isDefault());
         resourceClassConfigString.append(',').append(resourceClassConfigs[i].isHidden());
         resourceClassConfigString.append(',').append(resourceClassConfigs[i].getMaxSessionInactivity());
         resourceClassConfigString.append(',').append(resourceClassConfigs[i].getMaxSessionTimeToLive());
         resourceClassConfigString.append(',').append(escape(resourceClassConfigs[i].getNotes()));
         resourceClassList.add(resourceClassConfigString.toString());
      }
      Map sessionLifetimeConfig = new HashMap();
      // The list replaces the whole stored map, which holds only this one key.
      sessionLifetimeConfig.put(TIMEOUT_LIST_KEY, resourceClassList);

      configurationService.setConfiguration(GLOBAL_GUID, sessionLifetimeConfig);
   }

   /**
    * Escape ',' and '\' characters in a string.
    * 
    * @param s String to escape
    * @return Escaped String
    */
   private static String escape(String s)
   {
      StringBuffer result = new StringBuffer();
      char c;
      // Each backslash is doubled and each comma becomes a backslash and a dot, so "a,b\c" is
      // written as "a\.b\\c".
      for (int i = 0; i < s.length(); i++)
      {
         c = s.charAt(i);
         if (c == '\\')
         {
            result.append("\\\\");
         }
         else if (c == ',')
         {
            result.append("\\.");
         }
         else
         {
            result.append(c);
         }
      }
      return result.toString();
   }

   /**
    * Unescape ',' and '\' characters in a string.
    * 
    * @param s String to unescape
    * @return Unescaped String
    */
   private static String unescape(String s)
   {
      StringBuffer result = new StringBuffer();
      char c;
      for (int i = 0; i < s.length(); i++)
      {
         c = s.charAt(i);
         if (c == '\\')
         {
            // Skips the backslash and reads the escaped character after it: a dot yields a comma,
            // and anything else, such as a second backslash, is kept as is. This relies on escape
            // never leaving a lone trailing backslash.
            i += 1;
            c = s.charAt(i);
            if (c == '.')
            {
               result.append(',');
            }
            else
            {
               result.append(c);
            }
         }
         else
         {
            result.append(c);
         }
      }
      return result.toString();
   }
}
