/*
 * Lets the tween engine read and write an Actor's position, scale, rotation or alpha as float
 * arrays. getValues fills returnValues and returns how many slots it used, and setValues reads the
 * same slots back. Both switches must list the same types in the same slot order, because the
 * engine hands setValues arrays shaped by what getValues reported.
 */
package ata.crayfish.casino.tween;

import aurelienribon.tweenengine.TweenAccessor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * The tween types of every Actor. Labels fade with LABEL_OPACITY, which is their colour alpha as
 * well.
 */
public class ActorAccessor implements TweenAccessor<Actor> {
    public static final int POSITION = 1;
    public static final int SCALE = 2;
    public static final int ROTATION = 3;
    public static final int OPACITY = 4;
    public static final int LABEL_OPACITY = 5;

    @Override
    public int getValues(Actor target, int tweenType, float[] returnValues) {
        switch (tweenType) {
            case POSITION:
                returnValues[0] = target.getX();
                returnValues[1] = target.getY();
                return 2;
            case SCALE:
                returnValues[0] = target.getScaleX();
                returnValues[1] = target.getScaleY();
                return 2;
            case ROTATION:
                returnValues[0] = target.getRotation();
                return 1;
            case OPACITY:
            case LABEL_OPACITY:
                returnValues[0] = target.getColor().a;
                return 1;
            default:
                // An unlisted type throws here rather than leave the engine with no value count.
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }

    @Override
    public void setValues(Actor target, int tweenType, float[] newValues) {
        switch (tweenType) {
            case POSITION:
                target.setPosition(newValues[0], newValues[1]);
                break;
            case SCALE:
                target.setScale(newValues[0], newValues[1]);
                break;
            case ROTATION:
                target.setRotation(newValues[0]);
                break;
            case OPACITY:
            case LABEL_OPACITY:
                // Only alpha changes; red, green and blue are copied from the current colour, so a
                // fade keeps the actor's tint.
                Color c = target.getColor();
                target.setColor(c.r, c.g, c.b, newValues[0]);
                break;
            default:
                throw new IllegalArgumentException("Unknown tween type " + tweenType);
        }
    }
}
