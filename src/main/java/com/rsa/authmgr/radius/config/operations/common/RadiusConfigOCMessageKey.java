/*
 * Defines string constants used as message keys, each holding its own constant's name.
 */
package com.rsa.authmgr.radius.config.operations.common;

import com.rsa.common.MessageKey;

public class RadiusConfigOCMessageKey implements MessageKey
{
	public static final String INVALID_RADIUS_CONFIG_MASTERPWD="INVALID_RADIUS_CONFIG_MASTERPWD";
	public static final String FILE_NOT_FOUND="FILE_NOT_FOUND";
	public static final String INVALID_DIRECTORY="INVALID_DIRECTORY";
}
