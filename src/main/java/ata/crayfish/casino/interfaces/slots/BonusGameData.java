package ata.crayfish.casino.interfaces.slots;

/**
 * A slot machine's bonus game as the server describes it.
 */
public interface BonusGameData {

    /**
     * Something a bonus game choice carries besides chips; type 4 is a bomb.
     */
    interface BonusGameChoiceSpecial {
        int getType();
    }
}
