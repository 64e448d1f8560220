package com.rsa.ims.cache.clustersupport;

/**
 * Exception to indicate that an error occured during initialization of the
 * OSCache class.
 */
public class ClusterInitializationException extends RuntimeException {

	/**
	 * Unchecked, so initialize can declare it without forcing callers to catch it. The fixed
	 * serial version keeps serialized instances compatible.
	 */
	private static final long serialVersionUID = -3347368359889645285L;

	/**
	 * Constructs a new <CODE>ClusterInitializationException</CODE> with no
	 * detailed message.
	 */
	public ClusterInitializationException() {
		super();
	}

	/**
	 * Constructs a new <CODE>ClusterInitializationException</CODE> with the
	 * specified detail message.
	 * 
	 * @param s
	 *            the detail message.
	 */
	public ClusterInitializationException(String s) {
		super(s);
	}

	/**
	 * Constructs a new <CODE>ClusterInitializationException</CODE> with the
	 * specified cause.
	 * 
	 * @param t
	 *            the cause.
	 */
	public ClusterInitializationException(Throwable t) {
		super(t);
	}

	/**
	 * Constructs a new <CODE>ClusterInitializationException</CODE> with the
	 * specified detail message and cause.
	 * 
	 * @param s
	 *            the detail message.
	 * @param t
	 *            the cause.
	 */
	public ClusterInitializationException(String s, Throwable t) {
		super(s, t);
	}
}
