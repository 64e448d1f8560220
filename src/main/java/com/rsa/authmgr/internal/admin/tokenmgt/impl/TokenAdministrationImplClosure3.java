/*
 * Reads one configuration value as a privileged action. The ConfigurationService bean name is
 * built once during static initialization by passing a literal through prepare and then decode.
 * Each run looks that bean up, asks it for the configuration of the captured scope and section,
 * and returns the entry keyed by the section name.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

class TokenAdministrationImplClosure3
	implements PrivilegedExceptionAction<Object>
{
	final TokenAdministrationImpl tokenAdministration;
	private final String scope;
	private final String section;
	private static final String beanName = decode(prepare(""));

	TokenAdministrationImplClosure3(TokenAdministrationImpl tokenAdministration, String scope, String section)
	{
		this.tokenAdministration = tokenAdministration;
		this.scope = scope;
		this.section = section;
	}

	public Object run()
		throws Exception
	{
		// The bean is fetched on every run rather than cached, so each call sees whatever bean the
		// component registry currently holds under beanName.
		ConfigurationService configurationService = (ConfigurationService)ComponentUtils.getBean(beanName);
		Map config = configurationService.getConfiguration(this.scope, this.section);

		// A map with no entry under the section key yields null; a null map from getConfiguration
		// would raise NullPointerException here.
		return config.get(this.section);
	}

	private static char[] prepare(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x45;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars)
	{
		// Each character is XORed with a key chosen by its index modulo 5; for example, index 7
		// gives 7 % 5 = 2 and uses 89. The result is interned.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 80;
					break;
				case 1:
					key = 29;
					break;
				case 2:
					key = 89;
					break;
				case 3:
					key = 91;
					break;
				default:
					key = 69;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
