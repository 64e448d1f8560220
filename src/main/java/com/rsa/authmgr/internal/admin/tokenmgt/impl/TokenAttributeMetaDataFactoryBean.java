/*
 * Spring FactoryBean that builds a new token attribute metadata factory from configuration on each
 * getObject call. It reads the list of token types from one configuration entry and registers each
 * type. For each type it reads the subtype list, forms a UID for every type and subtype pair, and
 * loads that UID's attribute names and default values from a second configuration entry. Every
 * configuration read runs as the system through TrustedConfig. When no configuration service is
 * set, the factory comes back empty.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaData;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataFactory;
import com.rsa.ims.common.HomeInstanceID;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.springframework.beans.factory.FactoryBean;

public class TokenAttributeMetaDataFactoryBean
  implements FactoryBean
{
  private ConfigurationService configurationService;
  /**
   * Configuration names and key fragments, decoded at class load and used only by position.
   */
  private static final String[] strings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

  public void setConfigurationService(ConfigurationService service)
  {
    this.configurationService = service;
  }

  public Object getObject() throws Exception
  {
    TokenAttributeMetaDataFactory factory = new TokenAttributeMetaDataFactoryImpl();

    // Without a configuration service the factory has no types, subtypes or metadata.
    if (this.configurationService == null) {
      return factory;
    }

    Map config = loadConfig(strings[0]);
    String tokens = (String)config.get(strings[2]);

    // A missing token type list is fatal, and getObject throws instead of returning a partial
    // factory.
    if (tokens == null) {
      throw new Exception(strings[1]);
    }
    StringTokenizer tokenizer = new StringTokenizer(tokens, "");
    while (tokenizer.hasMoreTokens()) {
      String token = tokenizer.nextToken();
      // The type name is registered before its subtypes are loaded, so it stays in the type set
      // even if loading them throws.
      factory.addTokenType(token);
      loadTokenType(factory, token, config);
    }

    return factory;
  }

  private void loadTokenType(TokenAttributeMetaDataFactory factory, String tokenType, Map<String, Object> config)
    throws Exception
  {
    Set tokenSubTypes = new HashSet();
    Set tokenTypeUIDs = new HashSet();
    String tokenSubTypeNames = null;

    // The metadata configuration is fetched again for every token type, which means one
    // system-level read per type.
    Map metaData = loadConfig(strings[6]);

    // The key is a prefix, the lowercased type name and a suffix.
    tokenSubTypeNames = (String)config.get(new StringBuilder(strings[7]).append(tokenType.toLowerCase()).append(strings[8]).toString());

    StringTokenizer tokenizer = new StringTokenizer(tokenSubTypeNames, "");
    while (tokenizer.hasMoreTokens()) {
      String tokenSubType = tokenizer.nextToken();
      tokenSubTypes.add(tokenSubType);
      // The UID lowercases the type and the subtype and turns their blanks into underscores. For
      // example, type "Key Fob" and subtype "Std Card" give "key_fob" and "std_card", joined by
      // the literal between them.
      String uid = tokenType.replace(' ', '_').toLowerCase() + "" + tokenSubType.replace(' ', '_').toLowerCase();
      factory.setMetaData(uid, loadMetaData(uid, metaData));
      tokenTypeUIDs.add(uid);
    }
    // Both sets are stored under the type's integer code. Names that convertTokenTypeToInt does
    // not recognize all map to 4, so a later unknown type replaces the sets of an earlier one.
    factory.setTokenSubTypes(factory.convertTokenTypeToInt(tokenType), tokenSubTypes);
    factory.setTokenTypeUIDs(factory.convertTokenTypeToInt(tokenType), tokenTypeUIDs);
  }

  private TokenAttributeMetaData loadMetaData(String tokenTypeAttrName, Map<?, ?> metaData)
    throws Exception
  {
    TokenAttributeMetaData meta = new TokenAttributeMetaData();

    String metaDataNames = (String)metaData.get(new StringBuilder(strings[4]).append(tokenTypeAttrName).append(strings[5]).toString());

    // A missing or empty attribute list yields metadata with neither attribute names nor defaults
    // set.
    if (metaDataNames == null) {
      return meta;
    }
    if (metaDataNames.equals("")) {
      return meta;
    }

    List attrs = new ArrayList();
    Map defaultValues = new HashMap();

    StringTokenizer tokenizer = new StringTokenizer(metaDataNames, "");
    while (tokenizer.hasMoreTokens()) {
      String attr = tokenizer.nextToken();
      attrs.add(attr);
      // Each default is looked up under the UID, the attribute name with blanks removed and
      // lowercased, and a suffix. An absent default is stored as null and the attribute is still
      // listed.
      defaultValues.put(attr, (String)metaData.get(new StringBuilder(strings[4]).append(tokenTypeAttrName).append("").append(attr.replace(" ", "").toLowerCase()).append(strings[3]).toString()));
    }
    meta.setMetaData(attrs);
    meta.setDefaultValues(defaultValues);
    return meta;
  }

  private Map<String, Object> loadConfig(String key)
    throws Exception
  {
    // The read goes through SecurityContext.doAsSystem, so it runs with system privileges rather
    // than the caller's.
    return SecurityContext.doAsSystem(new TrustedConfig(key));
  }

  public Class<TokenAttributeMetaDataFactory> getObjectType()
  {
    return TokenAttributeMetaDataFactory.class;
  }

  /**
   * Non-singleton, so Spring calls getObject on every request and each call reads the
   * configuration and builds a fresh factory.
   */
  public boolean isSingleton() {
    return false;
  }

  /**
   * Returns the characters of s, and for a string shorter than two characters first XORs its
   * single character with a fixed key.
   */
  private static char[] toXorChars(String s) {
    char[] chars = s.toCharArray();
    if (chars.length < 2) {
      chars[0] = (char)(chars[0] ^ '<');
    }
    return chars;
  }

  /**
   * XORs each character in place with a key chosen by its index modulo 5, where indexes 3 and 4
   * share one key. The result is interned.
   */
  private static String xorDecode(char[] chars) {
    int i = 0; for (int l = chars.length; i < l; i++) {
      char c = chars[i];
      switch (i % 5) {
      case 0:
        c = (char)(c ^ '`');
        break;
      case 1:
        c = (char)(c ^ 'm');
        break;
      case 2:
        c = (char)(c ^ 'K');
        break;
      default:
        c = (char)(c ^ '<');
      }
      chars[i] = c;
    }
    return new String(chars).intern();
  }

  /**
   * Privileged action that reads one configuration entry for the current home instance, using the
   * enclosing bean's configuration service.
   */
  private class TrustedConfig
    implements PrivilegedExceptionAction<Map<String, Object>>
  {
    private String configKey = null;

    TrustedConfig(String key)
    {
      this.configKey = key;
    }

    public Map<String, Object> run() throws Exception
    {
      return TokenAttributeMetaDataFactoryBean.this.configurationService.getConfiguration(HomeInstanceID.get().getId(), this.configKey);
    }
  }
}
