package com.vmware.vim.binding.sso.admin;

import com.vmware.vim.binding.impl.vmodl.DynamicDataImpl;
import com.vmware.vim.binding.sso.version.version1;
import com.vmware.vim.binding.vmodl.data;
import com.vmware.vim.binding.vmodl.optional;
import com.vmware.vim.binding.vmodl.propertyOrder;
import com.vmware.vim.binding.vmodl.versionClass;
import com.vmware.vim.binding.vmodl.wsdlName;

/**
 * Password policy of the local domain.
 */
@versionClass(version1.class)
@wsdlName("SsoAdminPasswordPolicy")
@data
@propertyOrder({"description", "prohibitedPreviousPasswordsCount", "passwordFormat", "passwordLifetimeDays"})
public class PasswordPolicy extends DynamicDataImpl {
    // Under Java serialization, changing this value makes instances written by earlier builds of
    // this class unreadable.
    private static final long serialVersionUID = 1L;

    /**
     * Minimum and maximum password length.
     */
    @versionClass(version1.class)
    @wsdlName("SsoAdminPasswordFormatLengthRestriction")
    @data
    @propertyOrder({"minLength", "maxLength"})
    public static class LengthRestriction extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;
        /**
        * Minimum length.
        */
        public int minLength;
        /**
        * Maximum length.
        */
        public int maxLength;

        // Both lengths start at 0. As primitives they can never be left unset, so a policy built
        // this way carries 0 for both until they are set.
        public LengthRestriction() { }

        // The bounds are not checked against each other: (12, 8) is stored unchanged, even though
        // minLength exceeds maxLength.
        public LengthRestriction(int minLength,int maxLength) {
            this.minLength = minLength;
            this.maxLength = maxLength;
        }
        @versionClass(version1.class)
        public int getMinLength() {
            return minLength;
        }
        @versionClass(version1.class)
        public void setMinLength(int minLength) {
            this.minLength = minLength;
        }
        @versionClass(version1.class)
        public int getMaxLength() {
            return maxLength;
        }
        @versionClass(version1.class)
        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }

        // Both values are primitives, so they always print as digits and never as "null".
        public String toString() {
            StringBuilder objString = new StringBuilder(120);
            objString.append("com.vmware.vim.binding.sso.admin.PasswordPolicy.LengthRestriction");
            objString.append(":\n");
            objString.append("minLength = ");
            objString.append(this.minLength);
            objString.append(",\n");
            objString.append("maxLength = ");
            objString.append(this.maxLength);
            objString.append("\n");
            objString.append("inherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
    }

    /**
     * Minimum counts of letters.
     */
    @versionClass(version1.class)
    @wsdlName("SsoAdminPasswordFormatAlphabeticRestriction")
    @data
    @propertyOrder({"minAlphabeticCount", "minUppercaseCount", "minLowercaseCount"})
    public static class AlphabeticRestriction extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;
        /**
        * Minimum count of letters.
        */
        public int minAlphabeticCount;
        /**
        * Minimum count of upper case letters.
        */
        public int minUppercaseCount;
        /**
        * Minimum count of lower case letters.
        */
        public int minLowercaseCount;

        // All three counts start at 0. Their relation is not enforced: a letter minimum of 2
        // together with upper and lower minimums of 3 each is stored unchanged.
        public AlphabeticRestriction() { }

        // Negative counts are accepted as well. Nothing here bounds the values.
        public AlphabeticRestriction(int minAlphabeticCount,int minUppercaseCount,int minLowercaseCount) {
            this.minAlphabeticCount = minAlphabeticCount;
            this.minUppercaseCount = minUppercaseCount;
            this.minLowercaseCount = minLowercaseCount;
        }
        @versionClass(version1.class)
        public int getMinAlphabeticCount() {
            return minAlphabeticCount;
        }
        @versionClass(version1.class)
        public void setMinAlphabeticCount(int minAlphabeticCount) {
            this.minAlphabeticCount = minAlphabeticCount;
        }
        @versionClass(version1.class)
        public int getMinUppercaseCount() {
            return minUppercaseCount;
        }
        @versionClass(version1.class)
        public void setMinUppercaseCount(int minUppercaseCount) {
            this.minUppercaseCount = minUppercaseCount;
        }
        @versionClass(version1.class)
        public int getMinLowercaseCount() {
            return minLowercaseCount;
        }
        @versionClass(version1.class)
        public void setMinLowercaseCount(int minLowercaseCount) {
            this.minLowercaseCount = minLowercaseCount;
        }

        public String toString() {
            StringBuilder objString = new StringBuilder(160);
            objString.append("com.vmware.vim.binding.sso.admin.PasswordPolicy.AlphabeticRestriction");
            objString.append(":\n");
            objString.append("minAlphabeticCount = ");
            objString.append(this.minAlphabeticCount);
            objString.append(",\n");
            objString.append("minUppercaseCount = ");
            objString.append(this.minUppercaseCount);
            objString.append(",\n");
            objString.append("minLowercaseCount = ");
            objString.append(this.minLowercaseCount);
            objString.append("\n");
            objString.append("inherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
    }

    /**
     * What a password must look like.
     */
    @versionClass(version1.class)
    @wsdlName("SsoAdminPasswordFormat")
    @data
    @propertyOrder({"lengthRestriction", "alphabeticRestriction", "minNumericCount", "minSpecialCharCount", "maxIdenticalAdjacentCharacters"})
    public static class PasswordFormat extends DynamicDataImpl {
        private static final long serialVersionUID = 1L;
        /**
        * Length restriction.
        */
        public LengthRestriction lengthRestriction;
        /**
        * Letter restriction.
        */
        public AlphabeticRestriction alphabeticRestriction;
        /**
        * Minimum count of digits.
        */
        public int minNumericCount;
        /**
        * Minimum count of special characters.
        */
        public int minSpecialCharCount;
        /**
        * Maximum count of identical adjacent characters.
        */
        public int maxIdenticalAdjacentCharacters;

        // The two restriction objects start null, while the three counts start at 0. None of the
        // properties is optional, so both restrictions are expected to be set.
        public PasswordFormat() { }

        // The restriction objects are kept by reference. One LengthRestriction passed to two
        // formats is shared, so changing it affects both.
        public PasswordFormat(LengthRestriction lengthRestriction,AlphabeticRestriction alphabeticRestriction,int minNumericCount,int minSpecialCharCount,int maxIdenticalAdjacentCharacters) {
            this.lengthRestriction = lengthRestriction;
            this.alphabeticRestriction = alphabeticRestriction;
            this.minNumericCount = minNumericCount;
            this.minSpecialCharCount = minSpecialCharCount;
            this.maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
        }
        @versionClass(version1.class)
        public LengthRestriction getLengthRestriction() {
            return lengthRestriction;
        }
        @versionClass(version1.class)
        public void setLengthRestriction(LengthRestriction lengthRestriction) {
            this.lengthRestriction = lengthRestriction;
        }
        @versionClass(version1.class)
        public AlphabeticRestriction getAlphabeticRestriction() {
            return alphabeticRestriction;
        }
        @versionClass(version1.class)
        public void setAlphabeticRestriction(AlphabeticRestriction alphabeticRestriction) {
            this.alphabeticRestriction = alphabeticRestriction;
        }
        @versionClass(version1.class)
        public int getMinNumericCount() {
            return minNumericCount;
        }
        @versionClass(version1.class)
        public void setMinNumericCount(int minNumericCount) {
            this.minNumericCount = minNumericCount;
        }
        @versionClass(version1.class)
        public int getMinSpecialCharCount() {
            return minSpecialCharCount;
        }
        @versionClass(version1.class)
        public void setMinSpecialCharCount(int minSpecialCharCount) {
            this.minSpecialCharCount = minSpecialCharCount;
        }
        @versionClass(version1.class)
        public int getMaxIdenticalAdjacentCharacters() {
            return maxIdenticalAdjacentCharacters;
        }
        @versionClass(version1.class)
        public void setMaxIdenticalAdjacentCharacters(int maxIdenticalAdjacentCharacters) {
            this.maxIdenticalAdjacentCharacters = maxIdenticalAdjacentCharacters;
        }

        // The nested restrictions print through their own toString, or as "null" when unset. The
        // three counts always print as digits.
        public String toString() {
            StringBuilder objString = new StringBuilder(240);
            objString.append("com.vmware.vim.binding.sso.admin.PasswordPolicy.PasswordFormat");
            objString.append(":\n");
            objString.append("lengthRestriction = ");
            objString.append(this.lengthRestriction);
            objString.append(",\n");
            objString.append("alphabeticRestriction = ");
            objString.append(this.alphabeticRestriction);
            objString.append(",\n");
            objString.append("minNumericCount = ");
            objString.append(this.minNumericCount);
            objString.append(",\n");
            objString.append("minSpecialCharCount = ");
            objString.append(this.minSpecialCharCount);
            objString.append(",\n");
            objString.append("maxIdenticalAdjacentCharacters = ");
            objString.append(this.maxIdenticalAdjacentCharacters);
            objString.append("\n");
            objString.append("inherited from ");
            objString.append(super.toString());
            return objString.toString();
        }
    }
    /**
    * Policy description.
    */
    public String description;
    /**
    * How many previous passwords may not be reused.
    */
    public int prohibitedPreviousPasswordsCount;
    /**
    * Password format.
    */
    public PasswordFormat passwordFormat;
    /**
    * Password lifetime in days; unset if passwords do not expire.
    */
    public Integer passwordLifetimeDays;

    // description and passwordFormat start null. prohibitedPreviousPasswordsCount is a primitive
    // and starts at 0. passwordLifetimeDays starts null.
    public PasswordPolicy() { }

    // passwordLifetimeDays is a boxed Integer, so null is accepted here. A plain int argument is
    // autoboxed.
    public PasswordPolicy(String description,int prohibitedPreviousPasswordsCount,PasswordFormat passwordFormat,Integer passwordLifetimeDays) {
        this.description = description;
        this.prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
        this.passwordFormat = passwordFormat;
        this.passwordLifetimeDays = passwordLifetimeDays;
    }
    @optional @versionClass(version1.class)
    public String getDescription() {
        return description;
    }
    @optional @versionClass(version1.class)
    public void setDescription(String description) {
        this.description = description;
    }
    // Not optional, and as a primitive it always has a value. 0 is what an instance built without
    // arguments carries.
    @versionClass(version1.class)
    public int getProhibitedPreviousPasswordsCount() {
        return prohibitedPreviousPasswordsCount;
    }
    @versionClass(version1.class)
    public void setProhibitedPreviousPasswordsCount(int prohibitedPreviousPasswordsCount) {
        this.prohibitedPreviousPasswordsCount = prohibitedPreviousPasswordsCount;
    }
    @versionClass(version1.class)
    public PasswordFormat getPasswordFormat() {
        return passwordFormat;
    }
    @versionClass(version1.class)
    public void setPasswordFormat(PasswordFormat passwordFormat) {
        this.passwordFormat = passwordFormat;
    }
    // The result may be null. Unboxing it straight into an int throws NullPointerException when
    // the lifetime is unset.
    @optional @versionClass(version1.class)
    public Integer getPasswordLifetimeDays() {
        return passwordLifetimeDays;
    }
    @optional @versionClass(version1.class)
    public void setPasswordLifetimeDays(Integer passwordLifetimeDays) {
        this.passwordLifetimeDays = passwordLifetimeDays;
    }

    // An unset passwordLifetimeDays prints as "passwordLifetimeDays = null". The nested format
    // output includes its own restriction blocks.
    public String toString() {
        StringBuilder objString = new StringBuilder(200);
        objString.append("com.vmware.vim.binding.sso.admin.PasswordPolicy");
        objString.append(":\n");
        objString.append("description = ");
        objString.append(this.description);
        objString.append(",\n");
        objString.append("prohibitedPreviousPasswordsCount = ");
        objString.append(this.prohibitedPreviousPasswordsCount);
        objString.append(",\n");
        objString.append("passwordFormat = ");
        objString.append(this.passwordFormat);
        objString.append(",\n");
        objString.append("passwordLifetimeDays = ");
        objString.append(this.passwordLifetimeDays);
        objString.append("\n");
        objString.append("inherited from ");
        objString.append(super.toString());
        return objString.toString();
    }
}
