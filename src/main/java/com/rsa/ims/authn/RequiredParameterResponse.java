/*
 * Holds a prompted and a hidden list of parameters, returned exactly as passed in.
 */
package com.rsa.ims.authn;

import com.rsa.ims.authn.data.Parameter;

import java.util.List;

public class RequiredParameterResponse {
    private List<Parameter> hiddenParams;
    private List<Parameter> promptParams;

    /**
     * The prompt list comes first here, the reverse of the field order; both lists are kept by
     * reference.
     */
    public RequiredParameterResponse(List<Parameter> promptParams, List<Parameter> hiddenParams){
        this.promptParams = promptParams;
        this.hiddenParams = hiddenParams;
    }
    public List<Parameter> getHiddenParams() {
        return hiddenParams;
    }
    public  List<Parameter> getPromptParams() {
        return promptParams;
    }
}
