package com.rsa.admin.data;

import com.rsa.ims.common.validation.NullValidator;
import com.rsa.ims.common.validation.StringValidator;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * A modification is used to specify particular changes to a directory object. A
 * modification involves the name and value of an attribute to modify, and the
 * type of modification to perform. The types of modifications are listed below:
 * <UL>
 * <LI>ADD_ATTRIBUTE - Add values to an attribute.
 * <LI>REPLACE_ATTRIBUTE - Replace all the values of an attribute.
 * <LI>REMOVE_ATTRIBUTE - Remove values from an attribute.
 * </UL>
 */

public class ModificationDTO
    implements Serializable
{
    /** Used for serialization. */
    private static final long serialVersionUID = -6115001237537786773L;

    /** Prescribe an operation to add new values to an attribute. */
    public static final int ADD_ATTRIBUTE = 1;

    /** Prescribe an operation to replace values in an attribute. */
    public static final int REPLACE_ATTRIBUTE = 2;

    /** Prescribe an operation to remove values from an attribute. */
    public static final int REMOVE_ATTRIBUTE = 3;

    /** Attribute name. */
    private String name;

    /** Attribute values. */
    private Object[] values;

    /** The type of modification to the attribute. */
    private int operation = -1;

    /**
     * Gets the name of the attribute.
     * 
     * @return the name of the attribute
     */
    @NullValidator
    @StringValidator(maximumLength = 255)
    public String getName()
    {
        // The annotations ask validation for a non-null name of at most 255 characters. The setter
        // itself does not enforce this.
        return this.name;
    }

    /**
     * Sets the name.
     * 
     * @param aName
     *            the name of the attribute
     */
    public void setName(final String aName)
    {
        // Stored as given, so a null or over-long name is held until something runs the validation
        // on getName.
        this.name = aName;
    }

    /**
     * Gets the values of the attribute.
     * 
     * @return the values of the attribute
     */
    public Object[] getValues()
    {
        // This is the stored array, not a copy. For Calendar input it is a new Date[] of the same
        // length. Otherwise it is the caller's own array, and changes through either reference
        // show in both. An Object[] whose first entry is null is not converted even when later
        // entries are Calendars, so Calendar values can still come back here.
        return this.values;
    }

    /**
     * Sets the values of the attribute.
     * 
     * @param aValues
     *            the values of the attribute
     */
    public void setValues(final Object[] aValues)
    {
        // A null array is stored as null. An empty Object[] is
        // stored as it is, while an empty Calendar[] becomes an empty Date[].
        if ((aValues instanceof Calendar[])
            || ((aValues != null) && (aValues.length > 0) && (aValues[0] instanceof Calendar)))
        {
            // If the object passed as value is a Calendar object we need to
            // convert it to a date object. Basically we need to convert a
            // Parameter of object type Calendar[] to object type Date[].

            this.values = new Date[aValues.length];
            // Only the first element is type-checked. If a later non-null element is not a
            // Calendar, the cast throws ClassCastException.
            for (int i = 0; i < aValues.length; i++)
            {
                // Null entries stay null, so a gap in the Calendar array survives as a gap in the
                // Date array.
                this.values[i] = aValues[i] == null ? null : ((Calendar) aValues[i]).getTime();
            }
        }
        else
        {
            // Other arrays are stored by reference without copying.
            this.values = aValues;
        }
    }

    /**
     * Gets the type of the modification.
     * 
     * @return the type of the modification
     */
    public int getOperation()
    {
        // Until setOperation is called this is -1. Zero, negative numbers and values above 3 also
        // come back unchanged.
        return this.operation;
    }

    /**
     * Sets the type of the modification.
     * 
     * @param aOperation
     *            the type of the modification
     */
    public void setOperation(final int aOperation)
    {
        // Any int is kept. It starts at -1, which matches none of ADD, REPLACE or REMOVE, so an
        // unset operation can be detected.
        this.operation = aOperation;
    }

}
