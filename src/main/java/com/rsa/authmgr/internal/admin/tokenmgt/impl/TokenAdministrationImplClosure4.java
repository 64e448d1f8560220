/*
 * Reads one configuration value as a privileged action, with the same structure as the previous
 * closure but its own constants. The bean name is built once during static initialization through
 * prepare and decode. Each run looks up the ConfigurationService bean, fetches the configuration
 * for the captured scope and section, and returns the entry keyed by the section.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;

import java.security.PrivilegedExceptionAction;
import java.util.Map;

class TokenAdministrationImplClosure4
	implements PrivilegedExceptionAction<Object>
{
	final TokenAdministrationImpl tokenAdministration;
	private final String scope;
	private final String section;
	private static final String beanName = decode(prepare(""));

	TokenAdministrationImplClosure4(TokenAdministrationImpl tokenAdministration, String scope, String section)
	{
		this.tokenAdministration = tokenAdministration;
		this.scope = scope;
		this.section = section;
	}

	public Object run()
		throws Exception
	{
		ConfigurationService configurationService = (ConfigurationService)ComponentUtils.getBean(beanName);
		Map config = configurationService.getConfiguration(this.scope, this.section);

		// Returns null when no entry is stored under the section key.
		return config.get(this.section);
	}

	private static char[] prepare(String value)
	{
		char[] chars = value.toCharArray();
		if (chars.length < 2) {
			chars[0] ^= 0x2c;
		}
		return chars;
	}

	// Decodes an obfuscated string constant with a repeating five-value XOR key.
	private static String decode(char[] chars)
	{
		// Characters are XORed with keys cycling on index modulo 5; for example, index 6 gives 6 %
		// 5 = 1 and uses 35.
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 82;
					break;
				case 1:
					key = 35;
					break;
				case 2:
					key = 88;
					break;
				case 3:
					key = 99;
					break;
				default:
					key = 44;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}
}
