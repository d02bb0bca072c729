package ata.crayfish.casino.interfaces;

import ata.crayfish.models.GenericUser;

/**
 * A seat in a row of players.
 */
public interface PlayerTile {
    /**
     * The player seated, or null when the seat is empty.
     */
    GenericUser getUser();

    /**
     * Whether the seat's avatar is showing.
     */
    boolean isShown();
}
