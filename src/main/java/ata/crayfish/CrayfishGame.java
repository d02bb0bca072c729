package ata.crayfish;

import ata.crayfish.casino.tween.ActorAccessor;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.FitViewport;

import java.util.HashMap;
import java.util.Map;

/**
 * The game's libGDX side. Its sprites sit on one Stage with a 480x800 viewport, and their tweens
 * run on tweenManager in milliseconds. Art is read from assetFolder: textures as NAME.png, fonts
 * as fonts/NAME.ttf.
 */
public class CrayfishGame implements ApplicationListener {

    private static final float VIEWPORT_WIDTH = 480;
    private static final float VIEWPORT_HEIGHT = 800;

    public final TweenManager tweenManager = new TweenManager();
    public Stage stage;

    private final String assetFolder;
    private final Map<String, Texture> textures = new HashMap<String, Texture>();
    private final Map<String, BitmapFont> fonts = new HashMap<String, BitmapFont>();

    /**
     * assetFolder is "" on Android, where internal files are the apk's assets.
     */
    public CrayfishGame(String assetFolder) {
        this.assetFolder = assetFolder;
    }

    @Override
    public void create() {
        // The tween types the sprites use: 1 position, 2 scale, 3 rotation, 4 opacity and 5 label
        // opacity.
        Tween.registerAccessor(Actor.class, new ActorAccessor());
        // ItemBar bends an item's flight through two waypoints.
        Tween.setWaypointsLimit(2);
        stage = new Stage(new FitViewport(VIEWPORT_WIDTH, VIEWPORT_HEIGHT));
        Gdx.input.setInputProcessor(stage);
    }

    @Override
    public void resize(int width, int height) {
        stage.getViewport().update(width, height, true);
    }

    @Override
    public void render() {
        float delta = Gdx.graphics.getDeltaTime();
        tweenManager.update(delta * 1000f);
        stage.act(delta);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        stage.draw();
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {
        stage.dispose();
        for (Texture texture : textures.values()) {
            texture.dispose();
        }
        for (BitmapFont font : fonts.values()) {
            font.dispose();
        }
    }

    /**
     * A new Sprite of the texture NAME.png, which is loaded once and shared.
     */
    public Sprite getTexture(String name) {
        Texture texture = textures.get(name);
        if (texture == null) {
            texture = new Texture(Gdx.files.internal(assetFolder + name + ".png"));
            textures.put(name, texture);
        }
        return new Sprite(texture);
    }

    public Sprite getColorSprite(int width, int height, float r, float g, float b, float a) {
        return getColorSprite(width, height, r, g, b, a, false);
    }

    /**
     * A width by height Sprite of one colour. stretched draws a single pixel stretched to that
     * size, which spares the memory of large panels. Textures of the same request are shared.
     */
    public Sprite getColorSprite(int width, int height, float r, float g, float b, float a, boolean stretched) {
        String key = String.format("%dx%d %f %f %f %f %b", width, height, r, g, b, a, stretched);
        Texture texture = textures.get(key);
        if (texture == null) {
            Pixmap pixmap = stretched ? new Pixmap(1, 1, Pixmap.Format.RGBA8888)
                    : new Pixmap(width, height, Pixmap.Format.RGBA8888);
            pixmap.setColor(r, g, b, a);
            pixmap.fill();
            texture = new Texture(pixmap);
            pixmap.dispose();
            textures.put(key, texture);
        }
        Sprite sprite = new Sprite(texture);
        sprite.setSize(width, height);
        return sprite;
    }

    /**
     * The density the art was made for, as a multiple of one pixel per viewport unit. The art in
     * assets is drawn at 1.
     */
    public float getAssetDPI() {
        return 1f;
    }

    public float getViewportWidth() {
        return stage.getViewport().getWorldWidth();
    }

    public float getViewportHeight() {
        return stage.getViewport().getWorldHeight();
    }

    /**
     * The font fonts/NAME.ttf rendered at size pixels, made once per name and size.
     */
    public BitmapFont getFont(String name, float size) {
        String key = name + " " + size;
        BitmapFont font = fonts.get(key);
        if (font == null) {
            FreeTypeFontGenerator generator = new FreeTypeFontGenerator(
                    Gdx.files.internal(assetFolder + "fonts/" + name + ".ttf"));
            FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
            parameter.size = Math.round(size);
            font = generator.generateFont(parameter);
            generator.dispose();
            fonts.put(key, font);
        }
        return font;
    }
}
