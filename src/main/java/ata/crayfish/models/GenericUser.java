package ata.crayfish.models;

/**
 * A player as the game's scenes show one.
 */
public class GenericUser {
    public final String username;

    public GenericUser(String username) {
        this.username = username;
    }
}
