/*
 * Headless libGDX tests of the casino's scene2d sprites: the bonus wheel, its details panel, the
 * reward item bar, leaderboard seats, avatars and lights. A single HeadlessGame is shared by the
 * whole class; stage and texture work goes through headless.call, which returns the lambda's
 * value, and waitUntil polls while animations run. The test class itself is the WheelGameDelegate
 * given to the wheel and the details panel, and each callback is recorded as a string in told, so
 * tests check what was reported and in what order. After every test all tweens are killed and the
 * stage is cleared, so the next test starts empty.
 */
package ata.crayfish.casino.sprite;

import static ata.crayfish.HeadlessGame.find;
import static ata.crayfish.HeadlessGame.shownTexts;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import ata.crayfish.CrayfishGame;
import ata.crayfish.HeadlessGame;
import ata.crayfish.casino.bonusgame.WheelGame;
import ata.crayfish.casino.interfaces.WheelGameChoice;
import ata.crayfish.models.GenericUser;
import ata.crayfish.models.WheelChoice;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;

import org.json.JSONArray;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SpritesTest implements WheelGame.WheelGameDelegate {

    private static HeadlessGame headless;
    private static CrayfishGame game;

    /** What the delegate was told, in order. */
    private final List<String> told = new CopyOnWriteArrayList<String>();

    @BeforeClass
    public static void startGame() throws Exception {
        headless = new HeadlessGame();
        game = headless.game;
    }

    @AfterClass
    public static void stopGame() {
        headless.close();
    }

    @After
    public void clearStage() throws Exception {
        headless.call(() -> {
            // Tweens are killed before clearing so none keeps animating actors that have been
            // removed from the stage.
            game.tweenManager.killAll();
            game.stage.clear();
            return null;
        });
    }

    @Test
    public void wheelLandsInsideTheResultSegmentAndTellsItsDelegateOnce() throws Exception {
        Wheel wheel = placeWheel();
        headless.call(() -> {
            wheel.spinWheel(500);
            // 103 is the third of the eight choices placeWheel gives, so the wheel must land in
            // segment 2.
            wheel.setResult(103);
            return null;
        });
        headless.waitUntil(() -> !wheel.isSpinning());
        // Choice 103 is segment 2 of 8, whose 45 degrees are centred on 90; the landing point keeps
        // out of the outer 10% on each side.
        float rotation = headless.call(() -> wheel.getChildren().first().getRotation() % 360);
        // The tolerance is 0.4 × 45 = 18 degrees, which is the inner 80% of the segment around 90.
        assertEquals(90, rotation, 0.4f * 45);
        assertEquals(asList("reached"), told);
    }

    @Test
    public void stoppedSpinRestsAtTheStartingAngleWithoutAResult() throws Exception {
        Wheel wheel = placeWheel();
        headless.call(() -> {
            // A negative speed, stopped without any result being set.
            wheel.spinWheel(-500);
            wheel.stopWheel();
            return null;
        });
        headless.waitUntil(() -> !wheel.isSpinning());
        // 8 segments rest at 112.5 degrees, the first odd number of half segments past 90.
        assertEquals(112.5f, headless.call(() -> wheel.getChildren().first().getRotation()), 0);
        // The wheel is ready again, and no callback was made.
        assertEquals(true, headless.call(wheel::isReady));
        assertEquals(asList(), told);
    }

    @Test
    public void updateWheelReplacesKnownChoicesUpToAnUnknownOne() throws Exception {
        Wheel wheel = placeWheel();
        // 104 becomes a prize with a type 2 special, 999 is not on the wheel, and 105 follows it.
        ArrayList<WheelChoice> updated = choices("[{choice_id: 104, specials: [{type: 2}]},"
                + " {choice_id: 999, win_amount: 1}, {choice_id: 105, specials: [{type: 2}]}]");
        Texture oldWedge = headless.call(() -> {
            wheel.updateWheel(updated);
            // Segment 3 holds 104, the fourth choice; its wedge texture is taken before the update
            // replaces it.
            return wedgeTexture(wheel, 3);
        });
        // Segment 3 is rebuilt with the new choice, a prize that asks for its art; 105 comes after
        // the unknown 999 and is left as it was.
        headless.waitUntil(() -> !told.isEmpty());
        assertEquals(asList("item 3: 104"), told);
        // The replaced wedge's texture is released, and so are all of them with a new round.
        assertEquals(0, oldWedge.getTextureObjectHandle());
        headless.call(() -> {
            Texture wedge = wedgeTexture(wheel, 0);
            // Starting a new round with an empty list disposes the wedge texture of segment 0 as
            // well.
            wheel.setBonusGame(new ArrayList<WheelChoice>(), 3);
            assertEquals(0, wedge.getTextureObjectHandle());
            return null;
        });
    }

    private static Texture wedgeTexture(Wheel wheel, int segment) {
        // The wheel's first child is the group of segments, and each segment group's first child
        // is its wedge Image.
        Group segments = (Group) wheel.getChildren().first();
        return imageTexture(((Group) segments.getChild(segment)).getChild(0));
    }

    /** The texture an Image of a picture or wedge was made with. */
    private static Texture imageTexture(Actor image) {
        return ((TextureRegionDrawable) ((Image) image).getDrawable()).getRegion().getTexture();
    }

    @Test
    public void detailsButtonsReachTheDelegateOncePerPress() throws Exception {
        WheelDetails details = headless.call(() -> {
            // The test is passed as the delegate, so presses land in told.
            WheelDetails wheelDetails = new WheelDetails(game, this);
            wheelDetails.setPosition(240, 400);
            game.stage.addActor(wheelDetails);
            wheelDetails.fadeGeneralInfo(false, 0);
            wheelDetails.setGeneralInfoButtonVisibility(true);
            return wheelDetails;
        });
        // Continue and spin again sit 170 below the centre, 62.5 to either side. A second press
        // while a button shows pressed is dropped, but its partner still answers.
        headless.press(177.5f, 230);
        headless.press(177.5f, 230);
        headless.press(302.5f, 230);
        assertEquals(asList("spin again false", "spin again true"), told);
        // Presses at most 200 times, until the pressed state has worn off and continue answers
        // again.
        for (int i = 0; i < 200 && told.size() < 3; i++) {
            headless.press(177.5f, 230);
        }
        assertEquals("spin again false", told.get(2));

        // No and yes sit 390 below the centre, 45 to either side, over the general info.
        headless.call(() -> {
            details.fadeDetails(false, 0);
            return null;
        });
        // No is at 240 − 45 = 195 and yes is at 240 + 45 = 285, at 400 − 390 = 10.
        headless.press(195, 10);
        headless.press(195, 10);
        headless.press(285, 10);
        // subList skips the three spin-again answers recorded earlier.
        assertEquals(asList("defuse false", "defuse true"), told.subList(3, told.size()));
    }

    @Test
    public void itemBarShowsGlowingThenFilledThenEmptySlots() throws Exception {
        headless.call(() -> {
            ItemBar bar = new ItemBar(game, 5, 1);
            // With 5 slots, progress 3 with 1 glowing gives one slot at 2 (glow), two at 1
            // (filled) and two at 0, which are hidden.
            bar.setProgress(3, 1);
            assertEquals(asList(2, 1, 1, 0, 0), bar.items);
            assertEquals(asList(true, true, true, false, false), visible(bar.itemSprites));
            assertSame(texture("reward_item_glow-1"), drawn(bar.itemSprites.get(0)).getTexture());
            assertSame(texture("reward_item-1"), drawn(bar.itemSprites.get(1)).getTexture());

            bar.setProgress(1, 0);
            // Progress 1 with 0 glowing leaves one filled slot and no glow.
            assertEquals(asList(1, 0, 0, 0, 0), bar.items);
            assertEquals(asList(true, false, false, false, false), visible(bar.itemSprites));
            assertSame(texture("reward_item-1"), drawn(bar.itemSprites.get(0)).getTexture());
            return null;
        });
    }

    @Test
    public void leaderboardSeatsShowRanksAndLoseTheirUsers() throws Exception {
        GenericUser bob = new GenericUser("bob");
        List<CommunityBonusPlayerTile> seats = headless.call(() -> {
            LeaderboardContextPanel panel = new LeaderboardContextPanel(game, new ClickListener(),
                    new ClickListener(), new ClickListener(), false);
            game.stage.addActor(panel);
            // Ranks 7, 1500 and 0 with winnings 1234, 0 and 5; winnings show with thousands
            // separators.
            panel.setUsers(asList(new GenericUser("ann"), bob, new GenericUser("cy")), asList(7, 1500, 0),
                    asList(1234L, 0L, 5L), false);
            List<CommunityBonusPlayerTile> tiles = find(panel, CommunityBonusPlayerTile.class);
            // Winnings, then the rank: from 1000 in the smaller label, and none for rank 0.
            assertEquals(asList("1,234", "7"), shownTexts(tiles.get(0)));
            assertEquals(asList("0", "1,500"), shownTexts(tiles.get(1)));
            assertEquals(asList("5"), shownTexts(tiles.get(2)));

            // Removing without animation clears the user and the winnings text at once, while the
            // rank stays.
            panel.removeUser(0, false);
            assertNull(tiles.get(0).getUser());
            assertEquals(asList("", "7"), shownTexts(tiles.get(0)));
            panel.removeUser(1, true);
            return tiles;
        });
        // An animated removal keeps the user until the old avatar has slid out.
        assertSame(bob, headless.call(() -> seats.get(1).getUser()));
        headless.waitUntil(() -> seats.get(1).getUser() == null);
    }

    @Test
    public void avatarCropsToACentredSquareAndGiftPadsToOne() throws Exception {
        headless.call(() -> {
            // 100 × 60 is cropped to 60 × 60, and the 30 × 20 gift is padded to 30 × 30.
            Actor avatar = GameAvatar.getAvatar(png(100, 60));
            assertEquals(60, avatar.getWidth(), 0);
            assertEquals(60, avatar.getHeight(), 0);
            Actor gift = GameAvatar.getGift(png(30, 20));
            assertEquals(30, gift.getWidth(), 0);
            assertEquals(30, gift.getHeight(), 0);
            return null;
        });
    }

    @Test
    public void avatarsWithoutAFrameCentreTheirPictureAndReleaseTheOldOne() throws Exception {
        headless.call(() -> {
            // The default picture, 78 pixels at 0.51, is centred like a 40-unit decoded one.
            assertEquals(-20, new GameAvatar(game, false).getChildren().first().getX(), 0);

            GameAvatar avatar = new GameAvatar(game, false, png(80, 80), false);
            Texture first = imageTexture(avatar.getChildren().first());
            // refresh swaps in a new picture: there is still a single child, and the first texture
            // is disposed.
            avatar.refresh();
            assertEquals(1, avatar.getChildren().size);
            assertEquals(0, first.getTextureObjectHandle());
            return null;
        });
    }

    @Test
    public void lightShowsOneColourPerDelayFromItsOffset() throws Exception {
        headless.call(() -> {
            LightSprite light = new LightSprite(game, 250, 1);
            light.setPosition(30, 40);
            light.act(0.6f);
            // 0.6 s / 0.25 s + offset 1 = 3.4, and 3 % 3 = 0: red, drawn where the light is.
            Recorder drawn = drawn(light);
            assertSame(texture("community_bonus/red_light"), drawn.getTexture());
            assertEquals(30, drawn.x, 0);
            // With offset 0: 0.6 / 0.25 = 2.4, and 2 % 3 = 2 gives yellow.
            light.setOffset(0);
            assertSame(texture("community_bonus/yellow_light"), drawn(light).getTexture());
            return null;
        });
    }

    private Wheel placeWheel() throws Exception {
        // Eight choices, 101 to 108, one for each of the wheel's 8 segments.
        ArrayList<WheelChoice> choices = choices("[{choice_id: 101}, {choice_id: 102}, {choice_id: 103},"
                + " {choice_id: 104}, {choice_id: 105}, {choice_id: 106}, {choice_id: 107}, {choice_id: 108}]");
        return headless.call(() -> {
            Wheel wheel = new Wheel(game, this, 8, Color.WHITE, asList(Color.NAVY, Color.FIREBRICK));
            game.stage.addActor(wheel);
            // peek returns the last child, the frame the wheel built; setBonusGame must replace
            // it, which leaves two children.
            Actor firstFrame = wheel.getChildren().peek();
            wheel.setBonusGame(choices, 2);
            // The round's border replaces the first one.
            assertNull(firstFrame.getParent());
            assertEquals(2, wheel.getChildren().size);
            return wheel;
        });
    }

    private static ArrayList<WheelChoice> choices(String json) throws Exception {
        JSONArray array = new JSONArray(json);
        ArrayList<WheelChoice> choices = new ArrayList<WheelChoice>();
        for (int i = 0; i < array.length(); i++) {
            choices.add(new WheelChoice(array.getJSONObject(i)));
        }
        return choices;
    }

    private static List<Boolean> visible(List<? extends Actor> actors) {
        List<Boolean> visible = new ArrayList<Boolean>();
        for (Actor actor : actors) {
            visible.add(actor.isVisible());
        }
        return visible;
    }

    private static Texture texture(String name) {
        // Tests compare textures by identity with the ones the game loaded under each name.
        return game.getTexture(name).getTexture();
    }

    private static byte[] png(int width, int height) throws Exception {
        // Encodes a blank RGBA pixmap of the given size as PNG bytes, then disposes the pixmap
        // once it has been written.
        Pixmap pixmap = new Pixmap(width, height, Pixmap.Format.RGBA8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new PixmapIO.PNG().write(out, pixmap);
        pixmap.dispose();
        return out.toByteArray();
    }

    /** The first thing actor draws. */
    private static Recorder drawn(Actor actor) {
        Recorder recorder = new Recorder();
        // Draws with parent alpha 1 into a Recorder, which keeps only the first draw.
        actor.draw(recorder, 1);
        return recorder;
    }

    /** A batch that keeps the texture and x of its first draw instead of drawing. */
    private static class Recorder extends SpriteBatch {
        private Texture texture;
        private float x;

        Recorder() {
            // Size 1 is enough, because both draw overloads used here are overridden and record
            // instead of drawing.
            super(1);
        }

        Texture getTexture() {
            return texture;
        }

        @Override
        public void draw(Texture texture, float[] vertices, int offset, int count) {
            // vertices[offset] is the x of the first vertex.
            record(texture, vertices[offset]);
        }

        @Override
        public void draw(TextureRegion region, float x, float y, float originX, float originY, float width,
                float height, float scaleX, float scaleY, float rotation) {
            record(region.getTexture(), x);
        }

        private void record(Texture texture, float x) {
            // Only the first draw is kept, so later draws such as children cannot overwrite it.
            if (this.texture == null) {
                this.texture = texture;
                this.x = x;
            }
        }
    }

    @Override
    public void onReachedResult() {
        told.add("reached");
    }

    @Override
    public void onGetWheelItem(int index, int size, WheelGameChoice choice) {
        // Recorded as "item index: choice id", for example "item 3: 104".
        told.add("item " + index + ": " + choice.getChoiceId());
    }

    @Override
    public void onSpinAgainPrompt(boolean spinAgain) {
        told.add("spin again " + spinAgain);
    }

    @Override
    public void onDefuseBombPrompt(boolean defuse) {
        told.add("defuse " + defuse);
    }
}
