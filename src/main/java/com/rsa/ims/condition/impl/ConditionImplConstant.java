package com.rsa.ims.condition.impl;

interface ConditionImplConstant {
	// evaluation error - no error
	int EVA_ERR_NO_ERROR = 0x00000000;

	// evaluation error - missing value
	int EVA_ERR_MISSING_VALUE = 0x00000001;

	// evaluation error - arithmetic
	int EVA_ERR_ARITHMETIC = 0x00000002;

	// evaluation error - null pointer exception
	int EVA_ERR_NULL_POINTER = 0x00000004;

	// evaluation error - invalid type
	int EVA_ERR_INVALID_TYPE = 0x00000008;

	// evaluation error - IP functions failed to get IP address
	int EVA_ERR_IP_FUNCTION_FAILED = 0x00000010;

	// evaluation error - invalid operator
	int EVA_ERR_INVALID_OP = 0x00000020;

	// evaluation error - other error
	int EVA_ERR_OTHER = 0x00000040;

}
