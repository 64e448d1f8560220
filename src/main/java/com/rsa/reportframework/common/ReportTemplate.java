package com.rsa.reportframework.common;

import com.rsa.common.GUID;

import java.io.Serializable;

import org.apache.commons.lang.SerializationUtils;

/**
 * A report template: the report class that generates it, its input parameters
 * and output columns, and the resource bundles its strings are localized from.
 */
public class ReportTemplate implements Serializable, Cloneable {

    /**
     * clone goes through serialization, so every field, including the GUID and Parameter types,
     * must stay serializable or clone fails at run time.
     */
    private static final long serialVersionUID = 2874150287417302466L;

    private GUID guid;

    private String name;

    private String templateName;

    private String category;

    private String description;

    private String reportClass;

    private String productName;

    private String[] outputColumns;

    private String[] resBundles;

    private Parameter[] inputParams;

    public GUID getGuid() {
        return guid;
    }

    public void setGuid(GUID guid) {
        this.guid = guid;
    }

    /**
     * @return the name, localized once the template is localized
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the name as stored, before localization
     */
    public String getTemplateName() {
        return templateName;
    }

    public void setTemplateName(String templateName) {
        this.templateName = templateName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReportClass() {
        return reportClass;
    }

    public void setReportClass(String reportClass) {
        this.reportClass = reportClass;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String[] getOutputColumns() {
        // Returns the stored array itself, so changing its elements changes this template; clone
        // first when an independent copy is needed.
        return outputColumns;
    }

    public void setOutputColumns(String[] outputColumns) {
        // The array is kept as given, not copied; later changes by the caller show through here.
        this.outputColumns = outputColumns;
    }

    public String[] getResBundles() {
        return resBundles;
    }

    public void setResBundles(String[] resBundles) {
        // Kept as given, so a caller that reuses the array changes this template's bundle list.
        this.resBundles = resBundles;
    }

    public Parameter[] getInputParams() {
        return inputParams;
    }

    public void setInputParams(Parameter[] inputParams) {
        this.inputParams = inputParams;
    }

    /**
     * Deep copy: the arrays and parameters of the copy are its own, so they can be
     * localized without changing this template.
     */
    @Override
    public Object clone() {
        return SerializationUtils.clone(this);
    }
}
