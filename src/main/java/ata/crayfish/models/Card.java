package ata.crayfish.models;

/**
 * A playing card: value 1 (ace) to 13 (king) and suit 0 to 3. Its face is the texture
 * cards/faces/VALUE-SUIT.
 */
public class Card {
    private final int cardValue;
    private final int cardSuit;

    public Card(int cardValue, int cardSuit) {
        this.cardValue = cardValue;
        this.cardSuit = cardSuit;
    }

    public int getCardValue() {
        return cardValue;
    }

    public int getCardSuit() {
        return cardSuit;
    }
}
