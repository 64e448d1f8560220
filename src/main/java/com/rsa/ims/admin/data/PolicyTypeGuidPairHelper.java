package com.rsa.ims.admin.data;

import com.rsa.common.GUID;

/**
 * Helper class that provides convenience methods for converting our in-app data transfer objects (DTO), which implement
 * Serializable and have getters and setters, to and from the classes of the SOAP model that are used to transfer
 * data with our web tier.
 * 
 */
public final class PolicyTypeGuidPairHelper {

    /** Hide construction of this class, it has static helper methods only */
    private PolicyTypeGuidPairHelper() {
        // nothing to do;
    }

    /**
     * Converts a set of {@link com.rsa.admin.data.PolicyTypeGuidPair} (the SOAP format) into {@link PolicyTypeGuidPair}
     * format expected by the application.
     * 
     * @param onSet The {@link com.rsa.admin.data.PolicyTypeGuidPair} set to convert.
     * 
     * @return An array of {@link PolicyTypeGuidPair}s representing the same information.
     * 
     * @throws GUID.UnknownGUIDTypeException if any {@link GUID} typedGuids are unparseable.
     */
    public static PolicyTypeGuidPair[] convert(
            final com.rsa.admin.data.PolicyTypeGuidPair[] onSet)
            throws GUID.UnknownGUIDTypeException {

        // A null input gives null back, not an empty array.
        if (onSet == null) {
            return null;
        }

        // The output keeps the input's length and order.
        final PolicyTypeGuidPair[] returnVal = new PolicyTypeGuidPair[onSet.length];
        for (int i = 0; i < onSet.length; i++) {
            // Every slot gets a new object, so the result never shares elements with the input. A
            // null element in onSet throws NullPointerException on the next line.
            returnVal[i] = new PolicyTypeGuidPair();

            returnVal[i].setPolicyType(onSet[i].getPolicyType());

            // A null guid stays null, so "no policy" survives the round trip. A non-null value
            // goes through GUID.parse, which can throw UnknownGUIDTypeException.
            String guid = onSet[i].getGuid();
            if (guid != null) {
                // If parsing fails partway, the exception leaves the method and the partly filled
                // array is discarded.
                returnVal[i].setGuid(GUID.parse(guid));
            }
        }

        return returnVal;
    }

    /**
     * Converts a set of {@link PolicyTypeGuidPair}s (our format) into the {@link com.rsa.admin.data.PolicyTypeGuidPair}
     * format of the SOAP layer.
     * 
     * @param ogSet The {@link PolicyTypeGuidPair} set to convert.
     * 
     * @return An array of {@link com.rsa.admin.data.PolicyTypeGuidPair}s
     */
    public static com.rsa.admin.data.PolicyTypeGuidPair[] convert(
            final PolicyTypeGuidPair[] ogSet) {

        // A null input gives null back, not an empty array.
        if (ogSet == null) {
            return null;
        }

        // Same length and order as ogSet, as in the other convert.
        final com.rsa.admin.data.PolicyTypeGuidPair[] returnVal =
            new com.rsa.admin.data.PolicyTypeGuidPair[ogSet.length];
        for (int i = 0; i < ogSet.length; i++) {
            // A null element in ogSet throws NullPointerException when its policy type is read.
            returnVal[i] = new com.rsa.admin.data.PolicyTypeGuidPair();

            returnVal[i].setPolicyType(ogSet[i].getPolicyType());

            // A null GUID leaves the SOAP guid unset, which the null check in the other convert
            // turns back into null.
            GUID guid = ogSet[i].getGuid();
            if (guid != null) {
                // Writes the typed form, which GUID.parse reads back in the other convert.
                returnVal[i].setGuid(guid.getTypedGuid());
            }
        }

        return returnVal;
    }

    /**
     * Provides a utility method that you can use to check for differences in two sets of policy/guid pairs.
     * 
     * @param origSet The original set of policy type/library component pairs prior to update.
     * @param newSet The new set of policy type/library component pairs requested by the update.
     * 
     * @return <code>true</code> if differences exist, <code>false</code> otherwise.
     */
    public static boolean checkPolicyDelta(
            final PolicyTypeGuidPair[] origSet,
            final PolicyTypeGuidPair[] newSet) {

        // the same array (or both null) means no difference
        if (newSet == origSet) {
            // Only identity is tested here; two distinct arrays holding the same pairs go on to
            // the checks below.
            return false;
        }

        // only one of them null is a difference
        if (newSet == null || origSet == null) {
            return true;
        }

        // quick check for array size
        if (newSet.length != origSet.length) {
            // Arrays of different lengths always count as changed.
            return true;
        }

        // assert that we are looking at the same number, now what about contents?
        for (PolicyTypeGuidPair origPol : origSet) {
            // Pairs are matched by policy type, not by position, so reordering alone is not a
            // change.
            boolean isFound = false;

            // This is a nested scan, so two sets of n pairs take up to n*n type comparisons, for
            // example 9 for 3 pairs. A null policy type in origSet throws NullPointerException.
            for (PolicyTypeGuidPair newPol : newSet) {
                // skip to next iteration of for loop if not a match
                if (!origPol.getPolicyType().equals(newPol.getPolicyType())) {
                    continue;
                }

                // if we get to here, we found a match, which means it's possible not different if the
                // .equals() method also returns true. Otherwise, it's different and true is returned.
                isFound = true;
                // Only the first newSet entry with the same type is compared. With duplicate
                // types, later entries are never checked.
                if (checkPolicyDelta(origPol.getGuid(), newPol.getGuid())) {
                    return true;
                }

                // this break statement *only* saves us some cycles through the rest of the inner loop
                // since we've already found a match that was identical, and set to newPol
                break;
            }

            // inner loop did not find a match, which implies it's different, returning true
            if (!isFound) {
                // A type missing from newSet counts as a change. Types only in newSet are not
                // searched for, but with equal lengths and unique types every one of them has a
                // match.
                return true;
            }
        }

        // if we get to here, there is no difference in this set of policy/guid pairs
        return false;
    }

    /**
     * This will check two policy library GUIDs to see if they're different. It's {@code private} because it's a
     * helper method only.
     * 
     * @param origGuid The original policy library GUID that's assigned to this policy.
     * @param newGuid The new policy library GUID that a set operation is attempting to change.
     * 
     * @return <code>true</code> if differences exist, <code>false</code> otherwise.
     */
    private static boolean checkPolicyDelta(
            final GUID origGuid,
            final GUID newGuid) {

        // null versus null counts as unchanged. null versus a value, in either direction, counts
        // as changed.
        if (origGuid == null) {
            // if new guid is null, then it did not change (it's null both times).
            // If the new one is not null, that is different
            if (newGuid != null) {
                return true;
            }
            // quick else is to do nothing, return false
        } else {
            // return the opposite result (true means "not equal")
            return !origGuid.equals(newGuid);
        }

        // Reached only when both GUIDs are null.
        return false;
    }

}
