package com.rsa.ims.cache.clustersupport;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Value bean containing an individual node's data for a cluster topology.
 * See {@link #equals(Object)}, {@link #hashCode()} and {@link #toString()}
 * for details.
 * <p>
 * When addresses are specified, they are immediately sorted ascending and
 * exposed a (unmodifiable) collection. For equality tests, address sets are
 * considered unordered, that is they are equal if they contain the same
 * items.
 */
public class IMSCacheClusterNode {
	
	private final String name;
	private final String hostName;
	private final String listeningAddress;
	/**
	 * Holds the addresses sorted ascending and unmodifiable, or an empty list when none were
	 * given; it is never null.
	 */
	private final Collection<String> addresses;

	/**
	 * The strings are kept as given, nulls included. Only a null array is replaced, by an empty
	 * list. A null element inside the array makes the sort throw NullPointerException.
	 */
	public IMSCacheClusterNode(
			String name,
			String hostName,
			String listeningAddress,
			String[] addresses) {
		this.name = name;
		this.hostName = hostName;
		this.listeningAddress = listeningAddress;
		
		if (addresses == null) {
			this.addresses = Collections.emptyList();
		} else {
			// Arrays.asList is backed by the caller's array, so sorting also reorders that array,
			// and later writes to the array show through this collection.
			List<String> sorted = Arrays.asList(addresses);
			Collections.sort(sorted);
			this.addresses = Collections.unmodifiableCollection(sorted);
		}
	}

	public String getName() {
		return name;
	}

	public String getHostName() {
		return hostName;
	}

	public String getListeningAddress() {
		return listeningAddress;
	}

	public Collection<String> getAddresses() {
		return addresses;
	}
	
	@Override
	public int hashCode() {
		// HashCodeBuilder throws IllegalArgumentException unless both seeds are odd and non-zero.
		// The address array is hashed element by element, in sorted order.
		HashCodeBuilder hcb = new HashCodeBuilder(124351, 56343);
		// The hash uses the sorted address order, so nodes with equal address sets also hash
		// equally.
		hcb.append(addresses.toArray())
			.append(hostName)
			.append(listeningAddress)
			.append(name);
		return hcb.toHashCode();
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {return true;}
		// A null obj fails this test and gives false. Subclass instances pass it.
		if (!(obj instanceof IMSCacheClusterNode)) {return false;}
		
		IMSCacheClusterNode other = (IMSCacheClusterNode)obj;
		
		// StringUtils.equals counts two nulls as equal, so nodes whose fields are both null
		// compare equal.
		if (!StringUtils.equals(hostName, other.hostName)) {return false;}
		if (!StringUtils.equals(listeningAddress, other.listeningAddress)) {return false;}
		if (!StringUtils.equals(name, other.name)) {return false;}
		
		// Address collection is considered as a /set/, so the same set
		// of addresses in different order are considered to be equal.
		if (addresses == null) {
			if (other.addresses != null) {return false;}
		} else {
			// Comparing sizes and then containsAll treats the addresses as a set; with duplicates,
			// [a,a,b] and [a,b,b] would compare equal.
			if (addresses.size() != other.addresses.size()) {return false;}
			if (!addresses.containsAll(other.addresses)) {return false;}
		}
		
		return true;
	}
	
	@Override
	public String toString() {
		return "IMSCacheClusterNode [name=" + name + ", hostName="
				+ hostName + ", listeningAddress=" + listeningAddress
				+ ", addresses=" + addresses + "]";
	}
}
