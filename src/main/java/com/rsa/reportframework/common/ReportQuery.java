package com.rsa.reportframework.common;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Use this class to represent Report Query object. A Report Query object
 * contains the report template identifier and the parameter values for
 * display name and input type tuple. It is used to facilitate the
 * transporting of the report query objects between the client and the server.
 *
 */
public final class ReportQuery extends ReportQueryBase {

/**
 * Fixed serial version; keep it unchanged while serialized instances of the old form must still be
 * read.
 */
private static final long serialVersionUID = -8670623646432589243L;
	
    /**
     * Values for the parameters
     */
    private ParameterValue[] parameterValues;

    private String[] customAttrNames;
    
    /**
     * Separator for both the column-name list and the attribute string; a name that contains a
     * comma would be split on the way back.
     */
    private static final String DELIM=",";
    
    /**
     * Stored and returned by reference by its getter and setter; only clone makes a separate
     * array.
     */
    private int[] customAttrColumnIndex;

    
    /**
     * Constructs a new ReportQuery object.
     */
    public ReportQuery() {
        // Same as the defaults; customAttrColumnIndex is left at its default null.
        parameterValues = null;
        customAttrNames = null;
    }

    /**
     * Returns the value of the parameter values on this report query object.
     *
     * @return    ParameterValue An array of parameter values.
     */
    public ParameterValue[] getParameterValues() {
        return this.parameterValues;
    }

    /**
     * Sets the value of the parameterValues on this report query object.
     *
     * @param     parameterValues An array of parameter values that are to be set.
     */
    public void setParameterValues(ParameterValue[] parameterValues) {
        this.parameterValues = parameterValues;
    }

    /**
     * Returns the custom attribute names.
     *
     */
    public String[] getCustomAttrNames() {
        return customAttrNames;
    }

    /**
     * Sets the custom attribute names.
     *
     * @param     customAttrNames An array of custom attribute names.
     */
    public void setCustomAttrNames(String[] customAttrNames) {
        this.customAttrNames = customAttrNames;
    }
    
    /**
     * Returns the customAttrColumnIndex on this report query object.
     *
     * @return    int[] customAttrColumnIndex.
     */
    public int[] getCustomAttrColumnIndex() {
        return customAttrColumnIndex;
    }

    /**
     * Sets the value of the customAttrColumnIndex on this report query object.
     *
     * @param     customAttrColumnIndex customAttrColumnIndex.
     */
    public void setCustomAttrColumnIndex(int[] customAttrColumnIndex) {
        this.customAttrColumnIndex = customAttrColumnIndex;
    }

    
    /**
     * Splits a comma-separated list into names, e.g. "a,,b" gives ["a","b"] because
     * StringTokenizer drops empty tokens; null input gives an empty array, not null.
     */
    public String[] retriveColumnNamesByStringArray(String columns){

    	ArrayList<String> columnNames=new ArrayList<String>();

            if (columns != null) {

                // Each comma ends a token, so ",a," gives ["a"] and a lone "," gives an empty
                // array.
                StringTokenizer tokens = new StringTokenizer(columns, DELIM);

                while(tokens.hasMoreElements()){

                    columnNames.add(tokens.nextToken());

                }

            }
          
        return columnNames.toArray(new String[columnNames.size()]);

    }
    
    /**
     * Inverse of retriveColumnNamesByStringArray: ["a","b"] gives "a,b". A null or empty array
     * gives null, not "".
     */
    public String retrieveStringArrayAsString(String[] attrs){
    	
    	String result=null;
    	
        if ((attrs != null) && (attrs.length > 0)) {

            // A null element is appended as the text "null", so it comes back as the name "null"
            // when split again.
            StringBuffer sb = new StringBuffer();

            int i = 0;

            for (i = 0; i < attrs.length; i++) {

                sb.append(attrs[i]);

                if (i < (attrs.length - 1)) {

                    sb.append(DELIM);

                }

            }

            result = sb.toString();
            
            return result;

        }
    	
    	return result;
    }

    /**
     * Deep copy: arrays are copied into new arrays and each ParameterValue is cloned, so changes
     * to the copy do not reach this query; a null element in parameterValues throws
     * NullPointerException.
     */
    public Object clone() {

        // Built through the constructor rather than Object.clone, so no Cloneable is needed and
        // the copy is always a ReportQuery.
        ReportQuery copy = new ReportQuery();

        // Copies the base fields into the new object before this class's own arrays are filled in.
        super.clone(copy);

        // Every field declared in this class is handled below; a field added later must be copied
        // here too, or clones keep its default.
        if (parameterValues != null) {

            copy.parameterValues = new ParameterValue[parameterValues.length];

            for (int idx = 0; idx < parameterValues.length; idx++) {

                copy.parameterValues[idx] = (ParameterValue)parameterValues[idx].clone();

            }

        } else {

            copy.parameterValues = null;

        }

        if (customAttrNames != null) {

            copy.customAttrNames = new String[customAttrNames.length];

            for (int idx = 0; idx < customAttrNames.length; idx++) {

                // Strings are immutable, so sharing the elements still keeps the copy independent.
                copy.customAttrNames[idx] = customAttrNames[idx];

            }

        } else {

            copy.customAttrNames = null;

        }

        if (customAttrColumnIndex != null) {

            copy.customAttrColumnIndex = new int[customAttrColumnIndex.length];

            for (int idx = 0; idx < customAttrColumnIndex.length; idx++) {
            	
              copy.customAttrColumnIndex[idx] = customAttrColumnIndex[idx];

            }

        } else {

            copy.customAttrColumnIndex = null;

        }

        return copy;

    }

}
