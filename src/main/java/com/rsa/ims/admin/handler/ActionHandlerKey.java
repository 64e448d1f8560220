package com.rsa.ims.admin.handler;

/**
 * Key of an action handler: the resource type acted upon and the action name ("CREATE", "READ",
 * "UPDATE", "DELETE"). Two keys are equal when both parts are equal, so a key serves to look up
 * the handler table.
 */
public final class ActionHandlerKey {

	private final String resource;
	private final String action;

	public ActionHandlerKey(String resource, String action) {
		this.resource = resource;
		this.action = action;
	}

	public String getResource() {
		return this.resource;
	}

	public String getAction() {
		return this.action;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The class is final, so this instanceof test keeps equals symmetric.
		if (!(obj instanceof ActionHandlerKey)) {
			return false;
		}
		final ActionHandlerKey other = (ActionHandlerKey) obj;
		return (this.resource == null ? other.resource == null : this.resource.equals(other.resource))
				&& (this.action == null ? other.action == null : this.action.equals(other.action));
	}

	@Override
	public int hashCode() {
		// Null parts hash as 0, so resource "a" with a null action hashes to 31 * 97 = 3007.
		return 31 * (this.resource == null ? 0 : this.resource.hashCode()) + (this.action == null ? 0 : this.action.hashCode());
	}

	@Override
	public String toString() {
		return "ActionHandlerKey{resource=" + this.resource + ", action=" + this.action + "}";
	}
}
