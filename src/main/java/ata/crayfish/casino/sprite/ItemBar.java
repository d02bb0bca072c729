/*
 * Draws a horizontal collection bar with one slot per item, a row of lights on each side, and
 * per-slot item tiles whose texture follows a status: empty, filled or glowing. The items list
 * records each slot's status and is kept in step with the visible tiles by setItemAtIndex and
 * setProgress. animateItemToIndex flies a tile in from a point. animateWin spins the tiles and
 * sends per-slot copies out to given points. All layout is computed in the constructor from the
 * fixed 320-unit width and the bar texture's height, and animations run on the game's shared tween
 * manager.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.casino.tween.TweenUtils;
import ata.crayfish.sprite.SpriteActor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

import java.util.ArrayList;
import java.util.List;

public class ItemBar extends Group {
    public static final int STATUS_EMPTY = 0;
    public static final int STATUS_FILLED = 1;
    public static final int STATUS_GLOWING = 2;
    /**
     * Every slot texture name ends with a hyphen and this id, so it selects the texture set.
     */
    int itemId = 1;
    int numCollected;
    int numTotalCollected;
    List<LightSprite> leftLights = new ArrayList<>();
    List<LightSprite> rightLights = new ArrayList<>();
    /**
     * itemSprites and itemSpritesCopies hold one tile per slot at the same index. The first shows
     * the slot's status; the copy is visible only around a flight set up by
     * moveItemCopyToLocation.
     */
    List<Tile> itemSprites = new ArrayList<Tile>();
    List<Tile> itemSpritesCopies = new ArrayList<>();
    List<SpriteActor> spaces = new ArrayList<SpriteActor>();
    /**
     * One status per slot, all starting at STATUS_EMPTY.
     */
    List<Integer> items = new ArrayList<>();
    final int LIGHT_SIZE = 12;
    final int LIGHT_OFFSET = 4;
    final int LIGHT_SPACING = 6;
    final int ITEM_OFFSET = 10;
    final int ITEM_SPACING = 5;
    final int ITEM_SIZE = 16;
    int numItems;
    CrayfishGame game;
    SpriteActor collectionBar;

    /**
     * The bar is stretched to numItems * 21 + 10 units and centred in the 320-unit width; for 10
     * items it is 220 wide at x = 50. Lights and slots are placed from the bar's position, so the
     * bar must be set up first.
     */
    public ItemBar(CrayfishGame game, int numItems, int itemId) {
        this.numItems = numItems;
        this.game = game;
        this.itemId = itemId;

        collectionBar = new SpriteActor(game.getTexture("item_collection/item_bar_large"));
        collectionBar.setSize(numItems * (ITEM_SPACING + ITEM_SIZE) + ITEM_OFFSET, collectionBar.getHeight());
        collectionBar.setPosition(getWidth() / 2.0f - collectionBar.getWidth() / 2.0f, 0.0f);
        addActor(collectionBar);

        setupLights();
        setupItems();
    }

    private void setupItems() {
        for (int i = 0; i < numItems; i++) {

            items.add(0);

            SpriteActor space = new SpriteActor(game.getTexture(String.format("reward_item_blank-%d", itemId)));
            // Centres the blank space horizontally on the x that getItemRestingPosition gives this
            // slot.
            space.setPosition((-space.getWidth() / 2.0f) + collectionBar.getX() + 8.0f + ITEM_OFFSET + i * (ITEM_SIZE + ITEM_SPACING), getHeight() / 2.0f - space.getHeight() / 2.0f);
            addActor(space);
            spaces.add(space);

            Tile item = new Tile(game);
            item.setSprite(game.getTexture(getImageForStatus(STATUS_EMPTY)));
            Vector2 xy = getItemRestingPosition(i);
            item.setPosition(xy.x, xy.y);
            item.setVisible(false);
            item.setOrigin(0, 0);
            addActor(item);
            itemSprites.add(item);

            Tile itemCopy = new Tile(game);
            itemCopy.setSprite(game.getTexture(getImageForStatus(STATUS_EMPTY)));
            itemCopy.setPosition(xy.x, xy.y);
            itemCopy.setVisible(false);
            itemCopy.setOrigin(0, 0);
            addActor(itemCopy);
            itemSpritesCopies.add(itemCopy);
        }

    }

    /**
     * Any status other than filled or glowing, including unknown values, falls back to the blank
     * texture.
     */
    private String getImageForStatus(int status) {
        String texName = String.format("reward_item_blank-%d", itemId);
        if (status == STATUS_FILLED) {
            texName = String.format("reward_item-%d", itemId);
        } else if (status == STATUS_GLOWING) {
            texName = String.format("reward_item_glow-%d", itemId);
        }

        return texName;
    }

    private void setupLights() {
        float lightX1 = (collectionBar.getX() - LIGHT_OFFSET);
        float lightX2 = (collectionBar.getX() + collectionBar.getWidth() + LIGHT_OFFSET) - 1;
        // Example: for 10 items lightX1 = 46 and numLights = (46 - 4 + 6) / 18, truncated to 2.
        // Left lights step 18 units leftward from lightX1, and right lights step rightward from
        // lightX2 + 4 = 277. When lightX1 drops below 16, the count is 0 and no lights are made.
        int numLights = (int) ((lightX1 - LIGHT_OFFSET + LIGHT_SPACING) / (LIGHT_SIZE + LIGHT_SPACING));


        for (int i = 0; i < numLights; i++) {
            LightSprite lightSprite = new LightSprite(game, 500.0f, i);
            float y = getHeight() - collectionBar.getHeight() / 2.0f - lightSprite.getHeight() / 2.0f;
            lightSprite.setPosition(lightX1 - i * (LIGHT_SIZE + LIGHT_SPACING) - lightSprite.getWidth(), y);
            leftLights.add(lightSprite);
            addActor(lightSprite);
        }

        for (int i = 0; i < numLights; i++) {
            LightSprite lightSprite = new LightSprite(game, 500.0f, i);
            lightSprite.setPosition(lightX2 + LIGHT_OFFSET + i * (LIGHT_SIZE + LIGHT_SPACING), getHeight() - collectionBar.getHeight() / 2.0f - lightSprite.getHeight() / 2.0f);
            rightLights.add(lightSprite);
            addActor(lightSprite);
        }

    }

    /**
     * Sets the slot instantly with no animation. A non-empty status also snaps the tile back to
     * its resting spot, undoing any position left over from a flight.
     */
    public void setItemAtIndex(int index, int type) {
        items.set(index, type);
        Tile item = itemSprites.get(index);
        if (type == STATUS_EMPTY) {
            item.setVisible(false);
        } else {
            item.setSprite(game.getTexture(getImageForStatus(type)));
            Vector2 xy = getItemRestingPosition(index);
            item.setPosition(xy.x, xy.y);
            item.setOrigin(0, 0);
            item.setVisible(true);
        }
    }

    /**
     * Earlier slots that are still empty are filled at once, so the bar shows no gaps. The target
     * slot's status is recorded before its tile starts flying from source.
     */
    public void animateItemToIndex(Vector2 source, int index, int type, final Runnable nextAction) {

        if (type == STATUS_EMPTY) {
            setItemAtIndex(index, type);
            return;
        }

        for (int i = 0; i < index; i++) {
            if (items.get(i) == STATUS_EMPTY) {
                setItemAtIndex(i, STATUS_FILLED);
            }
        }
        items.set(index, type);


        final Tile item = itemSprites.get(index);
        item.setSprite(game.getTexture(getImageForStatus(type)));
        item.setPosition(source.x, source.y);
        item.setOrigin(0, 0);
        item.setVisible(true);

        Vector2 itemRestingPosition = getItemRestingPosition(index);

        float deltaX = itemRestingPosition.x - source.x;

        // Both waypoints sit 25 units below the resting height, at 35% and 65% of the horizontal
        // distance, so the tile dips on an arc.
        Vector2 secondaryPoint = new Vector2(source.x + deltaX * .65f, itemRestingPosition.y - 25.0f);
        Vector2 firstPoint = new Vector2(source.x + deltaX * .35f, itemRestingPosition.y - 25.0f);

        final float ANIM_SPEED = 100.0f;

        // Each leg takes 10 time units per unit of distance. Example: for source (0, 0) and rest
        // (100, 40), the waypoints are (35, 15) and (65, 15), and the legs are about 38.1, 30 and
        // 43.0 long, giving about 381 + 300 + 430 = 1111 in total.
        float time1 = source.dst(firstPoint) * 1000.0f / ANIM_SPEED;
        float time2 = firstPoint.dst(secondaryPoint) * 1000.0f / ANIM_SPEED;
        float time3 = secondaryPoint.dst(itemRestingPosition) * 1000.0f / ANIM_SPEED;

        float totalTime = time1 + time2 + time3;

        Tween firstTween = Tween.to(item, ActorAccessor.POSITION, totalTime);
        firstTween.target(itemRestingPosition.x, itemRestingPosition.y);
        firstTween.waypoint(firstPoint.x, firstPoint.y);
        firstTween.waypoint(secondaryPoint.x, secondaryPoint.y);
        firstTween.ease(Sine.INOUT);

        Timeline scaleSequence = Timeline.createSequence();

        float scaleTime1 = totalTime / 3.0f;
        // The tile grows to 1.4 times over the first third and shrinks back over the other two
        // thirds, in parallel with the move. Both targets read the scale before any tween runs, so
        // scaleDown returns to the starting scale.
        float scaleTime2 = totalTime * 2.0f / 3.0f;

        Tween scaleUp = Tween.to(item, ActorAccessor.SCALE, scaleTime1);
        scaleUp.target(item.getScaleX() * 1.4f, item.getScaleY() * 1.4f);

        scaleSequence.push(scaleUp);

        Tween scaleDown = Tween.to(item, ActorAccessor.SCALE, scaleTime2);
        scaleDown.target(item.getScaleX(), item.getScaleY());
        scaleSequence.push(scaleDown);

        Timeline child = Timeline.createParallel();

        child.push(firstTween);
        child.push(scaleSequence);

        // Runs nextAction, which may be null, once the move and the scaling have both finished.
        TweenUtils.pushRunnable(child, new Runnable() {
            @Override
            public void run() {
                if (nextAction != null) {
                    nextAction.run();
                }
            }
        }).start(game.tweenManager);

    }

    /**
     * The resting x for slot i is the bar's x + 18 + 21 * i, at half the bar's height; for 10
     * items, slot 0 sits at 68 and slot 9 at 257.
     */
    public Vector2 getItemRestingPosition(int index) {
        return new Vector2(collectionBar.getX() + 8.0f + ITEM_OFFSET + (ITEM_SPACING + ITEM_SIZE) * index, getHeight() / 2.0f);
    }

    /**
     * Records type as the slot's status and shows the copy tile at the resting spot at once,
     * before any tween runs. It returns an unstarted timeline that moves the copy to destination
     * over 1000 units with the same 1.4 pulse and hides it on completion; the caller must start or
     * nest the timeline.
     */
    public Timeline moveItemCopyToLocation(Vector2 destination, int index, int type) {
        items.set(index, type);
        Vector2 itemRestingPosition = getItemRestingPosition(index);

        final Tile item = itemSpritesCopies.get(index);
        item.setSprite(game.getTexture(getImageForStatus(type)));
        item.setPosition(itemRestingPosition.x, itemRestingPosition.y);
        item.setOrigin(0, 0);
        item.setVisible(true);

        final float ANIM_SPEED = 1.0f * 1000.0f;

        float totalTime = ANIM_SPEED;

        Tween firstTween = Tween.to(item, ActorAccessor.POSITION, totalTime);
        firstTween.target(destination.x, destination.y);

        firstTween.ease(Sine.INOUT);

        Timeline scaleSequence = Timeline.createSequence();

        float scaleTime1 = 1000.0f / 3.0f;
        float scaleTime2 = 2.0f * 1000.0f / 3.0f;

        Tween scaleUp = Tween.to(item, ActorAccessor.SCALE, scaleTime1);
        scaleUp.target(item.getScaleX() * 1.4f, item.getScaleY() * 1.4f);

        scaleSequence.push(scaleUp);

        Tween scaleDown = Tween.to(item, ActorAccessor.SCALE, scaleTime2);
        scaleDown.target(item.getScaleX(), item.getScaleY());
        scaleSequence.push(scaleDown);

        Timeline child = Timeline.createParallel();

        child.push(firstTween);
        child.push(scaleSequence);

        child.setCallbackTriggers(TweenCallback.COMPLETE);
        child.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                item.setVisible(false);
            }
        });

        return child;
    }

    /**
     * All lights are set to offset 0 while this runs, then each is restored to its index in its
     * row after nextAction, which must be non-null. Only the first min(destinations.length, slot
     * count) slots animate.
     */
    public void animateWin(final Vector2[] destinations, final Runnable nextAction) {
        for (LightSprite lightSprite : leftLights) {
            lightSprite.setOffset(0);
        }
        for (LightSprite lightSprite : rightLights) {
            lightSprite.setOffset(0);
        }
        Timeline parent = Timeline.createParallel();

        for (int i = 0; i < Math.min(destinations.length, itemSprites.size()); i++) {
            Tile item = itemSprites.get(i);

            Timeline itemAnim = Timeline.createParallel();

            // Each tile spins a full turn over 1000 while its scale goes to 1.5 and back over 500
            // each way; repeat(3) plays this pair three more times.
            Tween spinTween = Tween.to(item, ActorAccessor.ROTATION, 1000.0f);
            spinTween.targetRelative(360.0f);
            itemAnim.push(spinTween);

            Tween pulseTween = Tween.to(item, ActorAccessor.SCALE, 500.0f);
            pulseTween.target(1.5f, 1.5f);
            pulseTween.repeatYoyo(1, 0.0f);
            itemAnim.push(pulseTween);

            itemAnim.repeat(3, 0.0f);

            // A null destination skips the copy flight for that slot, but its tile still spins and
            // pulses.
            if (destinations[i] != null) {
                itemAnim.push(moveItemCopyToLocation(destinations[i], i, STATUS_FILLED));
            }

            parent.push(itemAnim);
        }

        TweenUtils.pushRunnable(parent, new Runnable() {
            @Override
            public void run() {
                nextAction.run();
                for (int i = 0; i < leftLights.size(); i++) {
                    leftLights.get(i).setOffset(i);
                    rightLights.get(i).setOffset(i);
                }
            }
        }).start(game.tweenManager);
    }

    /**
     * numTotalCollected takes precedence. Example: with numCollected 5 and numTotalCollected 2,
     * slots 0 and 1 glow, slots 2 to 4 are filled and the rest are empty. Only slots whose status
     * changes are reset.
     */
    public void setProgress(int numCollected, int numTotalCollected) {
        for (int i = 0; i < numItems; i++) {
            int newStatus;
            if (i < numTotalCollected) {
                newStatus = STATUS_GLOWING;
            } else if (i < numCollected) {
                newStatus = STATUS_FILLED;
            } else {
                newStatus = STATUS_EMPTY;
            }
            if (items.get(i) != newStatus) {
                setItemAtIndex(i, newStatus);
            }
        }
    }

    @Override
    public float getWidth() {
        return 320.0f;
    }

    @Override
    public float getHeight() {
        // Returns 0 until the bar exists, since the height is taken from the bar texture.
        if (collectionBar == null) {
            return 0;
        }
        return collectionBar.getHeight();
    }
}
