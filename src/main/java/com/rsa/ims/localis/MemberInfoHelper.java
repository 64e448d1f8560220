package com.rsa.ims.localis;

import com.rsa.ims.localis.jna.MemberInfo;

import java.io.Serializable;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.builder.ToStringStyle;

/**
 * Simple helper class to wrap up the returned JNA LocalIS {@link MemberInfo} structure.  
 */
public class MemberInfoHelper implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String id;
    /**
     * One of the {@link com.rsa.ims.localis.jna.LocalisLibrary.GroupMemberType} codes.
     */
    private final int type;

    /**
     * Copies the native fields into Java strings and an int at construction, so this object holds
     * no native memory and stays usable after the member infos are freed.
     */
    public MemberInfoHelper(MemberInfo memberInfo) {
        // As for groups, an absent native field gives a null value.
        id = memberInfo.ID != null ? memberInfo.ID.getPointer().getString(0, true) : null;
        // getString(0, true) reads a wide, NUL-terminated string from the start of the field.
        name = memberInfo.name != null ? memberInfo.name.getPointer().getString(0, true) : null;
        type = memberInfo.type;
    }

    public String getName() {
        return name;
    }

    public String getID() {
        return id;
    }

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        ToStringBuilder tsb = new ToStringBuilder(this, ToStringStyle.SHORT_PREFIX_STYLE);
        tsb.append("name", name)
           .append("id", id)
           .append("type", type);
        return tsb.toString();
    }
}
