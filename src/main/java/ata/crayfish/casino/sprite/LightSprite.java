/*
 * Cycles through red, orange and yellow light sprites and draws one at a time. act adds up elapsed
 * seconds, and draw picks the frame from the elapsed time divided by the per-frame delay, plus an
 * offset, modulo three. Lights given different offsets therefore flash out of step. Every position
 * change is copied into all three sprites so that whichever one is drawn sits in the same place.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;

import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * Animated light sprites.
 */
public class LightSprite extends Actor {
  
  private static final String[] LIGHT_TEXTURES = new String[] { "community_bonus/red_light",
    "community_bonus/orange_light", "community_bonus/yellow_light" };

  private final Sprite[] lights = new Sprite[LIGHT_TEXTURES.length];
  private final float delay;
  private double time;
  private int offset;
  
  public LightSprite(CrayfishGame game, float delayMillis, int offset) {
    // Milliseconds become seconds to match the delta given to act; 250 ms becomes 0.25.
    delay = delayMillis / 1000f;
    this.offset = offset;
    for (int i = 0; i < LIGHT_TEXTURES.length; i++) {
      lights[i] = game.getTexture(LIGHT_TEXTURES[i]);
    }
  }
  
  @Override
  public void act(float delta) {
    time += delta;
  }
  
  @Override
  public void draw(Batch batch, float parentAlpha) {
    // With a delay of 0.25, time 0.6 and offset 1, the index is (int)(2.4 + 1) = 3, and 3 % 3 = 0,
    // which draws the red light.
    lights[((int) (time / delay + offset)) % lights.length].draw(batch, parentAlpha);
  }
  
  @Override
  public void setX(float x) {
    super.setX(x);
    for (Sprite light : lights) {
      light.setX(x);
    }
  }

  @Override
  public void setY(float y) {
    super.setY(y);
    for (Sprite light : lights) {
      light.setY(y);
    }
  }

  /**
   * Actor.setPosition sets x and y without calling setX and setY, so the position is copied here
   * as well.
   */
  @Override
  protected void positionChanged() {
    for (Sprite light : lights) {
      light.setPosition(getX(), getY());
    }
  }
  
  @Override
  public float getWidth() {
    // Width and height are taken from the red sprite only.
    return lights[0].getWidth();
  }
  
  @Override
  public float getHeight() {
    return lights[0].getHeight();
  }
  
  public int getOffset() {
    return offset;
  }

  public void setOffset(int offset) {
    this.offset = offset;
  }
}
