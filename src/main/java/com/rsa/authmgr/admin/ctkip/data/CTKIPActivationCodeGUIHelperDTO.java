package com.rsa.authmgr.admin.ctkip.data;

import java.io.Serializable;
import java.security.SecureRandom;

/**
 * Holds a pre-generated CT-KIP activation code together with the trigger URL
 * and the CT-KIP service address
 * 
 */
public class CTKIPActivationCodeGUIHelperDTO implements Serializable {

	private static final long serialVersionUID = 0;

	private String preGeneratedCtKipActivationCode;
	private String preGeneratedCtKipTriggerURL;
	private String ctkipServiceAddress;

	/**
	 * Builds a random activation code: a "00" prefix followed by a number of at least 8 digits.
	 */
	public CTKIPActivationCodeGUIHelperDTO() {
		// the first value is drawn and discarded before reseeding
		SecureRandom rand = new SecureRandom();
		rand.nextInt();

		// supplement the seed with the current time
		rand.setSeed(System.nanoTime());
		// The nextInt() above is called before setSeed, so the nanoTime value is added to the
		// existing seed rather than replacing it.
		int randint = rand.nextInt();

		/*
		 * nextInt() can return values that are negative, so make it positive.
		 */
		if (randint < 0) {
			randint = randint * -1;
		}
		
		/*
		 * ensure at least 8 numeric digits by adding 10000000 to small values
		 */
		if (randint < 10000000)
			randint += 10000000;

		// The code is built only here. The trigger URL and service address stay null until their
		// setters are called.
		preGeneratedCtKipActivationCode = "00" + Integer.toString((randint));
	}

	/**
	 * @return the preGeneratedCtKipTriggerURL
	 */
	public String getPreGeneratedCtKipTriggerURL() {
		return preGeneratedCtKipTriggerURL;
	}

	/**
	 * @param url
	 *            the preGeneratedCtKipTriggerURL to set
	 */
	public void setPreGeneratedCtKipTriggerURL(String url) {
		this.preGeneratedCtKipTriggerURL = url;
	}

	/**
	 * @return the ctkipServiceAddress
	 */
	public String getCtkipServiceAddress() {
		return this.ctkipServiceAddress;
	}

	/**
	 * @param address
	 *            the ctkipServiceAddress to set
	 */
	public void setCtkipServiceAddress(String address) {
		this.ctkipServiceAddress = address;
	}

	/**
	 * @return the preGeneratedCtKipActivationCode
	 */
	public String getPreGeneratedCtKipActivationCode() {
		return preGeneratedCtKipActivationCode;
	}

	/**
	 * @param activationCode
	 *            the preGeneratedCtKipActivationCode to set
	 */
	public void setPreGeneratedCtKipActivationCode(String activationCode) {
		this.preGeneratedCtKipActivationCode = activationCode;
	}

}
