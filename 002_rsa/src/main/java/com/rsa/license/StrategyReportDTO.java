/*
 * Serializable bean for one strategy's report line: a name, an integer status, and limit and
 * actual entries, each with a companion value string. Nothing is validated or converted, and each
 * setter stores its argument as given.
 */
package com.rsa.license;

import java.io.Serializable;

public final class StrategyReportDTO implements Serializable {
	private static final long serialVersionUID = -1278836008478131195L;

	private String name;

	/**
	 * Holds 0 until setStatus is called. The meaning of each status value is not defined in this
	 * class.
	 */
	private int status;

	private String limit;

	private String limitValue;

	private String actual;

	private String actualValue;

	public String getName() {
		return this.name;
	}

	public int getStatus() {
		return this.status;
	}

	public String getLimit() {
		return this.limit;
	}

	public String getLimitValue() {
		return this.limitValue;
	}

	public String getActual() {
		return this.actual;
	}

	public String getActualValue() {
		return this.actualValue;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public void setLimitValue(String limitValue) {
		this.limitValue = limitValue;
	}

	public void setActual(String actual) {
		this.actual = actual;
	}

	public void setActualValue(String actualValue) {
		this.actualValue = actualValue;
	}

}
