package com.rsa.ims.condition.impl;

import com.rsa.ims.common.ValueNotFoundException;
import com.rsa.ims.condition.AttributeDataTypes;
import com.rsa.ims.condition.InvalidConditionException;
import com.rsa.ims.condition.RuntimeValueProvider;
import com.rsa.ims.logging.Level;
import com.rsa.ims.logging.trace.TraceLog;

public class Variable extends Node{
    private static TraceLog trace = TraceLog.getTraceLogger(Variable.class);
    private String objectName;
    private String attributeName;
    private String typeName = null;

    /**
     * Return the name of object.
     */
    public String getObjectName(){
        return objectName;
    }

    /**
     * Set the object name of the variable object.
     * 
     * @param inputObjName
     *            the name of new variable object.
     */
    public void setObjectName(String inputObjName) {
        objectName = inputObjName;
        generateTypeName();
    }

    /**
     * Return the name of the attribute.
     */
    public String getAttributeName(){
        return attributeName;
    }

    /**
     * Set the attribute name of the variable object.
     * 
     * @param inputAttrName
     *            the name of the attribute.
     */
    public void setAttributeName(String inputAttrName) {
        attributeName = inputAttrName;
        generateTypeName();
    }

    private void generateTypeName(){
        if(objectName == null){
            typeName = attributeName;
        }else if(objectName.length() > 2){
            int index = -1;
            if((index = objectName.indexOf("[")) >= 0)
                typeName = objectName.substring(0, index) + "." + attributeName;
            else
                typeName = objectName + "." + attributeName;

        }else 
            typeName = objectName + "." + attributeName;
    }

    /**
     * Override the method evaluate from Node.
     * Evaluate the runtime value of the operation on this Variable node  
     *  
     */
    public Object evaluate(RuntimeValueProvider runtimeVP){
        try{
            if(runtimeVP == null)
                return new ErrorValue(1);
            return runtimeVP.getValue(objectName, attributeName);
        } catch(ValueNotFoundException e){
            trace.log(Level.ERROR, "value not found for " + this.toString());
            return new ErrorValue(1);
        }catch(Exception e){
            trace.log(Level.ERROR, "failed to get runtime value for " + this.toString());
            return new ErrorValue(64);
        }
    }

    /**
     * Override the method validate from Node.
     */
    char validate(AttributeDataTypes types)
        throws InvalidConditionException {
        char dataType;
        if(types == null)
            dataType = '\u03e9';
        else{
            dataType = types.getAttributeType(typeName);

            if(dataType == '\u03e9')
                throw new InvalidConditionException(
                        "Attribute data type not found for " + this.toString(),
                        "INVALID_CONDITION_TYPE_UNKNOWN",
                        new String[] { this.toString() });
        }
        setType(dataType);
        return dataType;
    }

    public String getDisplayString() {
        return (objectName == null) ? attributeName : objectName + "."
                + attributeName;
    }

    public String toString() {
        return getDisplayString();
    }
}
