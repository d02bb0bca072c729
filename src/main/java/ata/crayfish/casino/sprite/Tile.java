package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.sprite.SpriteActor;

import com.badlogic.gdx.graphics.g2d.Batch;

/**
 * A sprite centred on the tile's position. The origin is measured from that centre, so at (0, 0)
 * the tile scales and turns in place. It is blank until setSprite.
 */
public class Tile extends SpriteActor {

    public Tile(CrayfishGame game) {
        super(game.getColorSprite(1, 1, 0, 0, 0, 0));
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        draw(batch, parentAlpha, getX() - getWidth() / 2.0f, getY() - getHeight() / 2.0f,
                getOriginX() + getWidth() / 2.0f, getOriginY() + getHeight() / 2.0f);
    }
}
