package com.rsa.authmgr.internal.radius.jaxb.profiles;

/**
 * Data of Authentication Profile as it is carried between the commands and the services.
 */
public class AuthenticationProfile {
    private String id;
    private String description;
    /**
     * The check list and return list are separate holders. Either may be null, and so may the
     * attribute list inside it.
     */
    private CheckListAttributes checkListAttributes;
    private ReturnListAttributes returnListAttributes;

    /**
     * Every field has both accessors, and nothing is checked or defaulted when it is set.
     */
    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public ReturnListAttributes getReturnListAttributes() {
        return returnListAttributes;
    }

    public CheckListAttributes getCheckListAttributes() {
        return checkListAttributes;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCheckListAttributes(CheckListAttributes checkListAttributes) {
        this.checkListAttributes = checkListAttributes;
    }

    public void setReturnListAttributes(ReturnListAttributes returnListAttributes) {
        this.returnListAttributes = returnListAttributes;
    }
    public void setId(String id) {
        this.id = id;
    }
}
