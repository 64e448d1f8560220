package com.rsa.ims.ldap;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * An immutable representation of a Distinguished Name
 */
public class DN 
{
    /**
     * Shared by every DN created afterward through the one-argument constructor; changing it does
     * not affect DNs that already exist.
     */
    private static EscapeChars defaultEscapeChars = EscapeChars.ControlAndSpecialChars;

    private EscapeChars escapeChars;
    /**
     * Index 0 holds the leftmost, most specific RDN, and the last index holds the root-most one.
     * getParent, contains and getChild all rely on this order.
     */
    private RDNList rDNs;
    /**
     * Cached at construction. The RDN list is never replaced after that, so the cached value stays
     * valid. Changing escapeChars does not alter it.
     */
    private int hashCode;

    /**
     * Creates a new immutable DN object. The DN string must be valid or
     * IllegalArgumentException will be thrown.  The default escapeChars will
     * be set to {@link DN#getDefaultEscapeChars()}
     *
     * @param dnString the string representation of the DN
     */
    public DN(String dnString) 
    {
        this(dnString, defaultEscapeChars);
    }

    /**
     * Creates a new immutable DN object. The DN string must be valid or
     * IllegalArgumentException will be thrown.
     *
     * @param dnString the string representation of the DN
     * @param escapeChars the option which dictates which chars in the string
     * need to be escaped.
     */
    public DN(String dnString, EscapeChars escapeChars) 
    {
        if(dnString == null || escapeChars == null)
        {
            throw new IllegalArgumentException("Passing null arguments is not allowed");
        }

        this.escapeChars = escapeChars;
        // Parsing must finish before the hash is generated, because generateHashCode walks rDNs.
        parseDN(dnString);
        generateHashCode();
    }

    /**
     * Private constructor that creates a new DN object from the passed in
     * RDNList without parsing it.
     *
     * @param rdnList the RDNList to set as the rdnList of the DN.
     * @param escapeChars the option which dictates which chars in the string
     * need to be escaped.
     */
    private DN(RDNList rdnList, EscapeChars escapeChars) 
    {
        // The list is used as given and is neither parsed nor copied. Callers pass a freshly built
        // array wrapped in a new RDNList.
        this.escapeChars = escapeChars;
        this.rDNs = rdnList;
        generateHashCode();
    }

    /**
     * Returns which characters are escaped in this DN object
     *
     * @return the escapeChars
     */
    public EscapeChars getCharsToEscape() 
    {
        return escapeChars;
    }

    /**
     * Sets which characters must be escaped in this DN object
     *
     * @param charsToEscape the escapeChars to set
     */
    public void setCharsToEscape(EscapeChars charsToEscape) 
    {
        // This only affects toString() output. Equality and the hash code ignore escapeChars, so
        // changing it on a DN stored in a hash set is harmless.
        this.escapeChars = charsToEscape;
    }

    /**
     * Returns the rdnList contained in this DN. The DN class maintains an
     * ordered list of RDN objects.  This method provides access to each
     * RDN.
     *
     * @return the rdnList
     */
    public RDNList getRDNs() 
    {
        return rDNs;
    }

    /**
     * Returns a new DN that represents this DN's parent
     *
     * @return a DN that refers to this DN's parent
     */
    public DN getParent() 
    {
        // Drops index 0, the leftmost RDN. Example: "cn=a,ou=b,o=c" gives "ou=b,o=c". A single-RDN
        // DN yields an empty DN, and an empty DN throws.
        if(rDNs.size() >= 1)
        {
            RDN[] parentRDNs = new RDN[rDNs.size() - 1];
            for(int i = 0; i < parentRDNs.length; i++)
            {
                parentRDNs[i] = rDNs.get(i + 1);
            }
    
            return new DN(new RDNList(parentRDNs), this.escapeChars);
        }
        else
        {
            throw new UnsupportedOperationException("Invalid Operation: Can't get the parent of an empty DN");
        }
    }

    /**
     * Compares two DN objects to determine if they refer to the same DN by
     * comparing their RDNs one by one.  Order of RDN attributes is honored.
     *
     * @return true if the two DN objects refer to the same DN
     */
    @Override
    public boolean equals(Object obj) 
    {
        // The hashes are compared first to exit cheaply. This is sound only because equal DNs XOR
        // equal RDN hashes and so always produce equal codes.
        if(obj == null || hashCode != obj.hashCode())
        {
            return false;
        }
        if(!(obj instanceof DN))
        {
            return false;
        }

        DN dnObj = (DN) obj;
        // The sizes must match before the lockstep walk below. Otherwise next() could run past the
        // other list, or a prefix would compare equal.
        if(dnObj.rDNs.size() != rDNs.size())
        {
            return false;
        }

        Iterator<RDN> dnObjRdn = dnObj.rDNs.iterator();
        for(RDN rdn : rDNs)
        {
            if(!rdn.equals(dnObjRdn.next()))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the hashcode for the DN.  The hashcode is computed by XORing
     * the hashcode of each RDN in the DN together with a fixed seed value.
     *
     * @return int containing the generated hashcode
     */
    @Override
    public int hashCode() 
    {
        return hashCode;
    }

    /**
     * Generates the hashcode for the DN in order to avoid the O(n) operation
     * each time the hashcode is needed.
     */
    private void generateHashCode()
    {
        // XOR ignores order, so "cn=a,o=b" and "o=b,cn=a" share a hash. equals() still tells them
        // apart by comparing position by position.
        hashCode = 0x28f527b4;
        for(RDN rdn : rDNs)
        {
            hashCode ^= rdn.hashCode();
        }
    }

    /**
     * Returns a string representation of the DN. The escapeChars
     * chooser is used to determine which characters in this DN Object
     * string must be escaped.  To use other escape settings, use
     * {@link DN#toString(EscapeChars)}.
     *
     * @return String containing this Distinguished Name object's value.
     */
    @Override
    public String toString() 
    {
        return toString(escapeChars);
    }

    /**
     * Prints the string out with the passed in escape settings
     * @param charsToEscape the EscapeChars to use when escaping the chars
     * @return the string with the appropriate escaping set
     */
    public String toString(EscapeChars charsToEscape) 
    {
        if(charsToEscape == null)
        {
            throw new IllegalArgumentException("Passing null argument is not allowed");
        }

        StringBuilder returnValue = new StringBuilder();
        for(RDN rdn : rDNs)
        {
            // Each RDN is escaped on its own and joined with ','. A ';' separator in the input is
            // therefore written back as ','.
            returnValue.append(rdn.toString(charsToEscape)).append(",");
        }

        // This trims the trailing comma. An empty DN has nothing appended and yields "".
        if(returnValue.length() > 0)
        {
            returnValue.setLength(returnValue.length() - 1);
        }

        return returnValue.toString();
    }

    /**
     * Parses a DN string into a dn List
     *
     * @param dnString the DN string to parse
     */
    private void parseDN(String dnString) 
    {
        // The empty string means the root DN with zero RDNs. Any non-empty input produces at least
        // one RDN.
        if(dnString.length() == 0)
        {
            //empty DN string
            this.rDNs = new RDNList(new RDN[0]);
            return;
        }

        ArrayList<String> rawRDNs = new ArrayList<String>();

        // This is a two-state scanner. A separator splits RDNs only outside quotes, and a
        // backslash always consumes the next char, so an escaped ',' or '"' never splits or
        // toggles quoting.
        ParserState state = ParserState.LookingForSeparator;

        StringBuilder rawRDN = new StringBuilder();
        char c;
        for(int position = 0; position < dnString.length(); position++)
        {
            c = dnString.charAt(position);
            if(state == ParserState.LookingForSeparator)
            {
                if(c == ',' || c == ';')
                {
                    // add the next RDN to the list and move on
                    rawRDNs.add(rawRDN.toString());
                    rawRDN.setLength(0);
                }
                else
                {
                    rawRDN.append(c);
                    if(c == '\\')
                    {
                        //next char is an escaped char, move past it
                        try
                        {
                            // The escaped char is copied verbatim, keeping the backslash, so RDN
                            // does the unescaping. A trailing lone '\' runs past the end and is
                            // reported as invalid.
                            rawRDN.append(dnString.charAt(++position));
                        }
                        catch(IndexOutOfBoundsException e)
                        {
                            throw new IllegalArgumentException("Invalid DN: DNs aren't allowed to " +
                                    "end with an escape character: " + dnString);
                        }
                    }
                    else if(c == '"')
                    {
                        state = ParserState.InQuotedString;
                    }
                }
            }
            else if(state == ParserState.InQuotedString)
            {
                rawRDN.append(c);
                if(c == '\\')
                {
                    //next char is an escaped char, move past it
                    try
                    {   
                        rawRDN.append(dnString.charAt(++position));
                    }
                    catch(IndexOutOfBoundsException e)
                    {
                        throw new IllegalArgumentException("Invalid DN: DNs aren't allowed to " +
                                "end with an escape character: " + dnString);
                    }
                }
                else if(c == '"')
                {
                    state = ParserState.LookingForSeparator;
                }
            }
        }
        // The final segment has no separator after it, so it is added here. This must happen after
        // the loop, before the quote check below.
        rawRDNs.add(rawRDN.toString());
        if(state == ParserState.InQuotedString)
        {
            throw new IllegalArgumentException("Invalid DN: Unterminated quoted String: " + dnString);
        }

        //now that we have the full list of RDNs, embody them
        RDN[] results = new RDN[rawRDNs.size()];
        for(int i = 0; i < results.length; i++)
        {
            results[i] = new RDN(rawRDNs.get(i));
        }

        this.rDNs = new RDNList(results);
    }

    /**
     * Determines whether the current DN is a parent of the given child DN.
     *
     * @param childDN the DN to check against
     * @return true if childDN is a child of this DN, false otherwise
     */
    public boolean contains(DN childDN)
    {
        // Only a strictly deeper DN counts, so a DN does not contain itself, and null gives false.
        if(childDN != null && childDN.rDNs.size() > this.rDNs.size())
        {
            //the number of elements differ.  If the child is valid then it
            //must contain all the elements in this DN
            //by aligning from the end up, we can perform an element by element
            //comparison
            int offset = childDN.rDNs.size() - this.rDNs.size();

            for(int i = 0; i < this.rDNs.size(); i++)
            {
                if(!childDN.rDNs.get(i + offset).equals(this.rDNs.get(i)))
                {
                    return false;
                }
            }

            return true;
        }

        return false;
    }

    /**
     * Parses the given string as a DN and returns a new DN made of its RDNs
     * followed by the RDNs of this DN.  If the given string contains no RDNs,
     * this DN is returned.  All child paths will have the escapeChars value
     * of this DN.
     *
     * @param childRDN the string to prepend to this DN
     * @return the new DN formed by appending this DN to childDN
     */
    public DN getChild(String childRDN)
    {
        // The child string is parsed with the global default escapeChars, but the result takes
        // this DN's escapeChars. Invalid input throws IllegalArgumentException.
        DN childDN = new DN(childRDN);

        if(childDN.rDNs.size() > 0)
        {
            // The child RDNs come first because index 0 is the most specific. Example: "cn=x" on
            // "o=c" gives "cn=x,o=c".
            RDN[] fullPath = new RDN[this.rDNs.size() + childDN.rDNs.size()];

            //first copy over the child's DN
            for(int i = 0; i < childDN.rDNs.size(); i++)
            {
                fullPath[i] = childDN.rDNs.get(i);
            }

            //next copy the parent DN
            for(int j = 0; j < this.rDNs.size(); j++)
            {
                fullPath[j + childDN.rDNs.size()] = this.rDNs.get(j);
            }

            return new DN(new RDNList(fullPath), this.escapeChars);
        }
        else
        {
            // An empty child string returns this same instance rather than a copy.
            return this;
        }
    }

    /**
     * Returns the default EscapeChars for all DNs
     *
     * @return the defaultEscapeChars
     */
    public static EscapeChars getDefaultEscapeChars() 
    {
        return defaultEscapeChars;
    }

    /**
     * Set the default EscapeChars for all newly created DNs
     *
     * @param defaultEscapeChars the defaultEscapeChars to set
     */
    public static void setDefaultEscapeChars(EscapeChars defaultEscapeChars) 
    {
        if(defaultEscapeChars == null)
        {
            throw new IllegalArgumentException("Passing null argument is not allowed");
        }

        DN.defaultEscapeChars = defaultEscapeChars;
    }

    /**
     * An enum set that defines the different states of the parser
     */
    private enum ParserState {InQuotedString, LookingForSeparator};

}
