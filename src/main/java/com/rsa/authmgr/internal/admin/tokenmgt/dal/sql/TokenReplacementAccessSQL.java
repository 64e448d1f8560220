/*
 * Stores and queries TokenReplacement rows that pair a replacing token with its replacement token.
 * Linking builds a new pair and adds it, clearing the Hibernate session if the add reports a
 * duplicate. Unlinking removes pairs through the base unlink, matching one or both token GUIDs
 * bound with imsGuidType. Each getter searches on one side's id and returns the opposite side of
 * the first match, or throws DataNotFoundException. encodedStrings[0] and [3] serve as the
 * replacing-side and replacement-side property names.
 */
package com.rsa.authmgr.internal.admin.tokenmgt.dal.sql;

import com.rsa.authmgr.internal.admin.common.dal.sql.DataObjectAccessSql;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.Token;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenReplacement;
import com.rsa.authmgr.internal.admin.tokenmgt.dal.TokenReplacementAccess;
import com.rsa.common.DataNotFoundException;
import com.rsa.common.DuplicateDataException;
import com.rsa.common.InvalidArgumentException;
import com.rsa.common.search.Filter;

import java.util.Collection;

import org.hibernate.type.Type;

public final class TokenReplacementAccessSQL
        extends DataObjectAccessSql<TokenReplacement>
        implements TokenReplacementAccess
{

    
      /**
       * Entries 0 and 3 are property names, 1 and 4 are message prefixes, and 2 is the message key
       * shared by both not-found exceptions.
       */
      private static final String[] encodedStrings = {
                xorDecode(xorChars("")), 
                xorDecode(xorChars("")), 
                xorDecode(xorChars("")), 
                xorDecode(xorChars("")), 
                xorDecode(xorChars("")) 
                };
                  
    public TokenReplacementAccessSQL()
    {
        super(TokenReplacement.class);
    }    


    @Override
    public void linkReplacementToken(Token replacingToken, Token replacementToken)
            throws InvalidArgumentException, DuplicateDataException
    {
        // No check for an existing pair is made here, so duplicate detection is left to add, which
        // throws DuplicateDataException.
        TokenReplacement entity = new TokenReplacement();
        entity.setReplacingToken(replacingToken);
        entity.setReplacementToken(replacementToken);
        
        try
        { 
            add(entity);
        }
        catch (DuplicateDataException e)
        {
            // The session is cleared so the rejected link entity is no longer held there when the
            // exception reaches the caller.
            getHibernateTemplate().clear();
            throw e;
        }
    }
    
    
    @Override
    public void unlinkReplacementToken(Token replacingToken, Token replacementToken)
    {
        // Passing both property/value pairs restricts removal to this specific pairing, while the
        // next two methods each match on one side only.
        unlink(new String[] {encodedStrings[0], encodedStrings[3]}, new Object[] {replacingToken.getId(), replacementToken.getId()}, new Type[] {imsGuidType, imsGuidType});
    } 
    
    
    @Override
    public void unlinkByReplacingToken(Token replacingToken)
    {
        unlink(new String[] {encodedStrings[0]}, new Object[] {replacingToken.getId()}, new Type[] {imsGuidType});
    }

    
    @Override
    public void unlinkByReplacementToken(Token replacementToken)
    {
        unlink(new String[] {encodedStrings[3]}, new Object[] {replacementToken.getId()}, new Type[] {imsGuidType});
    }


    @Override
    public Token getReplacementToken(Token replacingToken)
            throws DataNotFoundException
    {
         // The filter compares the replacing side against the GUID's string id, unlike unlink,
         // which binds the GUID object with imsGuidType.
         Collection<TokenReplacement> replacements = search(Filter.equal(encodedStrings[0], replacingToken.getId().getId()),0);
        TokenReplacement tokenReplacement = null;
        
        if (replacements.size() == 0)
        {
            // The message names the token by serial number instead of by GUID.
            throw new DataNotFoundException(encodedStrings[1] + replacingToken.getSerialNumber(), encodedStrings[2]);
        }
        
        // The loop takes the first element and stops, so any further matches are ignored.
        for (TokenReplacement replacement : replacements) 
        {
            tokenReplacement = replacement;
            break;
        }
        
        return tokenReplacement.getReplacementToken();
    }

    
    @Override
    public Token getReplacingToken(Token replacementToken)
            throws DataNotFoundException
    {
        // This mirrors getReplacementToken with the sides swapped: it filters on encodedStrings[3]
        // and returns the replacing token of the first match.
        Collection<TokenReplacement> replacements = search(Filter.equal(encodedStrings[3], replacementToken.getId().getId()),0);
        TokenReplacement tokenReplacement = null;
        
        if (replacements.size() == 0)
        {
            throw new DataNotFoundException(encodedStrings[4] + replacementToken.getSerialNumber(), encodedStrings[2]);
        }
        
        for (TokenReplacement replacement : replacements) 
        {
            tokenReplacement = replacement;
            break;
        }
        
        return tokenReplacement.getReplacingToken();
    }
    
    /* XOR decoding of the string constants */
    private static char[] xorChars(String orgIn)
    {
        char[] inc = orgIn.toCharArray();
        // Only input shorter than two characters has its first character XORed with 'j'.
        if(inc.length < 2) inc[0] ^= 'j';
        return inc;
    }
    private static String xorDecode(char[] inc)
    {
        char[] outc = inc;
        for(int i = 0, len = outc.length; len > i; i++){
            
            // For example, index 6 gives 6 % 5 = 1, so that character is XORed with 95; indices 0
            // and 3 both use 83.
            switch(i % 5){
                case 0: outc[i] = (char)(outc[i]^83); break;
                case 1: outc[i] = (char)(outc[i]^95); break;
                case 2: outc[i] = (char)(outc[i]^63); break;
                case 3: outc[i] = (char)(outc[i]^83); break;
                default: outc[i] = (char)(outc[i]^106); break;
            }
        }
        return new String(outc).intern();
    }
}
