package ata.core.util;

/**
 * Messages shown to the user when a call or the game data fails.
 */
public enum ErrorMessage {
	NO_CONNECTION("Unable to reach the server. Please check your connection and try again."),
	INVALID_RESPONSE("The server sent an answer that could not be read. Please try again."),
	INVALID_HOOK_RESPONSE("The server sent %s data that could not be read. Please try again."),
	COULDNT_UPDATE("Unable to update. Please try again."),
	LOGIN_RETRY("Unable to login. Please try again."),
	LOAD_GAME_SESSION("Unable to load the game session. Please try again."),
	TECH_TREE_READ("Unable to read the game data. Please try again."),
	CACHE("Unable to read the saved game data. Please try again.");

	private final String message;

	private ErrorMessage(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

	/**
	 * Puts what failed into the message, e.g. a hook's friendly name.
	 */
	public String getMessage(String what) {
		return String.format(message, what);
	}
}
