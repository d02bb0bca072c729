package ata.crayfish.casino.bonusgame;

import ata.crayfish.casino.interfaces.WheelGameChoice;

/**
 * The wheel bonus game. Its scene is not part of this program; the Wheel and WheelDetails sprites
 * report to it through WheelGameDelegate.
 */
public class WheelGame {

    public interface WheelGameDelegate {
        /**
         * The wheel has stopped on the result given to Wheel.setResult.
         */
        void onReachedResult();

        /**
         * The segment at index holds a prize with no art of its own: hand the wheel an actor for
         * it, of about size units, through Wheel.setWheelItem.
         */
        void onGetWheelItem(int index, int size, WheelGameChoice choice);

        /**
         * true: spin again; false: continue to the game.
         */
        void onSpinAgainPrompt(boolean spinAgain);

        /**
         * true: defuse the bomb; false: give up.
         */
        void onDefuseBombPrompt(boolean defuse);
    }
}
