/*
 * Draws a prize wheel of numSegments equal wedges inside a border image, and animates it through a
 * spin, a slowdown and a result highlight using the game's tween manager. The constructor derives
 * the wedge geometry from the border width. setBonusGame then fills prizes, and setupWheel builds
 * one segment Group per wedge from a generated background texture plus an icon and label.
 * spinWheel starts linear tweens that spinCallback chains until setResult supplies a result index
 * and landing angle; an ease-out tween then lands there, and stopCallback pulses the winning
 * contents and notifies the delegate. These callbacks share the spinning, stopping, ready and
 * resultIndex state, and most scene changes are deferred with Gdx.app.postRunnable.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.casino.bonusgame.WheelGame;
import ata.crayfish.casino.interfaces.WheelGameChoice;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.sprite.DistanceFieldLabel;
import ata.crayfish.sprite.SpriteActor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquations;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;
import java.util.List;

/**
 * Only wheel, the Group holding the segments, rotates; the frame is a separate child that does not
 * turn.
 */
public class Wheel extends Group {

    public static final String TAG = "WheelGame";

    private CrayfishGame game;
    private WheelGame.WheelGameDelegate delegate;

    private Actor wheelFrame; // wheelBorder1
    /**
     * Inset from the frame's half-width to the wedges' outer edge, so a 400-wide frame gives a
     * radius of 200 - 18 = 182.
     */
    private float WHEEL_BORDER_WIDTH = 18;
    /**
     * Longest side, in pixels, that a delegate-supplied item is scaled to; PRIZE_SIZE does the
     * same for the built-in icons.
     */
    private static final float ITEM_SIZE = 50;
    private static final float PRIZE_SIZE = 25;

    /**
     * True when the wheel is at rest and may be spun. setupWheel sets it, as do a stop without a
     * result and updateWheel one second later; it is cleared when setBonusGame resets and when a
     * result is reached.
     */
    private boolean ready = false;

    /**
     * Length of one constant-speed tween, which spinCallback chains until a result arrives;
     * SLOWDOWN_DURATION is the final ease-out, also in milliseconds.
     */
    private float HIGH_SPEED_DURATION = 2000; // in milliseconds
    private float SLOWDOWN_DURATION = 3500;

    private int numSegments;
    /**
     * Degrees per second, signed; its sign chooses the direction in which the slowdown seeks
     * finalAngle.
     */
    private float angularVelocity = 0;
    /**
     * Resting rotation: half a segment plus whole segments until it reaches at least 90 degrees,
     * so 8 segments of 45 give 22.5 + 45 + 45 = 112.5.
     */
    private float startingRotation = 0;
    /**
     * Fraction of a segment's width the landing angle may fall in; 0.8 leaves a 10% margin at each
     * edge.
     */
    private float constrictor = 0.8f;
    /**
     * Landing rotation in degrees within one turn, or -1 when no result has been set.
     */
    private float finalAngle = 0;
    /**
     * radius of the wedges, arcLength of one wedge's outer edge, and angle, one wedge's span in
     * radians, which works out to 2π / numSegments.
     */
    private double radius, arcLength, angle;
    private double angleDeg;

    private boolean spinning = false;
    private boolean stopping = false;
    private ArrayList<WheelGameChoice> prizes = new ArrayList<WheelGameChoice>();
    /**
     * Index into prizes of the winning choice, or -1 while none has been received.
     */
    private int resultIndex = -1;
    private Group wheel;

    private final Color textColor;
    /**
     * Wedge colours alternate between entries 0 and 1, so at least two are needed.
     */
    private List<Color> colors = new ArrayList<Color>();

    /**
     * Three parallel lists indexed by segment: the segment Group (background, then contents), its
     * contents Group, and the delegate item placed in it or null.
     */
    private List<Group> wheelSegments = new ArrayList<Group>();
    private List<Group> wheelSegmentContents = new ArrayList<Group>();
    private List<Actor> itemPlaceholders = new ArrayList<Actor>();

    /**
     * Runs when every constant-speed tween completes and chooses between another lap, the
     * slowdown, or an early stop.
     */
    private TweenCallback spinCallback = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            // here we check if we just completed a movement or if we are getting ready to finish the spin
            if (stopping) {
                // Reached when stopWheel was called before any result: the wheel snaps to its
                // resting rotation and is ready again without reporting anything.
                wheel.setRotation(startingRotation);
                stopping = false;
                spinning = false;
                ready = true;
            } else {
                if (resultIndex == -1) {
                    // we have not received a result yet
                    performSpin(angularVelocity * HIGH_SPEED_DURATION / 1000f);

                } else {
                    // we have received a result and this is our setup for slowing down
                    stopping = true;
                    // Starting the target a quarter of v × T ahead matches the current speed,
                    // since easeOutQuart begins at 4 × distance / duration and so v/4 × T of
                    // travel starts at speed v. With 143.2°/s and 3.5 s that lead is about 125°.
                    float startRotation = wheel.getRotation() + (angularVelocity / 4f) * SLOWDOWN_DURATION / 1000f;
                    float rotationTilEnd = 0;
                    if (angularVelocity > 0) { // if we are in positive rotation
                        // Measures the forward distance to finalAngle within one turn:
                        // startRotation 500 and finalAngle 30 give 30 - 140 = -110, raised to 250,
                        // so the target is 750, which is 30 mod 360.
                        rotationTilEnd = finalAngle - (startRotation % 360);

                        if (!(rotationTilEnd > 0))
                            rotationTilEnd += 360;

                    } else { // if we are in negative rotation
                        // Java's % keeps the dividend's sign, so backward spins measure to
                        // finalAngle - 360 and stay negative: startRotation -500 and finalAngle 30
                        // give -330 + 140 = -190, and the target -690 is again 30 mod 360.
                        rotationTilEnd = (finalAngle - 360) - (startRotation % 360);

                        if (rotationTilEnd > 0)
                            rotationTilEnd -= 360;
                    }
                    // Either way the target equals finalAngle modulo 360 and lies less than one
                    // extra turn beyond startRotation.
                    final float targetRotation = startRotation + rotationTilEnd;

                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            // The landing tween completes into stopCallback rather than
                            // spinCallback, and stopCallback clears the stopping flag set above.
                            Tween.to(wheel, ActorAccessor.ROTATION, SLOWDOWN_DURATION)
                                    .target(targetRotation)
                                    .ease(TweenEquations.easeOutQuart)
                                    .setCallback(stopCallback)
                                    .setCallbackTriggers(TweenCallback.COMPLETE)
                                    .start(game.tweenManager);
                        }
                    });


                }
            }
        }
    };

    /**
     * Ends the landing and clears all three flags, so isReady stays false until the wheel is set
     * up or updated again.
     */
    private TweenCallback stopCallback = new TweenCallback() {
        @Override
        public void onEvent(int i, BaseTween<?> baseTween) {
            spinning = false;
            stopping = false;
            ready = false;

            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // Seven 215 ms scale steps pulse the winning contents between 1.1 and 0.8 for
                    // about 1.5 s, ending at normal scale.
                    Timeline seq = Timeline.createSequence();
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(1.1f, 1.1f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(0.8f, 0.8f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(1.1f, 1.1f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(0.8f, 0.8f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(1.1f, 1.1f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(0.8f, 0.8f));
                    seq.push(Tween.to(wheelSegmentContents.get(resultIndex), ActorAccessor.SCALE, 215).target(1f, 1f));
                    seq.start(game.tweenManager);
                }
            });

            // Called directly inside the tween callback, so the delegate hears of the result
            // before the posted pulse starts.
            delegate.onReachedResult();

        }
    };

    /**
     * The first border texture fixes the geometry for the wheel's lifetime; with numSegments 8,
     * each wedge spans 45 degrees whatever the radius.
     */
    public Wheel(CrayfishGame game, WheelGame.WheelGameDelegate delegate, int numSegments, Color textColor, List<Color> colors) {
        this.game = game;
        this.delegate = delegate;
        this.numSegments = numSegments;
        wheelFrame = new SpriteActor(game.getTexture("wheel_border1"));
        wheelFrame.setOrigin(wheelFrame.getWidth() / 2f, wheelFrame.getHeight() / 2f);
        radius = (wheelFrame.getWidth() / 2) - WHEEL_BORDER_WIDTH;
        arcLength = 2 * Math.PI * radius / numSegments;
        angle = arcLength / radius; // radians
        angleDeg = (angle * 180) / Math.PI; // degrees
        startingRotation = ((float)angleDeg) / 2;
        while (startingRotation < 90)
            startingRotation += (float)angleDeg;
        this.textColor = textColor;
        this.colors = colors;
        wheel = new Group();
        wheel.setOrigin(wheelFrame.getWidth() / 2f, wheelFrame.getHeight() / 2f);
        // wheel is added before the frame so the frame draws over the wedges' edges.
        addActor(wheel);
        addActor(wheelFrame);
    }

    /**
     * Size is reported from the frame alone, since the wedges lie inside it.
     */
    @Override
    public float getHeight() {
        return wheelFrame.getHeight();
    }

    @Override
    public float getWidth() {
        return wheelFrame.getWidth();
    }

    /**
     * Starts a spin from a linear velocity in pixels per second, converted to degrees per second;
     * a negative velocity turns the wheel the other way.
     */
    public void spinWheel(float velocity) {
        spinning = true;
        // velocity / radius gives radians per second. For example, 500 / 200 = 2.5 rad/s ≈
        // 143.2°/s, so about 286° per fast tween.
        angularVelocity = (velocity / (float) radius) * MathUtils.radiansToDegrees;
        performSpin(angularVelocity * HIGH_SPEED_DURATION / 1000f);
    }

    /**
     * Queues one linear tween covering the given degrees from the rotation the wheel has when it
     * starts; spinCallback then decides what follows.
     */
    public void performSpin(final float rotation) {

        // Performs an spin (non-deceleration)

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween.to(wheel, ActorAccessor.ROTATION, HIGH_SPEED_DURATION)
                        .target(wheel.getRotation() + rotation)
                        .ease(TweenEquations.easeNone)
                        .setCallback(spinCallback)
                        .setCallbackTriggers(TweenCallback.COMPLETE)
                        .start(game.tweenManager);
            }
        });

    }

    /**
     * Same as the two-argument overload, but run after delay milliseconds on the tween manager,
     * which is started from the render thread.
     */
    public void setBonusGame(final ArrayList<? extends WheelGameChoice> wheelGameChoices, final int roundType, final float delay) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        setBonusGame(wheelGameChoices, roundType);
                    }
                }).delay(delay).start(game.tweenManager);
            }
        });
    }

    /**
     * Replaces prizes with a copy of the given choices, clears any previous result, swaps in the
     * border for roundType and rebuilds every wedge.
     */
    public void setBonusGame(final ArrayList<? extends WheelGameChoice> wheelGameChoices, final int roundType) {
        prizes.clear();
        for (WheelGameChoice c : wheelGameChoices)
            prizes.add(c);

        resultIndex = -1;
        finalAngle = -1;
        ready = false;
        Actor oldFrame = wheelFrame;


        wheelFrame = new SpriteActor(game.getTexture("wheel_border" + roundType));
        wheelFrame.setOrigin(wheelFrame.getWidth() / 2f, wheelFrame.getHeight() / 2f);

        // The new frame takes the old one's draw position, above the wheel. radius and angles
        // still come from the constructor's frame, so every border texture must match its size.
        if (oldFrame != null) {
            addActorAfter(oldFrame, wheelFrame);
            removeActor(oldFrame);
        } else
            addActor(wheelFrame);

        setupWheel();
    }

    /**
     * Delayed form of the one-argument updateWheel, timed by the tween manager like setBonusGame.
     */
    public void updateWheel(final ArrayList<? extends WheelGameChoice> updatedChoices, final float delay) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        updateWheel(updatedChoices);
                    }
                }).delay(delay).start(game.tweenManager);
            }
        });
    }

    /**
     * Replaces prizes whose choice id matches, in place, and rebuilds only those wedges with a
     * fade-out and fade-in.
     */
    public void updateWheel(final ArrayList<? extends WheelGameChoice> updatedChoices) {
        for (WheelGameChoice c : updatedChoices) {
            int index = 0;
            for (WheelGameChoice choice : prizes) {
                if (choice.getChoiceId() == c.getChoiceId())
                    break;
                index++;
            }

            // An unmatched id ends the loop, so choices after it in updatedChoices are not applied
            // either.
            if (index >= prizes.size()) // couldn't find updated choice in wheel
                break;

            prizes.set(index, c);

            final int finalIndex = index;
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    Timeline seq = Timeline.createSequence();
                    // The old wedge fades out over 500; the rebuilt one starts at 0 and fades in
                    // over the next 500.
                    seq.push(Tween.to(wheelSegments.get(finalIndex), ActorAccessor.OPACITY, 500).target(0f));
                    seq.push(
                            Tween.call(new TweenCallback() {
                        @Override
                        public void onEvent(int i, BaseTween<?> baseTween) {
                            setupWedge(finalIndex);
                            // setupWedge puts a new, fully opaque Group at this index, so its
                            // alpha is zeroed before the fade-in.
                            wheelSegments.get(finalIndex).getColor().a = 0;
                            Tween.to(wheelSegments.get(finalIndex), ActorAccessor.OPACITY, 500).ease(TweenEquations.easeOutQuad).target(1f).start(game.tweenManager);
                        }
                    }));
                    seq.start(game.tweenManager);
                }
            });

        }
        // The one-second delay matches the 500 ms fade-out plus the 500 ms fade-in, so ready turns
        // true about when the rebuilt wedges are shown.
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int i, BaseTween<?> baseTween) {
                        ready = true;
                    }
                }).delay(1000).start(game.tweenManager);
            }
        });

    }


    /**
     * Picks a random landing rotation inside the segment whose choice id matches; spinCallback
     * uses it when the current lap ends.
     */
    public void setResult(int choice) {

        int index = 0;
        for (WheelGameChoice c : prizes) {
            if (c.getChoiceId() == choice)
                break;
            index++;
        }

        resultIndex = index;
        // Segment i is built rotated by -i × angleDeg, so a wheel rotation of i × angleDeg brings
        // its centre back to straight up.
        finalAngle = (float) angleDeg * resultIndex;
        float lowerAngle = finalAngle - ((float)angleDeg / 2.0f * constrictor);
        finalAngle = finalAngle + ((float)angleDeg / 2.0f * constrictor);
        // The result is uniform within ±constrictor/2 of a segment around that centre: with 8
        // segments and index 2, the centre is 90 and the range is 72 to 108.
        finalAngle = (float)Math.random() * (finalAngle - lowerAngle);
        finalAngle = lowerAngle + finalAngle;

    }

    /**
     * Takes effect only when the current constant-speed tween completes, inside spinCallback.
     */
    public void stopWheel() {
        stopping = true;
    }


    /**
     * Discards all segments, disposing their generated background textures, then builds
     * numSegments fresh wedges and turns the wheel to its resting rotation.
     */
    public void setupWheel() {
        wheel.setRotation(0);
        // we clean up
        for (Group o : wheelSegmentContents) {
            if (o != null) {
                o.clear();
                o.remove();
            }
        }



        for (Group o : wheelSegments) {
            if (o != null) {
                // Each background texture was created for its segment alone, so it is disposed
                // before the Group is dropped.
                disposeWedgeBackground(o);
                o.clear();
                o.remove();
            }
        }


        wheelSegmentContents.clear();
        wheelSegments.clear();
        itemPlaceholders.clear();
        wheel.clear();

        for (int i = 0; i < numSegments; i++) {
            // A null slot per segment lets setWheelItem index and replace items before any have
            // arrived.
            itemPlaceholders.add(null);
            // The lists were just cleared, so setupWedge appends at each index rather than
            // replacing.
            setupWedge(i);
        }

        wheel.setRotation(startingRotation);
        ready = true;

    }

    /**
     * Builds or rebuilds one segment: a coloured background wedge centred on straight up, then the
     * contents, with the whole Group turned clockwise by index segments.
     */
    public void setupWedge(int index) {
        Group segment = new Group();
        segment.setOrigin(wheelFrame.getWidth() / 2f, wheelFrame.getHeight() / 2f);

        Color segmentColor;

        // A choice whose first special has type 4 gets a black wedge, matching the bomb contents
        // that getWedgeContents builds.
        if (prizes.size() > 0 && prizes.get(index).getSpecials() != null && prizes.get(index).getSpecials().size() != 0 && prizes.get(index).getSpecials().get(0).getType() == 4)
            segmentColor = Color.BLACK;
        else
            segmentColor = colors.get(index % 2);

        Group segmentContents = getWedgeContents(index);

        // During a full build the index is past the end and is appended; otherwise the old
        // contents and segment are detached and replaced, as updateWheel needs.
        if (index >= wheelSegmentContents.size()) {
            wheelSegmentContents.add(segmentContents);
        } else {
            wheelSegmentContents.get(index).clear();
            wheelSegmentContents.get(index).remove();
            wheelSegmentContents.set(index, segmentContents);
        }

        // The background must be the segment's first child, because disposeWedgeBackground reads
        // child 0.
        segment.addActor(getWedgeBackground(segmentColor));

        segment.addActor(segmentContents);

        // A negative rotation places segment i clockwise of segment 0 by i × angleDeg.
        segment.rotateBy(-index * (float) angleDeg);


        if (index >= wheelSegments.size()) {
            wheelSegments.add(segment);
        } else {
            disposeWedgeBackground(wheelSegments.get(index));
            wheelSegments.get(index).clear();
            wheelSegments.get(index).remove();
            wheelSegments.set(index, segment);
        }


        wheel.addActor(segment);
    }

    /**
     * Places an item the delegate created for a segment, replacing any earlier item there.
     */
    public void setWheelItem(final int index, final Actor item, final WheelGameChoice itemChoice) {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                // Drops an item whose choice is no longer at this index, for instance after
                // updateWheel replaced it.
                if (!itemChoice.equals(prizes.get(index))) {
                    return;
                }
                if (itemPlaceholders.get(index) != null)
                    itemPlaceholders.get(index).remove();

                item.setOrigin(item.getWidth() / 2f, item.getHeight() / 2f);
                // Centred horizontally, three quarters of the radius above the wheel centre, in
                // the contents' unrotated layout; the scale below fits the longer side to
                // ITEM_SIZE, so a 200×100 item gets 0.25.
                item.setPosition((wheelFrame.getWidth() / 2) - (item.getWidth() / 2f),  (wheelFrame.getHeight() / 2) + (float) radius * 3f / 4f - (item.getHeight() / 2f));

                // items are kept upright rather than rotated with their segment
                if (item.getHeight() > item.getWidth())
                    item.setScale(ITEM_SIZE / item.getHeight());
                else
                    item.setScale(ITEM_SIZE / item.getWidth());

                wheelSegmentContents.get(index).addActor(item);
                itemPlaceholders.set(index, item);
            }
        });
    }

    public boolean isSpinning() {
        return spinning;
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Renders one wedge of the given colour into a new texture of radius by arcLength pixels,
     * testing every pixel with isInWedge; returns null when the geometry is empty.
     */
    private Actor getWedgeBackground(Color color) {
        if (radius == 0 || arcLength == 0)
            return null;

        Pixmap wedge = new Pixmap((int) Math.ceil(radius), (int) Math.ceil(arcLength), Pixmap.Format.RGBA8888);
        wedge.setColor(color.r, color.g, color.b, color.a);

        for (int i = 0; i < wedge.getWidth(); i++) {
            for (int j = 0; j < wedge.getHeight(); j++) {
                if (isInWedge(i, j)) {
                    wedge.drawPixel(i, j);
                }
            }
        }

        // The Texture takes its pixels from the Pixmap on creation, so the Pixmap can be disposed
        // right after.
        TextureRegion region = new TextureRegion(new Texture(wedge));

        wedge.dispose();
        Actor wedgeSprite = new Image(region);
        // Pixmap rows run downward, so the image's top-left corner is placed at the wheel centre
        // and the wedge opens clockwise from the positive x axis.
        wedgeSprite.setPosition(wheelFrame.getWidth() / 2f, (wheelFrame.getHeight() / 2f) - wedgeSprite.getHeight());
        wedgeSprite.setOrigin(0, wedgeSprite.getHeight());
        // Rotating about that corner by 90 plus half a wedge centres it on straight up; 45-degree
        // wedges span 67.5 to 112.5 degrees.
        wedgeSprite.setRotation(((float)angleDeg / 2.0f) + 90f);

        return wedgeSprite;
    }

    /**
     * A segment's first child is its background, whose texture getWedgeBackground made for it
     * alone.
     */
    private static void disposeWedgeBackground(Group segment) {
        ((TextureRegionDrawable) ((Image) segment.getChild(0)).getDrawable()).getRegion().getTexture().dispose();
    }

    /**
     * Builds the icon and text for one segment, laid out upright above the centre before the
     * segment's rotation applies; an index with no prize yields an empty Group.
     */
    private Group getWedgeContents(int index) {
        Group content = new Group();
        content.setOrigin(wheelFrame.getWidth() / 2f, wheelFrame.getHeight() / 2f);

        if (index > prizes.size() - 1)
            return content;

        // Chips
        Actor icon;
        Color fontColor;
        String label = null;

        // Three cases: no specials shows chips and the win amount, a first special of type 4 shows
        // a bomb, and any other asks the delegate for an item.
        if (prizes.get(index).getSpecials() == null || prizes.get(index).getSpecials().size() == 0) {
            icon = new SpriteActor(game.getTexture("icons/top_bar_chips"));
            fontColor = textColor;
            label = String.valueOf(prizes.get(index).getWinAmount());
        } else if (prizes.get(index).getSpecials().get(0).getType() == 4) {
            icon = new SpriteActor(game.getTexture("icons/bomb"));
            fontColor = Color.WHITE;
            label = "BOMB";
        } else {
            // prize goes here
            icon = new SpriteActor(game.getColorSprite(50, 50, 0, 0, 0, 0));

            // The delegate is asked for an item for this index, which setWheelItem can later add
            // to these contents; no label is drawn in this case.
            delegate.onGetWheelItem(index, 100, prizes.get(index));
            fontColor = null;
        }


        icon.setOrigin(icon.getWidth() / 2f, icon.getHeight() / 2f);
        // Puts the icon's centre PRIZE_SIZE/2 inside the wedge's outer edge, then shifts it by a
        // DPI-scaled offset.
        icon.setPosition((wheelFrame.getWidth() / 2) - (icon.getWidth() / 2f),   (wheelFrame.getHeight() / 2) + (float)radius - (WHEEL_BORDER_WIDTH + PRIZE_SIZE/2f) - (icon.getHeight() / 2f) + game.getAssetDPI()*6f);

        // icons are kept upright rather than rotated with their segment
        if (icon.getHeight() > icon.getWidth())
            icon.setScale(PRIZE_SIZE / icon.getHeight());
        else
            icon.setScale(PRIZE_SIZE / icon.getWidth());

        content.addActor(icon);

        // Each character gets its own label, stacked downward half a label height apart, so "500"
        // reads from the rim toward the centre.
        if (label != null)
            for (int i = 0; i < label.length(); i++) {
                DistanceFieldLabel l = new DistanceFieldLabel(game, label.substring(i,i+1), "American-Typewriter-Bold", 15f, fontColor);
                l.setPosition((wheelFrame.getWidth() / 2) - (l.getWidth() / 2f), (wheelFrame.getHeight() / 2) + (float)radius - (WHEEL_BORDER_WIDTH+(PRIZE_SIZE)) - (i + 1)*l.getHeight()/2 + game.getAssetDPI()*4.0f);
                l.setAlignment(Align.center);

                content.addActor(l);
            }

        return content;
    }

    /**
     * Tests one pixel of the wedge texture, with the apex at (0, 0) and y growing downward.
     */
    private boolean isInWedge(int x, int y) {
        if (radius == 0 || arcLength == 0)
            return false;

        // Up to x = r·cos(angle), the far edge is the line y = x·tan(angle); with r 200 and 45
        // degrees, pointX is 142, and at x 100 rows 0 to 100 are filled.
        int pointX = (int) Math.ceil(radius * Math.cos(angle));

        // this returns false for edges
        if (x <= pointX) {
            return (y <= (int) Math.ceil(x * Math.tan(angle)));
        } else {
            // Past pointX only the outer arc bounds the wedge, so the pixel counts when it lies
            // within radius of the apex.
            return (Math.sqrt(x * x + y * y) <= radius);
        }
    }
}
