/*
 * Builds, for one token type number, a list of its subtypes, each paired with converted attribute
 * metadata. performExecute hands the command to the nested Executive, which reads a static enable
 * flag from DefaultSoftTokenDeviceAdapter and looks up a TokenAttributeMetaDataAdministration
 * component by name. It asks that component for the subtype UIDs of tokenType and fills
 * tokenSubTypeInfo with one DTO per UID through TokenAttributeMetaDataConverter. The type defaults
 * to 4, reset restores that default, and copyResult shares the result array of another instance.
 */
package com.rsa.authmgr.admin.tokenmgt;

import com.rsa.authmgr.admin.tokenmgt.converter.TokenAttributeMetaDataConverter;
import com.rsa.authmgr.admin.tokenmgt.data.TokenSubtypeInfoDTO;
import com.rsa.authmgr.internal.admin.tokenmgt.TokenAttributeMetaDataAdministration;
import com.rsa.authmgr.internal.admin.tokenmgt.impl.DefaultSoftTokenDeviceAdapter;
import com.rsa.command.CommandException;
import com.rsa.command.TargetableCommand;
import com.rsa.command.exception.InvalidArgumentException;
import com.rsa.common.SystemException;
import com.rsa.ims.components.ComponentUtils;

import java.util.Iterator;
import java.util.Set;

/**
 *
 * Obsolete command class.
 */
@Deprecated
public class GetTokenSubtypeInfoCommand extends TargetableCommand {

    /**
     * Serial version id
     */
    static final long serialVersionUID = 6302980474409094845L;

    /**
     * Starts at 4 and returns to 4 on reset; -1 is the only value isReadyToCallExecute refuses.
     */
    private int tokenType = 4;
    private TokenSubtypeInfoDTO[] tokenSubTypeInfo;

    @Override
    protected byte getCmdCategory() {
        return 66;
    }

    @Override
    protected byte getTxOption() {
        return 0;
    }

    /**
     * Get the subtypes of the token type with the metadata of each subtype.
     */
    @Override
    protected void performExecute() throws CommandException, SystemException, InvalidArgumentException {
       Executive.execute(this);
   }

    private static final class Executive {
        private static final String beanName = xorDecode(toXorChars(""));
        
        public static void execute(GetTokenSubtypeInfoCommand gtsiCmd) throws CommandException, SystemException, InvalidArgumentException {
            // The static flag is copied into a local once, so a change to it later in this call
            // does not alter which path is taken.
            boolean enabled = DefaultSoftTokenDeviceAdapter.enabled;
            
            TokenAttributeMetaDataAdministration metaDataAdmin = 
                (TokenAttributeMetaDataAdministration) 
                    ComponentUtils.getBean( beanName );

            Set<String> subTypes = metaDataAdmin.lookupTokenTypeUIDs( gtsiCmd.tokenType );

            // When the flag is off, a null subtype set returns early and leaves any earlier
            // tokenSubTypeInfo untouched instead of clearing it.
            if (!enabled) {
                if ( subTypes == null )
                    return;
            }

            int j = subTypes.size();
            // With the flag off and, say, three subtypes, an array of length 3 is allocated and j
            // is reset to 0 to serve as the write index; an empty set returns with the old result
            // left in place.
            if (!enabled) {
                if (j > 0) {
                    gtsiCmd.tokenSubTypeInfo = new TokenSubtypeInfoDTO[subTypes.size()];
                    j = 0;
                } else {
                    return;
                }
            }

            Iterator i = subTypes.iterator();
            boolean uneval = false;
            if (enabled) {
            } else {
                uneval = true;
            }
            // The loop alternates on uneval: true means test hasNext and stop when it fails, false
            // means take one subtype, fill slot j, advance j and set uneval back to true. With
            // three subtypes and uneval starting true, this fills slots 0, 1 and 2 and exits on
            // the fourth hasNext check.
            while ( true ) {
                if (uneval) {
                    if (!i.hasNext())
                        break;
                    uneval = false;
                } else {
                    String subtypeInfo = (String) i.next();
                    TokenSubtypeInfoDTO tsiDTO = new TokenSubtypeInfoDTO();
                    tsiDTO.setTokenSubtype(subtypeInfo);
                    try {
                        tsiDTO.setMetaDataDTO(
                            TokenAttributeMetaDataConverter.convertBizDTO2CmdDTO(
                                metaDataAdmin.lookupMetaData(subtypeInfo)
                            )
                        );
                    } catch (com.rsa.common.InvalidArgumentException e) {
                        // A failure on any subtype aborts the call, and the array already assigned
                        // to the command keeps the earlier entries with null in the remaining
                        // slots.
                        throw new InvalidArgumentException(e);
                    }
                    gtsiCmd.tokenSubTypeInfo[j] = tsiDTO;
                    j = j + 1;
                    uneval = true;
                }
            }
        }

        // Decoding of the obfuscated bean name
        private static char[] toXorChars(String s) {
            // A one-character name has its char XORed with 0x5b here and again with mask 0x23 in
            // xorDecode; longer names pass through unchanged.
            char[] chars = s.toCharArray();
            if (chars.length < 2) {
                chars[0] = (char) (chars[0] ^ 0x5b);
            }
            return chars;
        }

       /**
        * con is the same array as chars, so the XOR with the five-step mask cycle (for example,
        * index 6 uses 6 % 5 = 1 and mask 0x72) rewrites the caller's array in place before the
        * result is interned.
        */
       private static String xorDecode(char[] chars) {
            char[] con = chars;
            for (int i = 0, len = con.length; i < len; i++) {
                int m;
                switch (i % 5) {
                    case 0: m = 0x23; break;
                    case 1: m = 0x72; break;
                    case 2: m = 0x2b; break;
                    case 3: m = 0x1c; break;
                    default: m = 0x5b; break;
                }
                con[i] = (char) (con[i] ^ m);
            }
            return new String(con).intern();
        }
    }

    /**
     * Check if enough parameters are set.
     * @return true if all required parameters are suppplied and the command is
     * ready to call execute.
     */
    @Override
    protected boolean isReadyToCallExecute() {
        // Any other value, including 0 or other negatives, counts as ready; the type is not
        // checked against any list of known types here.
        return tokenType != -1;
    }

    @Override
    protected void copyResult(TargetableCommand cmd) {
       // The array reference is shared rather than copied, so later writes to its slots show up in
       // both commands.
       this.tokenSubTypeInfo = ((GetTokenSubtypeInfoCommand)cmd).tokenSubTypeInfo;

    }

    @Override
    public void reset() {
       tokenSubTypeInfo = null;
       // Because reset restores 4 rather than -1, a command that has been reset is still ready to
       // execute.
       tokenType = 4;
    }


    public int getTokenType() {
        return this.tokenType;
    }
    public void setTokenType(int type) {
        this.tokenType = type;
    }

    /**
     * Set the subtype information with the metadata of each subtype.
     * @param metaData TokenSubtypeInfoDTO objects containing the subtypes
     * and their metaData
     */
    public void setTokenSubtypeInfo(TokenSubtypeInfoDTO[] metaData) {
        this.tokenSubTypeInfo = metaData;
    }

    /**
     * Get the subtype information with the metadata of each subtype.
     * @return an array of TokenSubtypeInfoDTO objects
     */
    public TokenSubtypeInfoDTO[] getTokenSubtypeInfo() {
        return this.tokenSubTypeInfo;
    }

}
