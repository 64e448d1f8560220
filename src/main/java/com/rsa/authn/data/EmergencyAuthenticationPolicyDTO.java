package com.rsa.authn.data;

/**
 *  Holds emergency authentication policy DTO information.
 */
public class EmergencyAuthenticationPolicyDTO extends LockoutPolicyDTO{
	
	static final long serialVersionUID = 6076968323228729395L;
	private String emergencyAuthenticationMethod;
	
	/**
	 * @return the emergencyAuthenticationMethod
	 */
	public String getEmergencyAuthenticationMethod() {
		return emergencyAuthenticationMethod;
	}
	/**
	 * @param emergencyAuthenticationMethod the emergencyAuthenticationMethod to set
	 */
	public void setEmergencyAuthenticationMethod(
			String emergencyAuthenticationMethod) {
		this.emergencyAuthenticationMethod = emergencyAuthenticationMethod;
	}

    /* Override base name
     * @return name
     */
	@Override
	public String getName() {
		return super.getName();
	}

    /* Override base name
     * @param newName name
     */
    @Override
	public void setName(String newName) {
		super.setName(newName);
	}

    /* Override base notes
    *
    *  @return description notes
    */
	@Override
	public String getNotes() {
		return super.getNotes();
	}


    /* Override base notes
     *
     *  @param  newNotes description notes
     */
	@Override
	public void setNotes(String newNotes) {
		super.setNotes(newNotes);
	}

    /** Override base realm default
     *
     *  @return realm default status
     */
	@Override
	public boolean isRealmDefault() {
		return super.isRealmDefault();
	}


    /** Override base realm default
     *
     *  @param newRealmDefault realm default status
     */
	@Override
	public void setRealmDefault(boolean newRealmDefault) {
		super.setRealmDefault(newRealmDefault);
	}
	
	
}
