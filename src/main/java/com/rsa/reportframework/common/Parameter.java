/*
 * Serializable description of one report parameter: its GUID, name, display text, numeric type,
 * display order, and flags for required, searchable and multi-value input. It also holds optional
 * extra name-value arguments and a description. Plain getters and setters expose the fields, and
 * clone builds a new Parameter holding the same values.
 */
package com.rsa.reportframework.common;

import com.rsa.common.GUID;
import com.rsa.common.NameValuePair;

import java.io.Serializable;

/**
 * Parameter Definition
 */

public class Parameter implements Serializable {
    private static final long serialVersionUID = 4243541369825759096L;
    /**
     * The type constants are chars with consecutive values; because the type field is an int, they
     * can be stored there by widening.
     */
    public static final char PARAMETER_TYPE_SD = '\u07D1';
    public static final char PARAMETER_TYPE_ID = '\u07D2';
    public static final char PARAMETER_TYPE_SD2 = '\u07D3';
    public static final char PARAMETER_TYPE_DO = '\u07D4';
    public static final char PARAMETER_TYPE_ACTION = '\u07D5';
    public static final char PARAMETER_TYPE_USER_GROUP_DO = '\u07D6';
    public static final char PARAMETER_TYPE_USER_GROUP_ACTION = '\u07D7';
    public static final char PARAMETER_TYPE_NONE_USER_GROUP_DO = '\u07D8';
    public static final char PARAMETER_TYPE_NONE_USER_GROUP_ACTION = '\u07D9';
    public static final char PARAMETER_TYPE_RUNTIME_ACTION = '\u07DA';
    
    protected GUID    guid;
    protected String      name;
    protected String      displayText;
    protected int 		    type;
    protected int	        displayOrder;
    protected boolean    	required;
    /**
     * Optional extra arguments; clone keeps a null array as null.
     */
    protected NameValuePair extraArguments[];
    protected boolean       searchable;
    protected boolean       multiValue;
    private String           description;
    
	public GUID getGuid() {
		return guid;
	}
	public void setGuid(GUID guid) {
		this.guid = guid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public boolean isMulitValue() {
		// Reads the same field as isMultiValue; the misspelled accessors remain as deprecated
		// aliases.
		return multiValue;
	}
	/**
	 * @deprecated
	 */
	@Deprecated
	public void setMulitValue(boolean mulitValue) {
		// Writes the same field as setMultiValue.
		this.multiValue = mulitValue;
	}
    public boolean isMultiValue() {
        return multiValue;
    }
    public void setMultiValue(boolean multiValue) {
        this.multiValue = multiValue;
    }
	public int getDisplayOrder() {
		return displayOrder;
	}
	public void setDisplayOrder(int displayOrder) {
		this.displayOrder = displayOrder;
	}
	public boolean isRequired() {
		return required;
	}
	public void setRequired(boolean required) {
		this.required = required;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
    public boolean isSearchable() {
        return searchable;
    }
    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
    public String getDisplayText() {
        return displayText;
    }
    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }
    public NameValuePair[] getExtraArguments() {
		return extraArguments;
	}
	public void setExtraArguments(NameValuePair[] extraArguments) {
		this.extraArguments = extraArguments;
	}
	
	public Object clone() {
		// The copy is created with new Parameter(), so its class is Parameter even when this
		// object is a subclass.
		Parameter p = new Parameter();
		p.description = description;
		p.displayOrder = displayOrder;
		// The GUID and the string fields are shared by reference, not copied.
		p.guid = guid;
		p.multiValue = multiValue;
		p.name = name;
		p.displayText = displayText;
		p.required = required;
		p.type = type;
		p.searchable = searchable;
		if (extraArguments != null) {
			// The array itself is new, so replacing elements in the copy leaves the original
			// unchanged. System.arraycopy copies references, though, so both arrays hold the same
			// NameValuePair objects.
			p.extraArguments = new NameValuePair[extraArguments.length];
			System.arraycopy(extraArguments, 0, p.extraArguments, 0, extraArguments.length);
		}
		
		return p;
	}
}
