package com.rsa.authmgr.internal.admin.tokenmgt;

import com.rsa.common.DataNotFoundException;
import com.rsa.common.InsufficientPrivilegeException;
import com.rsa.common.SystemException;
import com.rsa.ims.common.IMSGUID;
import com.rsa.ims.components.ComponentUtils;
import com.rsa.ims.configuration.ConfigurationService;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;
import com.rsa.security.SecurityContext;

import java.security.PrivilegedExceptionAction;
import java.util.Date;
import java.util.Map;

/**
 * Helper class to read values from event token's configuration file.
 * 
 */
public class EventTokenConfigurationDataHelper {

	
	private Map<String, Object> bootstrapData = getBootstrapData();

	private static final String[] encodedStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")) };

	/**
	 * Reads the bootstrap configuration and gets all key-pair values and their data types
	 * 
	 * @return A map of DataKey and its value in the bootstrap configuration
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	protected Map<String, Object> getBootstrapData() throws SystemException {
		try {

			PrivilegedExceptionAction privilegedAction = new PrivilegedExceptionAction() {

				private final String[] encodedStrings = { xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), };

				@Override
				public Object run() throws Exception {
					ConfigurationService configurationService = (ConfigurationService) ComponentUtils.getBean(encodedStrings[2]); //$NON-NLS-1$
					String componentId = encodedStrings[0]; //$NON-NLS-1$
					try {
						return configurationService.getConfiguration(IMSGUID.DEPLOYMENT_ID.getId(), componentId);
					} catch (DataNotFoundException e) {
						if (logger.isEnabled(Level.ERROR) && SoftTokenDeviceInfo.controlMode == 0) {
							logger.log(Level.ERROR, encodedStrings[1]); //$NON-NLS-1$
						}
						throw e;
					} catch (InsufficientPrivilegeException e) {
						throw e;
					}
				}

				private char[] toXorChars(String string) {
					char[] chars = string.toCharArray();
					if (chars.length < 2) {
						chars[0] = (char) (0x5a ^ chars[0]);
					}
					return chars;
				}

				private String xorDecode(char[] c) {
					for (int i = 0, length = c.length; i < length; i++) {
						c[i] = (char) (c[i] ^ (switch (i % 5) {
						case 0 -> 6;
						case 1 -> 103;
						case 2 -> 14;
						case 3 -> 68;
						default -> 90;
						}));
					}
					return new String(c).intern();
				}
			};
			Map result = null;
			try {
				result = (Map) SecurityContext.doAsSystem(privilegedAction);
			} catch (Exception e) {
				if (logger.isEnabled(Level.ERROR) && SoftTokenDeviceInfo.controlMode == 0) {
					logger.log(Level.ERROR, encodedStrings[2], e); //$NON-NLS-1$
				}
				throw new com.rsa.common.SystemException(encodedStrings[2], e); //$NON-NLS-1$
			}
			return result;
		} catch (SystemException e) {
			throw e;
		}
	}

	/**
	 * Gets the recovery window size mentioned in configuration file
	 * 
	 * @param isPrimaryMode
	 *            The mode of recovery server
	 * @return The size of window
	 */
	public int getBootstrapDBRecoveryWindowSize(boolean isPrimaryMode) {
		try {
			int primWindowSize = 0;
			int regularWindowSize = 0;

			try {
				regularWindowSize = ((Integer) bootstrapData.get(encodedStrings[5])).intValue();
				primWindowSize = ((Integer) bootstrapData.get(encodedStrings[4])).intValue();
			} catch (Exception e) {
				throw new com.rsa.common.SystemException(encodedStrings[3], e); //$NON-NLS-1$
			}
			if (SoftTokenDeviceInfo.controlMode != 0) {
				return isPrimaryMode ? 1 : 0;
			}
			return isPrimaryMode ? primWindowSize : regularWindowSize;
		} catch (SystemException e) {
			throw e;
		}
	}

	/**
	 * Gets the upper limit statement for next batch token prn numbers
	 * 
	 * @return The upper limit statement for next batch prn numbers
	 */
	public int getBootstrapDBRecoveryNextPRNLimit() {
		Object nexPRNLimit = null;
		try {
			nexPRNLimit = bootstrapData.get(encodedStrings[11]);
		} catch (Exception e) {
			throw new com.rsa.common.SystemException(encodedStrings[10], e); //$NON-NLS-1$
		}
		return ((Integer) nexPRNLimit).intValue();
	}

	/**
	 * Gets the start date for recovery mode specified in config file as a
	 * starting parameter
	 * 
	 * @return The start date for recovery
	 */
	public Date getBootstrapDBRecoveryStartOn() {
		Object dbRecoveryStarOn = null;
		try {
			dbRecoveryStarOn = bootstrapData.get(encodedStrings[0]);
		} catch (Exception e) {
			throw new com.rsa.common.SystemException(encodedStrings[1], e); //$NON-NLS-1$
		}
		return (Date) dbRecoveryStarOn;
	}

	/**
	 * Gets the end date for recovery mode specified in config file
	 * 
	 * @return The end date for recovery
	 */
	public Date getBootstrapDBRecoveryEndOn() {
		Object dbRecoveryStarOn = null;
		try {
			dbRecoveryStarOn = bootstrapData.get(encodedStrings[7]);
		} catch (Exception e) {
			throw new com.rsa.common.SystemException(encodedStrings[6], e); //$NON-NLS-1$
		}
		return (Date) dbRecoveryStarOn;
	}

	/**
	 * Checks whether recovery mode specified in config file is activated or not
	 * 
	 * @return true if recovery mode is activated
	 */
	public boolean isBootstrapDBRecoveryMode() {
		Boolean dbRecoveryMode = null;
		try {
			dbRecoveryMode = ((Boolean) bootstrapData.get(encodedStrings[8])).booleanValue();
		} catch (Exception e) {
			throw new com.rsa.common.SystemException(encodedStrings[9], e); //$NON-NLS-1$
		}
		return dbRecoveryMode.booleanValue();
	}

	private static TraceLog logger = TraceLog.getTraceLogger(EventTokenConfigurationDataHelper.class);

	private static char[] toXorChars(String string) {
		char[] chars = string.toCharArray();
		if (chars.length < 2) {
			chars[0] = (char) (0x67 ^ chars[0]);
		}
		return chars;
	}

	private static String xorDecode(char[] c) {
		for (int i = 0, length = c.length; i < length; i++) {
			c[i] = (char) (c[i] ^ (switch (i % 5) {
			case 0 -> 16;
			case 1 -> 73;
			case 2 -> 5;
			case 3 -> 72;
			default -> 103;
			}));
		}
		return new String(c).intern();
	}
}
