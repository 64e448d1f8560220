/*
 * Abstract base for a scope unit that holds one ScopeVariable, with byte result codes for
 * relations and abstract containment and cloning for subclasses to implement.
 */
package com.rsa.ims.condition.scope;

abstract class ScopeUnit {
	static final byte RESULT_CONTAINS = 0;
	static final byte RESULT_CONTAINED_BY = 1;
	static final byte RESULT_NO_RELATION = 2;
	static final byte RESULT_MUTUAL_EXCLUSIVE = 3;
	static final byte RESULT_MERGED = 4;
	static final byte RESULT_EQUAL = 5;
	
	private ScopeVariable variable;
	public ScopeVariable getVariable() {
		return variable;
	}
	public void setVariable(ScopeVariable variable) {
		this.variable = variable;
	}
	
	/**
	 * Subclasses decide whether this unit contains u.
	 */
	abstract boolean contains(ScopeUnit u);
	
	abstract ScopeUnit cloneSelf();

}
