package com.rsa.command;

import com.rsa.ims.common.NamedMapThreadLocal;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Named thread local Map<br>
 * Contains pairs of {@link TargetableCommand} classes and {@link ValidatorEntry} instances.
 */
final class ValidatorMap extends NamedMapThreadLocal<Map<Class<? extends TargetableCommand>, ValidatorEntry>> {
	ValidatorMap() {
		super( "Command to validator map" );
	}

	@Override
	protected Map<Class<? extends TargetableCommand>, ValidatorEntry> initialValue() {
		// Class objects are unique per class loader, so identity comparison is enough. Each thread
		// gets its own map, so it needs no locking.
		return new IdentityHashMap<Class<? extends TargetableCommand>, ValidatorEntry>();
	}
}
