package com.rsa.admin.data;

import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * Holds all the information required to modify an attribute on a target.
 */
public class ModificationDTO implements Serializable {

	/**
	 * Must change whenever the serialized form changes, or older serialized DTOs will fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -6115001237537786773L;
	private String name;
	private Object[] values;
	/**
	 * A value of -1 means no operation has been set; it matches none of ADD_ATTRIBUTE,
	 * REPLACE_ATTRIBUTE or REMOVE_ATTRIBUTE.
	 */
	private int operation = -1;

    /**
     * Operation indicating an attribute should be added to an entry (used in target modifications).
     */
    public static final int ADD_ATTRIBUTE = 1;

    /**
     * Operation indicating an attribute should be replaced in an entry (used in target modifications).
     */
    public static final int REPLACE_ATTRIBUTE = 2;

    /**
     * Operation indicating an attribute should be removed from an entry (used in target modifications).
     */
    public static final int REMOVE_ATTRIBUTE = 3;

    /**
     * Default constructor.
     */
    public ModificationDTO(){

    }

    /**
     * Gets the name of the attribute to be modified.
     *
     * @return the name of the attribute to be modified.
     */
    @StringValidator(maximumLength=255)
    @NullValidator
    public String getName() {
        return name;
    }

    /**
     * Sets the name of the attribute to be modified.
     *
     * @param aName the name of the attribute to be modified.
     */
    public void setName(String aName) {
        this.name = aName;
    }

    /**
     * Gets the values to add or replace on the attribute.
     *
     * @return the values to add or replace on the attribute.
     */
    public Object[] getValues() {
        return values;
    }

    /**
     * Sets the values to add or replace on the attribute.
     * Calendar values are stored as Dates.
     *
     * @param aValues the values to add or replace on the attribute.
     */
    public void setValues(Object[] aValues) {
        // Calendar input is detected either by the array's type or by its first element being a
        // Calendar.
        if(aValues instanceof Calendar[]||(aValues!=null&&aValues.length>0&&aValues[0] instanceof Calendar)){
            // Each Calendar is converted to a Date in a new array of the same length, and nulls
            // stay null. For example, two Calendars become a Date[2].
            values = new Date[aValues.length];
            for(int i = 0; i < aValues.length; i++)
                values[i] = aValues[i]!=null?((Calendar)aValues[i]).getTime():null;

        }else{
            // Any other array, including null, is stored as the given reference.
            this.values = aValues;
        }
    }

    /**
     * Gets the operation to be performed.
     *
     * @return the operation to be performed.
     * @see #setOperation(int)
     * @see #ADD_ATTRIBUTE
     * @see #REPLACE_ATTRIBUTE
     * @see #REMOVE_ATTRIBUTE
     */
    public int getOperation() {
        return operation;
    }

    /**
     * Sets the operation to be performed.
     *
     * @param aOperation the operation to be performed.
     * @see #getOperation()
     * @see #ADD_ATTRIBUTE
     * @see #REPLACE_ATTRIBUTE
     * @see #REMOVE_ATTRIBUTE
     */
    public void setOperation(int aOperation) {
        this.operation = aOperation;
    }
}
