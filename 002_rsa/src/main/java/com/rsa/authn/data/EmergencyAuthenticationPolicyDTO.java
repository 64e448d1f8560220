/*
 * Lockout policy extended with one extra string naming an emergency authentication method. Its
 * overrides of the name, notes and realm-default accessors only call the LockoutPolicyDTO
 * versions, so they store and return the same fields and change no behaviour. Every other field
 * and accessor is inherited unchanged.
 */
package com.rsa.authn.data;

public class EmergencyAuthenticationPolicyDTO extends LockoutPolicyDTO
{
    static final long serialVersionUID = 6076968323228729395L;
    private String emergencyAuthenticationMethod;
    
    public String getEmergencyAuthenticationMethod()
    {
        return emergencyAuthenticationMethod;
    }
    
    public void setEmergencyAuthenticationMethod(
            String emergencyAuthenticationMethod)
    {
        this.emergencyAuthenticationMethod = emergencyAuthenticationMethod;
    }
    
    @Override
    public String getName()
    {
        return super.getName();
    }
    
    @Override
    public void setName(String name)
    {
        super.setName(name);
    }
    
    @Override
    public String getNotes()
    {
        return super.getNotes();
    }
    
    @Override
    public void setNotes(String notes)
    {
        super.setNotes(notes);
    }
    
    @Override
    public boolean isRealmDefault()
    {
        return super.isRealmDefault();
    }
    
    @Override
    public void setRealmDefault(boolean realmDefault)
    {
        super.setRealmDefault(realmDefault);
    }
}
