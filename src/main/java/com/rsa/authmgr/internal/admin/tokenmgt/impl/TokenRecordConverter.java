/*
 * Builds a TokenRecord from a persisted Token by copying its scalar fields, turning boolean flags
 * into 1 or 0, adding non-empty attribute values, and resolving the soft token device type family
 * and version. The two administration collaborators are injected through setters. The converter
 * only calls them when the token has attribute values, and needs them then, or the conversion
 * fails with a SystemException. A static text table is built once at class load by XOR-ing
 * character arrays against a five-key cycle. Its entries supply one attribute name and two
 * error-message prefixes.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.impl;

import com.rsa.authmgr.internal.admin.attributemgt.AttributeDefinitionAdministration;
import com.rsa.authmgr.internal.admin.attributemgt.dal.AttributeDefinition;
import com.rsa.authmgr.internal.admin.attributemgt.dal.TokenAttributeValue;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenTypesAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenDeviceType;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.SoftTokenProfile;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenAttribute;
import com.rsa.authmgr.internal.token.aes.TokenRecord;
import com.rsa.common.GUID;
import com.rsa.common.SystemException;

import java.util.Collection;
import java.util.Iterator;

/**
 * Converts a Token into a TokenRecord.
 */
public class TokenRecordConverter {
	 /**
	  * Used only to look up a soft token profile or soft token device type; null until
	  * setTokenTypesAdmin is called.
	  */
	 private TokenTypesAdministration tokenTypesAdmin;
	    /**
	     * Resolves each TokenAttributeValue's definition to the attribute name under which the
	     * value is stored.
	     */
	    private AttributeDefinitionAdministration attrDefAdmin;
	    public static int counter;
	    /**
	     * Entry 0 is the attribute name for the soft ID device type; entries 1 and 2 prefix the
	     * SystemException messages for failed device type and profile lookups.
	     */
	    private static final String[] textTable;

	    static {
	        // Each entry goes through toKeyedChars and then decodeText, once, when the class is
	        // initialized.
	        textTable = new String[]{
	                decodeText(toKeyedChars("")),
	                decodeText(toKeyedChars("")),
	                decodeText(toKeyedChars(""))
	        };
	    }

	public TokenRecordConverter() {
	}

	/**
	 * Copies fields in a fixed order, then adds the named attributes. If getTokenAttrsValues is
	 * null or empty it returns early, so the device type family and version are set only when
	 * attribute values exist.
	 */
	public TokenRecord convertToTokenRec(Token token) {
		 TokenRecord tokenRec = new TokenRecord();
	        tokenRec.setSN(token.getSerialNumber());                        /* serial number */
	        tokenRec.setDigits(token.getTokenCodeLength());                 /* tokencode digits */
	        tokenRec.setInterval(token.getTokenCodeInterval());             /* tokencode interval */
	        tokenRec.setDeath(token.getTerminateDate());                    /* token end date */
	        tokenRec.setBirth(token.getTokenStartDate());                   /* token start date */
	        tokenRec.setMode(token.getMode());
	        tokenRec.setSeedBytes(token.getSeed());                         /* seed */
	        tokenRec.setCopyProtection(token.isSoftidCopyProtected() ? 1
	                : 0);                                                         /* softid_copy_protect */
	        tokenRec.setAddPIN(token.isPinAdded() ? 1 : 0);                 /* add_pin */
	        // Only a pin type of exactly 1 maps to 1; any other value, such as 2 or 0, maps to 0.
	        tokenRec.setPinType(token.getPinType() == 1 ? 1 : 0);        /* pin_type */
	        tokenRec.setKeypad(token.isKeypad() ? 1 : 0);                   /* keypad */
	        tokenRec.setLocalPIN(token.isLocalPin() ? 1 : 0);               /* local_pin */
	        tokenRec.setFormFactor(token.getFormFactor());                  /* form_factor */
	        tokenRec.setAppDerivedSeeds(token.isAppDefinedSeed() ? 1 : 0);  /* app_derived_seeds */
	        tokenRec.setAlg(token.getAlgorithm());                          /* algorithm  */
	        tokenRec.setSmallWin(token.getSmallWindow());                   /* small_window */
	        tokenRec.setMediumWin(token.getMediumWindow());                 /* medium_window */
	        tokenRec.setLargeWin(token.getLargeWindow());                   /* large_window */
	        tokenRec.setPrecision(token.getClockPrecision());               /* precision */
	        tokenRec.setProtLevel(token.getSeedProtection());               /* protection_level */
	        tokenRec.setTimeDerivedSeeds(                                   /* time_derived_seeds */
	                token.isTimeDerivedSeed() ? 1 : 0);
	        // The device type is stored as an ordinary attribute, keyed by textTable[0], only when
	        // it is non-null.
	        if (token.getSoftidDeviceType() != null)
	            tokenRec.setTokenAttributes(textTable[0], token.getSoftidDeviceType());

	        // Each element is cast to TokenAttribute, so any other element type throws
	        // ClassCastException. Null and empty values are skipped.
	        Collection attributes = token.getAttribtues();
	        if ((attributes != null) && attributes.size() > 0) {
	            for (Iterator iter = attributes.iterator(); iter.hasNext(); ) {
	                TokenAttribute attr = (TokenAttribute) iter.next();
	                String value = attr.getValue();
	                // null or empty values are not set
	                if (value != null && !"".equals(value))
	                    tokenRec.setTokenAttributes(attr.getName(), value);
	            }
	        }
	        // The same variable is reused for the second collection, whose elements are
	        // TokenAttributeValue.
	        attributes = token.getTokenAttrsValues();
	        //if, in the end, there are no attributes, return.
	        if ((attributes == null) || ((attributes != null) && attributes
	                .size() <= 0))
	            return tokenRec;
	        // A profile id takes precedence; the device type id is consulted only when the profile
	        // id is null.
	        GUID stpid = token.getSoftTokenProfileId();
	        if (stpid != null)
	            try {
	                SoftTokenProfile profile = tokenTypesAdmin
	                        .lookupSoftTokenProfile(stpid);
	                tokenRec
	                        .setDeviceTypeFamily(profile.getSoftTokenDeviceType()
	                                .getFamilyKey());
	                tokenRec.setDeviceTypeVersion(profile
	                        .getSoftTokenDeviceType().getVersion());
	            } catch (Exception e) {
	                // Any failure is rethrown with only the cause's message appended to the
	                // prefix, not the exception itself. This includes a NullPointerException from
	                // an unset tokenTypesAdmin or a profile without a device type.
	                throw new SystemException(textTable[2] + e.getMessage());
	            }
	        else {
	            GUID stdid = token.getSoftTokenDeviceTypeId();
	            if (stdid != null)
	                try {
	                    SoftTokenDeviceType dev = tokenTypesAdmin
	                            .lookupSoftTokenDeviceType(stdid);
	                    tokenRec.setDeviceTypeFamily(dev.getFamilyKey());
	                    tokenRec.setDeviceTypeVersion(dev.getVersion());
	                } catch (Exception e) {
	                    throw new SystemException(textTable[1] + e.getMessage());
	                }
	        }
	        // A failed definition lookup or a null definition ends the whole conversion with a
	        // SystemException that carries the cause.
	        try {
	            for (Iterator iter = attributes.iterator(); iter.hasNext(); ) {
	                TokenAttributeValue value = (TokenAttributeValue) iter.next();
	                AttributeDefinition attrDef = attrDefAdmin.lookup(value.getAttrDefinition());
	                String valueStr = value.getValue();

	                // null or empty values are not set
	                if (valueStr != null && !valueStr.equals(""))
	                    tokenRec
	                            .setTokenAttributes(attrDef.getAttrName(), valueStr);
	            }
	        } catch (Exception e) {
	            throw new SystemException(e);
	        }

	        return tokenRec;
	}
	public void setTokenTypesAdmin(TokenTypesAdministration tokenTypesAdmin) {
		this.tokenTypesAdmin = tokenTypesAdmin;
	}

	public void setAttrDefAdmin(
			AttributeDefinitionAdministration attrDefAdmin) {
		this.attrDefAdmin = attrDefAdmin;
	}


    /**
     * Returns the string's characters; a one-character text also has its first char XOR-ed with 75
     * before the positional keys are applied.
     */
    private static char[] toKeyedChars(final String text) {
        char[] chars = text.toCharArray();
        if (chars.length < 2)
            chars[0] ^= 75;

        return chars;
    }

    /**
     * XORs each char in place, so the caller's array changes, with a key chosen by index mod 5:
     * 36, 95, 24, 51, 75. For example, index 7 uses key 24, and 'A' (65) at index 0 becomes 65^36
     * = 101, 'e'. Applying the same cycle twice restores the input.
     */
    private static String decodeText(char[] p_chars) {
        char[] chars = p_chars;
        int length = chars.length;
        for (int i = 0; i < length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 36;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 24;
                    break;
                case 3:
                    key = 51;
                    break;
                default:
                    key = 75;
                    break;
            }
            chars[i] ^= key;
        }

        // Interning returns the pooled instance for equal text.
        return new String(chars).intern();
    }


}
