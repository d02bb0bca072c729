package ata.crayfish.sprite;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * An Actor showing a Sprite, sized from it and drawn with the actor's position, origin, scale,
 * rotation and colour (the sprite's own position and colour are not used).
 */
public class SpriteActor extends Actor {
    private Sprite sprite;

    public SpriteActor(Sprite sprite) {
        setSprite(sprite);
    }

    /**
     * Shows sprite instead, at its size.
     */
    public void setSprite(Sprite sprite) {
        this.sprite = sprite;
        setSize(sprite.getWidth(), sprite.getHeight());
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        draw(batch, parentAlpha, getX(), getY(), getOriginX(), getOriginY());
    }

    /**
     * Draws the sprite with its lower left corner at x, y, scaled and turned about originX, originY
     * from that corner.
     */
    protected void draw(Batch batch, float parentAlpha, float x, float y, float originX, float originY) {
        Color color = getColor();
        batch.setColor(color.r, color.g, color.b, color.a * parentAlpha);
        batch.draw(sprite, x, y, originX, originY, getWidth(), getHeight(), getScaleX(), getScaleY(), getRotation());
    }
}
