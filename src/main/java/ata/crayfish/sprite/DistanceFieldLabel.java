package ata.crayfish.sprite;

import ata.crayfish.CrayfishGame;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * A Label in one of the game's fonts (fonts/NAME.ttf) at size pixels, in color.
 */
public class DistanceFieldLabel extends Label {

    public DistanceFieldLabel(CrayfishGame game, String fontName, float size, Color color) {
        this(game, "", fontName, size, color);
    }

    public DistanceFieldLabel(CrayfishGame game, CharSequence text, String fontName, float size, Color color) {
        super(text, new LabelStyle(game.getFont(fontName, size), color));
    }
}
