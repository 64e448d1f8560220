package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

/**
 * Implements static, common conversion and error checking on PolicyTypeGuidPairs.
 */
public final class PolicyTypeGuidPairHelper
{
    /**
     * Converts raw pairs into typed pairs, parsing each GUID string. A null array gives null and
     * an empty array gives an empty array. A null GUID string leaves the GUID unset instead of
     * failing, but a string that does not parse throws UnknownGUIDTypeException and stops the
     * whole conversion.
     */
    public static PolicyTypeGuidPair[] convert( com.rsa.admin.data.PolicyTypeGuidPair[] rawArray )
            throws GUID.UnknownGUIDTypeException
    {
        if (null == rawArray)
            return null;

        PolicyTypeGuidPair[] result = new PolicyTypeGuidPair[rawArray.length];
        for (int i = 0 ; i < rawArray.length ; i++)
        {
            result[i] = new PolicyTypeGuidPair();
            result[i].setPolicyType(rawArray[i].getPolicyType());
            String guid = rawArray[i].getGuid();
            if (null != guid)
                result[i].setGuid(GUID.parse(guid));
        }
        return result;
    }

    /**
     * Converts the given PolicyTypeGuidPair into raw form for
     * transmittal.
     */
    public static com.rsa.admin.data.PolicyTypeGuidPair[] convert( PolicyTypeGuidPair[] pairArray )
    {
        // A null array gives null. Each null GUID is left unset rather than being turned into a
        // typed string.
        if (null == pairArray)
            return null;

        com.rsa.admin.data.PolicyTypeGuidPair[] result = new com.rsa.admin.data.PolicyTypeGuidPair[pairArray.length];
        for (int i = 0 ; i < pairArray.length ; i++)
        {
            result[i] = new com.rsa.admin.data.PolicyTypeGuidPair();
            result[i].setPolicyType(pairArray[i].getPolicyType());
            GUID guid = pairArray[i].getGuid();
            if (null != guid)                            
                result[i].setGuid(guid.getTypedGuid());
        }
        return result;
    }



   /**
    * Simple null-check and compare of two policy sets, telling whether
    * they differ.
    */
    public static boolean checkPolicyDelta( PolicyTypeGuidPair[] pairs, PolicyTypeGuidPair[] otherPairs)
    {
        // If they point to the same references, there is definately no delta.
        if (otherPairs == pairs)
            return false;
        else if ((null == pairs) || (null == otherPairs))
            return true;

        // If they are not the same length, there is a change,
        else if (otherPairs.length != pairs.length)
            return true;
        else
        {
            // compare every entry.
            for (int i = 0 ; i < pairs.length ; i++)
            {
                // Matching is by policy type, not by position, so the same pairs in a different
                // order count as no delta. Only the first entry of a given type in otherPairs is
                // compared.
                boolean found = false;
                for (int j = 0 ; j < otherPairs.length ; j++)
                {
                    if (pairs[i].getPolicyType().equals(otherPairs[j].getPolicyType()))
                    {
                        found = true;
                        if (checkPolicyDelta(pairs[i].getGuid(), otherPairs[j].getGuid()))
                            return true;
                        else
                            break;
                    }
                }
                // If it was not found, then it is a mis-match.
                if (!found)
                    return true;
            }
        }
        // if we got here, they must be equal or the empty set.
        return false;
    }

    /**
     * Two null GUIDs count as equal. One null and one non-null counts as a change, and otherwise
     * GUID.equals decides.
     */
    private static boolean checkPolicyDelta( GUID guid, GUID guid2 )
    {
        if (guid2 == guid) // Equal references.
            return false;
        else if ((null != guid) && (null != guid2))
            return !(guid.equals(guid2));
        else
            return true;
    }

    /**
     * Static helper only, never instantiated.
     */
    private PolicyTypeGuidPairHelper() { }
}
