/*
 * Each entry either skips validation (the no-argument constructor) or holds an iscreen factory
 * configuration. validate builds a ValidationServiceWrapper for the command's class name only when
 * the entry is enabled. It rethrows iscreen failures as the command-layer ValidationException,
 * carrying label and message pairs.
 */
package com.rsa.command;

import com.rsa.command.exception.ValidationException;
import com.rsa.common.NameValuePair;

import java.util.List;

import org.iscreen.ValidationFactoryConfig;
import org.iscreen.ValidationFailure;
import org.iscreen.ValidationService;
import org.iscreen.ValidationServiceWrapper;

/**
 * Entry in the {@link ValidatorMap}.<br>
 * Contains the validation factory configuration and by-pass option.
 */
final class ValidatorEntry {
	private final boolean enabled;

	private final ValidationFactoryConfig factory;

	ValidatorEntry() {
		// disabled
		enabled = false;
		factory = null;
	}

	ValidatorEntry( ValidationFactoryConfig factory ) {
		// enabled
		enabled = true;
		this.factory = factory;
	}

	void validate( final TargetableCommand cmd ) throws ValidationException {
		try {
			// execute validator if available
			if ( enabled ) {
				// only instantiate validator when needed
				final ValidationService service = new ValidationServiceWrapper( factory, cmd.getClass().getName() );
				// The service is keyed by the runtime class name, so a subclass is validated under
				// its own name rather than its parent's.
				service.validate( cmd );
			}
		}
		catch ( org.iscreen.ValidationException e ) {
			throw new ValidationException( getNameValuePair( e ) );
		}
	}

	/**
	 * Each iscreen failure becomes one NameValuePair in the same order, so an empty failure list
	 * yields an empty array rather than null.
	 */
	private NameValuePair[] getNameValuePair( final org.iscreen.ValidationException ex ) {
		final List<ValidationFailure> failures = ex.getFailures();
		NameValuePair[] errors = new NameValuePair[failures.size()];

		for ( int i = 0; i < failures.size(); i++ ) {
			ValidationFailure failure = failures.get( i );
			errors[i] = new NameValuePair( failure.getLabel(), failure
					.getMessage() );
		}
		return errors;
	}
}
