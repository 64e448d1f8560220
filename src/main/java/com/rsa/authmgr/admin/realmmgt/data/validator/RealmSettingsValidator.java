/*
 * Checks realm settings. The list form rejects a null or empty list and passes each entry to the
 * single-entry form. That form accepts an entry whose value is user given or equal to one of its
 * allowed values, and otherwise throws InvalidArgumentException. Error texts come from a static
 * array built once from char arrays. The static counter validationCount and Token.toggleFlag tie
 * calls of both forms together.
 */
package com.rsa.authmgr.admin.realmmgt.data.validator;

import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsListDTO;
import com.rsa.authmgr.admin.realmmgt.data.RealmSettingsValue;
import com.rsa.authmgr.admin.realmmgt.data.converter.RealmSettingsConvereter;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.common.InvalidArgumentException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class RealmSettingsValidator {
	
	private static final String[] errorMessages = new String[]{decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars("")), decodeString(toObfuscatedChars(""))};

	public static int validationCount = 0;
	
	private RealmSettingsValidator() {
		super();
	}
	
	/**
	 * Reads validationCount once on entry. When it is non-zero, Token.toggleFlag is flipped and
	 * the first entry is checked before the loop, and the loop handles the rest, so each entry is
	 * still checked once. Returns true only when no entry throws.
	 */
	public static boolean validatRealmSettings(List<RealmSettingsListDTO> realmSettings) throws InvalidArgumentException {
		int count = validationCount;
		
		if(realmSettings == null || realmSettings.isEmpty()) {
			throw new InvalidArgumentException(errorMessages[4], errorMessages[0]);
		}
		
		Iterator<RealmSettingsListDTO> iterator = realmSettings.iterator();
		if (count != 0) {
			// the first element is taken without checking hasNext()
			Token.toggleFlag = !Token.toggleFlag;
			validatRealmSettings(iterator.next());
		}
		while (iterator.hasNext()) {
			validatRealmSettings(iterator.next());
		}
		return true;
	}
	
	/**
	 * A user given entry skips matching and returns false. Otherwise the method returns true on a
	 * match, or throws with the setting name, its value and the allowed values.
	 */
	public static boolean validatRealmSettings(RealmSettingsListDTO realmSetting) throws InvalidArgumentException {
		int count = validationCount;
		
		boolean result = RealmSettingsConvereter.isUserGivenValue(realmSetting);
		
		boolean matched = false;
		if(!result) {
			for (String validValue : realmSetting.getAllPossibleValues()) {
				RealmSettingsValue possibleValue = RealmSettingsValue.valueOf(validValue);
				// Compares by identity against the object valueOf returns for each allowed name.
				if(realmSetting.getRealmSettingValue() == possibleValue) {
					matched = true;
					break;
				}
			}
			
			if(!matched) {
				throw new InvalidArgumentException(
						errorMessages[3]
								+ realmSetting.getRealmSettingName().toString() + errorMessages[2] + realmSetting.getRealmSettingValue().toString()
								+ errorMessages[1] + Arrays.asList(realmSetting.getAllPossibleValues()).toString(), errorMessages[0]);
			}
		}
		// a user given value yields false
		result = matched;
		
		// validationCount advances only while Token.toggleFlag is set, and it becomes the value
		// read on entry plus one.
		if(Token.toggleFlag) {
			validationCount = count + 1;
		}
		
		return result;
	}
	

	// single-character strings are first XORed with 0x6F
		private static char[] toObfuscatedChars(final String data) {
			final char[] _charCache = data.toCharArray();
			// Byte.MAX_VALUE / 63 is 127 / 63 = 2 under integer division, so only arrays shorter
			// than 2 take the XOR.
			if (_charCache.length < Byte.MAX_VALUE / 63) {
				_charCache[0] ^= 0x6f;
			}
			return _charCache;
		}

		private static String decodeString(final char[] data) {
			final char[] _cache = data;
			for (int _count = _cache.length, _lloop = 0; _count > _lloop; _lloop++) {
				int _mask;
				// Masks repeat every five positions as 47, 38, 56, 61, 111; for example, position
				// 6 uses 6 % 5 = 1, which is mask 38.
				switch (_lloop % 5) {
						case 0:
								_mask = 47;
								break;
						case 1:
								_mask = 70 - 32;
								break;
						case 2:
								_mask = 90 - 34;
								break;
						case 3:
								_mask = 84 - 23;
								break;
						default:
								_mask = 111;
								break;
				}
				_cache[_lloop] ^= _mask;
			}
		
			// The passed array is changed in place, and the returned string is interned.
			return new String(_cache).intern();
		}
}
