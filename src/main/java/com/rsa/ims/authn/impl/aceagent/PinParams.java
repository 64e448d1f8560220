/*
 * Holds PIN rules as plain bean properties for AceGetPinParams to fill in; toString prints every
 * field.
 */
package com.rsa.ims.authn.impl.aceagent;

import java.io.Serializable;

public class PinParams implements Serializable {

	private static final long serialVersionUID = 4702543068815289994L;

	public int getMin() {
		return Min;
	}

	public int getMax() {
		return Max;
	}

	public int getSelectable() {
		return Selectable;
	}

	public int getAlphanumeric() {
		return Alphanumeric;
	}

	/**
	 * System is held as Object so it can be either a String or a byte array; call the getter
	 * matching what was stored, because the other cast throws ClassCastException.
	 */
	public String getSystem() {
		return (String) System;
	}

	public byte[] getSystemBytes() {
		return (byte[]) System;
	}

	public void setMin(int min) {
		this.Min = min;
	}

	public void setMax(int max) {
		this.Max = max;
	}

	public void setSelectable(int selectable) {
		this.Selectable = selectable;
	}

	public void setAlphanumeric(int alphanumeric) {
		this.Alphanumeric = alphanumeric;
	}

	public void setSystem(Object system) {
		this.System = system;
	}

	public void setCharacterType(int characterType) {
		CharacterType = characterType;
	}

	public int getCharacterType() {
		return CharacterType;
	}

	private int Min;
	private int Max;
	private int Selectable;
	private int Alphanumeric;
	/**
	 * A field named System shadows java.lang.System throughout this class, so System here always
	 * means this field.
	 */
	private Object System;
	private int CharacterType;
	
	/**
	 * Pretty-print utility method for object.
	 * @return a description of the field values.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("[");
		sb.append(this.getClass().getName());
		sb.append(", Min = ");
		sb.append(Min);
		sb.append(", Max = ");
		sb.append(Max);
		sb.append(", Selectable = ");
		sb.append(Selectable);
		sb.append(", Alphanumeric = ");
		sb.append(Alphanumeric);
		sb.append(", System = ");
		sb.append(System);
		sb.append(", CharacterType = ");
		sb.append(CharacterType);
		sb.append("]");
		return sb.toString();
	}

}
