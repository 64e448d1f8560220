package com.rsa.ims.common.timer;

/**
 * This exception will be used to wrap any underlying exception thrown by the
 * scheduler implementation. It will be thrown by our API methods (TimerService)
 * to indicate the problem whilst performing certain operations.
 */
public class TimerServiceException extends Exception {

    /**
     * Fixed so serialized instances stay compatible across builds.
     */
    private static final long serialVersionUID = 3122192595699205244L;

    /**
     * @param text
     *            the error message
     */
    public TimerServiceException(String text) {
        super(text);
    }

    /**
     * @param text
     *            the error message
     * @param exception
     *            underlying exception
     */
    public TimerServiceException(String text, Throwable exception) {
        super(text, exception);
    }
}
