package ata.core.managers;

import ata.core.clients.Client;

/**
 * A manager that talks to the server for the logged-in user, whom the game names.
 */
public abstract class BaseRemoteManager {

	protected final Client client;

	public BaseRemoteManager(Client client) {
		this.client = client;
	}

	/**
	 * The logged-in user's id, or null while nobody is logged in.
	 */
	public abstract Integer getUserId();
}
