package com.rsa.ims.ldap;

/**
    This immutable class represents the individual key-value pairs that form
    an RDN.
*/
public class RDNComponent {
    private final RDNValueType componentValueType;

    private final String componentType;

    private final String componentValue;

    private int hashCode;


    RDNComponent(String componentType, String componentValue,
                 RDNValueType componentValueType) {
        // The type is stored in upper case, so getComponentType and toString give "CN" for "cn".
        this.componentType = componentType.toUpperCase();
        this.componentValue = componentValue;
        this.componentValueType = componentValueType;
        generateHashCode();
    }


    public String getComponentType() {
        return componentType;
    }


    public String getComponentValue() {
        return componentValue;
    }


    public RDNValueType getComponentValueType() {
        return componentValueType;
    }


    public boolean equals(Object obj) {
        // As in RDN, the hash test comes first, so a null argument throws NullPointerException.
        if (this.hashCode != obj.hashCode()) {
            return false;
        } else if (!(obj instanceof RDNComponent)) {
            return false;
        } else {
            RDNComponent rdnObj = (RDNComponent) obj;
            // Type and value compare without regard to case, and hex values are compared the same
            // way as strings.
            return rdnObj.componentValueType == this.componentValueType &&
                   rdnObj.componentType.equalsIgnoreCase(this.componentType) &&
                   rdnObj.componentValue.equalsIgnoreCase(this.componentValue);
        }
    }


    private void generateHashCode() {
        this.hashCode = 1208036986;
        this.hashCode ^= componentValueType.hashCode();
        if (this.componentType != null) {
            // Lower-casing both strings keeps the hash the same for values that equalsIgnoreCase
            // treats as equal.
            this.hashCode ^= this.componentType.toLowerCase().hashCode();
        }
        if (this.componentValue != null) {
            this.hashCode ^= this.componentValue.toLowerCase().hashCode();
        }
    }


    public int hashCode() {
        return hashCode;
    }


    /**
        Returns the RDNComponent as a string, escaped using the default
        escaping rules
    */
    public String toString() {
        return toString(DN.getDefaultEscapeChars());
    }


    /**
        Returns the escaped RDNComponent
        @param escapeChars  The character set that should be used
        @return             The escaped string
    */
    public String toString(EscapeChars escapeChars) {
        if (this.componentValueType == RDNValueType.HexValue) {
            // Hex values already hold '#' and the hex digits, so they are printed without
            // escaping.
            return this.componentType + "=" + this.componentValue;
        } else {
            return this.componentType + "="
                   + escapeChars.escape(this.componentValue);
        }
    }


    /**
        The two types of abstract components that can occur in a component
        value.  Note that a hex string is not structured and does not inherently
        have a concept of a character.
    */
    public static enum RDNValueType {
        HexValue, StringValue
    }
}
