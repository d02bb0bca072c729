package ata.crayfish.casino.interfaces;

import ata.crayfish.casino.interfaces.slots.BonusGameData;

import java.util.List;

/**
 * What one segment of a bonus wheel holds: chips (no specials), a bomb (a special of type 4) or a
 * prize (another special).
 */
public interface WheelGameChoice {
    int getChoiceId();

    List<? extends BonusGameData.BonusGameChoiceSpecial> getSpecials();

    long getWinAmount();
}
