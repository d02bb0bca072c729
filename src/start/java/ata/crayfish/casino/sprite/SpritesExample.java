/*
 * Runs CrayfishGame through HeadlessGame and drives several sprites in turn: a wheel spun and
 * stopped on choice 103, an item bar animating an item into index 3, a leaderboard panel dropping
 * its second user, a card flip, and the wheel details' buttons. Each setup step runs inside
 * headless.call, and the test thread then waits through headless.waitUntil, mostly on the shared
 * done flag that onReachedResult and the animation callbacks set. waitForDone clears that flag so
 * the next step starts from false. The class is also the delegate of the wheel and of the details,
 * so their callbacks print what a scene would react to.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.HeadlessGame;
import ata.crayfish.casino.bonusgame.WheelGame;
import ata.crayfish.casino.interfaces.WheelGameChoice;
import ata.crayfish.models.Card;
import ata.crayfish.models.GenericUser;
import ata.crayfish.models.WheelChoice;
import ata.crayfish.sprite.SpriteActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import org.json.JSONArray;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The README example: CrayfishGame in libGDX's headless backend. As the wheel bonus scene would, it
 * places a wheel, spins it, sets a result and runs frames until it stops; then it drives the item
 * bar, the leaderboard panel's seats, a card flip and the wheel details' buttons, printing what
 * each ends at.
 */
public class SpritesExample implements WheelGame.WheelGameDelegate {

    /**
     * Eight choices, so each wheel segment spans 360 / 8 = 45 degrees and choice 103, the third,
     * sits in segment 2.
     */
    private static final String CHOICES = "[{choice_id: 101, win_amount: 100}, {choice_id: 102, win_amount: 250},"
            + " {choice_id: 103, win_amount: 500}, {choice_id: 104, specials: [{type: 4}]},"
            + " {choice_id: 105, win_amount: 1000}, {choice_id: 106, specials: [{type: 1}]},"
            + " {choice_id: 107, win_amount: 50}, {choice_id: 108, win_amount: 5000}]";

    private HeadlessGame headless;
    private Wheel wheel;
    /**
     * Written from the game's callbacks and read by the test thread inside waitUntil; volatile so
     * the waiting loop sees each write.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        try (HeadlessGame headless = new HeadlessGame()) {
            this.headless = headless;
            final CrayfishGame game = headless.game;
            JSONArray array = new JSONArray(CHOICES);
            final ArrayList<WheelChoice> choices = new ArrayList<WheelChoice>();
            for (int i = 0; i < array.length(); i++) {
                choices.add(new WheelChoice(array.getJSONObject(i)));
            }

            // The result is set after spinWheel has started; the wheel then calls onReachedResult
            // when it comes to rest, which releases the waitForDone below.
            headless.call(() -> {
                wheel = new Wheel(game, this, choices.size(), Color.WHITE, Arrays.asList(Color.NAVY, Color.FIREBRICK));
                wheel.setPosition(240 - wheel.getWidth() / 2, 450);
                game.stage.addActor(wheel);
                wheel.setBonusGame(choices, 1);
                wheel.spinWheel(500);
                wheel.setResult(103);
                return null;
            });
            waitForDone();
            // The first child is read as the turning disc; its angle mod 360 divided by 45 and
            // rounded gives the segment, e.g. 100 degrees gives 2, and the final % 8 folds 350
            // degrees, which rounds to 8, back to segment 0.
            float rotation = headless.call(() -> wheel.getChildren().first().getRotation() % 360);
            System.out.printf("wheel: stopped at %.1f degrees, segment %d (choice 103 is segment 2)%n",
                    rotation, Math.round(rotation / 45) % 8);

            // The animation's end callback sets done, so waitForDone returns only after the item
            // has landed at index 3 as STATUS_FILLED; bar.items is then read through call, on the
            // game's side.
            final ItemBar bar = headless.call(() -> {
                ItemBar itemBar = new ItemBar(game, 5, 1);
                itemBar.setPosition(80, 380);
                game.stage.addActor(itemBar);
                itemBar.setProgress(2, 1);
                itemBar.animateItemToIndex(new Vector2(160, 200), 3, ItemBar.STATUS_FILLED, () -> done = true);
                return itemBar;
            });
            waitForDone();
            System.out.println("item bar: slots " + headless.call(() -> bar.items) + " (0 empty, 1 filled, 2 glowing)");

            final LeaderboardContextPanel panel = headless.call(() -> {
                LeaderboardContextPanel leaderboard = new LeaderboardContextPanel(game, new ClickListener(),
                        new ClickListener(), new ClickListener(), false);
                leaderboard.setPosition(240, 330);
                game.stage.addActor(leaderboard);
                leaderboard.setUsers(Arrays.asList(new GenericUser("ann"), new GenericUser("bob"), new GenericUser("cy")),
                        Arrays.asList(1, 2, 1500), Arrays.asList(25000L, 1200L, 300L), false);
                leaderboard.removeUser(1, true);
                return leaderboard;
            });
            // removeUser does not empty the seat at once, so the test waits until the second tile
            // reports no user before printing every seat.
            headless.waitUntil(() -> HeadlessGame.find(panel, CommunityBonusPlayerTile.class).get(1).getUser() == null);
            headless.call(() -> {
                for (CommunityBonusPlayerTile tile : HeadlessGame.find(panel, CommunityBonusPlayerTile.class)) {
                    System.out.println("leaderboard seat: " + (tile.getUser() == null ? "(empty)" : tile.getUser().username)
                            + ", winnings and rank " + HeadlessGame.shownTexts(tile));
                }
                return null;
            });

            // The flip's end callback sets done; after it, the card's first child, read as its
            // back, has its opacity printed.
            final CardSprite card = headless.call(() -> {
                CardSprite cardSprite = new CardSprite(game, new Card(12, 2));
                cardSprite.setPosition(400, 200);
                game.stage.addActor(cardSprite);
                cardSprite.flip(false, () -> done = true);
                return cardSprite;
            });
            waitForDone();
            System.out.println("card: flipped to cards/faces/12-2, its back's opacity "
                    + headless.call(() -> card.getChildren().first().getColor().a));

            final WheelDetails details = headless.call(() -> {
                WheelDetails wheelDetails = new WheelDetails(game, this);
                wheelDetails.setPosition(240, 400);
                game.stage.addActor(wheelDetails);
                wheelDetails.fadeDetails(false, 0);
                return wheelDetails;
            });
            // The yes button is tapped twice: the second tap falls while it shows pressed.
            headless.press(285, 10);
            headless.press(285, 10);
            headless.press(195, 10);
            // Zero-length fades swap the details panel for the general info panel and show its
            // button; the wait below holds the last two presses back until the swap has finished.
            headless.call(() -> {
                details.fadeDetails(true, 0);
                details.fadeGeneralInfo(false, 0);
                details.setGeneralInfoButtonVisibility(true);
                return null;
            });
            // The details panel, the second child, hides when its fade out ends.
            headless.waitUntil(() -> !details.getChildren().get(1).isVisible());
            headless.press(302.5f, 230);
            headless.press(177.5f, 230);
        }
    }

    /**
     * Blocks until a callback sets done, then clears it so the next step's wait does not return on
     * a stale true.
     */
    private void waitForDone() throws Exception {
        headless.waitUntil(() -> done);
        done = false;
    }

    @Override
    public void onReachedResult() {
        // Called by the wheel when it stops on the result set above.
        done = true;
    }

    @Override
    public void onGetWheelItem(int index, int size, WheelGameChoice choice) {
        System.out.println("wheel: segment " + index + " shows its prize with the scene's art");
        wheel.setWheelItem(index, new SpriteActor(headless.game.getTexture("icons/diamond")), choice);
    }

    @Override
    public void onSpinAgainPrompt(boolean spinAgain) {
        System.out.println("wheel details: " + (spinAgain ? "spin again" : "continue to game") + " pressed");
    }

    @Override
    public void onDefuseBombPrompt(boolean defuse) {
        System.out.println("wheel details: " + (defuse ? "yes (defuse)" : "no (give up)") + " pressed");
    }
}
