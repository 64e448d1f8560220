package com.rsa.ims.condition;

// This class is thrown when the code is unable to evaluate the expression.
// The reason of failure can be:
// 1. Some runtime values are not provided.
// 2. Some runtime values cause arithmatic error such as devide by zero or overflow.
// 3. Some runtime value types are icorrect.
public class EvaluationException extends Exception {
    private static final long serialVersionUID = -3453137759083413134L;

    public EvaluationException(String message)
    {
        super(message);
    }
}
