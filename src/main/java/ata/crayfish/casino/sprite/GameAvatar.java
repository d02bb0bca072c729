/*
 * Builds a 45-unit avatar as a scene2d group whose children are centred on the group's origin: an
 * optional frame, a square portrait and a timed gift badge at the lower right. Portraits and gifts
 * arrive as encoded image bytes and are decoded into textures that this group owns. The bytes are
 * kept so refresh can rebuild the pictures. setAvatar, setGift and removeGift swap children and
 * dispose only the textures this group decoded, so the game's shared textures are left alone.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.sprite.SpriteActor;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Timer;

public class GameAvatar extends Group {

    /**
     * Each child is placed at minus half its size, so the group's origin is the visual centre and
     * the group spans -22.5 to 22.5 on each axis.
     */
    public static final float SIZE = 45.0f;
    public static final float FRAME_SIZE = SIZE;
    public static final float AVATAR_SIZE = 40.0f;
    public static final float GIFT_SIZE = 20.0f;
    /**
     * Gift offsets are measured from the centre, so the 20-unit gift spans x 7.5 to 27.5 and y
     * -27.5 to -7.5, reaching 5 units past the right and bottom edges.
     */
    public static final float GIFT_POSITION_X = 7.5f;
    public static final float GIFT_POSITION_Y = -27.5f;

    private Actor frame;
    private Actor avatar;
    private Actor gift;

    private boolean shouldShowFrame = false;

    private byte[] avatarData;
    private byte[] giftData;

    /**
     * Non-null only while a gift with a positive duration is shown; removeGift clears and drops
     * it.
     */
    private Timer giftTimer;
    
    /**
     * Builds a placeholder. With a frame, it adds a hidden frame and puts an invite-seat button in
     * the avatar slot; without one, it shows the shared default picture. avatarData stays null, so
     * refresh leaves these actors alone.
     */
    public GameAvatar(CrayfishGame game, boolean hasFrame){
    	if (hasFrame){
	        frame = new SpriteActor(game.getTexture("game_avatar/avatar_frame"));
	        frame.setScaleX(FRAME_SIZE / frame.getWidth());
	        frame.setScaleY(FRAME_SIZE / frame.getHeight());
	        frame.setPosition(-FRAME_SIZE / 2.0f, -FRAME_SIZE / 2.0f);
	        frame.setVisible(false);
	        addActor(frame);

	        SpriteDrawable up = new SpriteDrawable(game.getTexture("game_avatar/invite_seat"));
	        SpriteDrawable down = new SpriteDrawable(game.getTexture("game_avatar/invite_seat_pressed"));

	        Button plus = new Button(up, down);
	        plus.setScaleX(AVATAR_SIZE / plus.getWidth());
	        plus.setScaleY(AVATAR_SIZE / plus.getHeight());
	        avatar = plus;
	        avatar.setPosition(-AVATAR_SIZE / 2.0f, -AVATAR_SIZE / 2.0f);
	        addActor(avatar);
    	}
    	else{
	        avatar = new SpriteActor(game.getTexture("default_avatar"));
	        avatar.setScale(0.51282054f);
	        // 78 * 0.51282054 = 40, so the default picture is centred like any other.
	        avatar.setPosition(-AVATAR_SIZE / 2.0f, -AVATAR_SIZE / 2.0f);
	        if (hasFrame){
		        addActorBefore(frame, avatar);
	        }
	        else{
	        	addActor(avatar);
	        }
    	}
    }

    /**
     * avatarData is decoded at once, so it must hold valid image bytes; the frame's starting
     * visibility follows shouldShowFrame.
     */
    public GameAvatar(CrayfishGame game, boolean shouldShowFrame, byte[] avatarData, boolean hasFrame) {
        this.avatarData = avatarData;
        this.shouldShowFrame = shouldShowFrame;

        if (hasFrame){
	        frame = new SpriteActor(game.getTexture("game_avatar/avatar_frame"));
	        frame.setScaleX(FRAME_SIZE / frame.getWidth());
	        frame.setScaleY(FRAME_SIZE / frame.getHeight());
	        frame.setPosition(-FRAME_SIZE / 2.0f, -FRAME_SIZE / 2.0f);
	        frame.setVisible(this.shouldShowFrame);
	        addActor(frame);    	
        }

        avatar = getAvatar(this.avatarData);
        avatar.setScaleX(AVATAR_SIZE / avatar.getWidth());
        avatar.setScaleY(AVATAR_SIZE / avatar.getHeight());
        avatar.setPosition(-AVATAR_SIZE / 2.0f, -AVATAR_SIZE / 2.0f);
        if (hasFrame){
	        // Inserting the portrait before the frame in child order makes the frame draw on top
	        // of it.
	        addActorBefore(frame, avatar);
        }
        else{
        	addActor(avatar);
        }
    }

    /**
     * The new picture is added before the old one is removed. The old texture is disposed only
     * when the old actor is a decoded Image, so a placeholder button or default sprite is detached
     * without freeing a shared texture. hasFrame must be true only when this group has a frame,
     * because the portrait is inserted before it.
     */
    public void setAvatar(byte[] data, boolean hasFrame) {
        avatarData = data;

        Actor old = avatar;

        avatar = getAvatar(avatarData);
        avatar.setScaleX(AVATAR_SIZE / avatar.getWidth());
        avatar.setScaleY(AVATAR_SIZE / avatar.getHeight());
        avatar.setPosition(-AVATAR_SIZE / 2.0f, -AVATAR_SIZE / 2.0f);
        if (hasFrame){
            addActorBefore(frame, avatar);        	
        }
        else{
        	addActor(avatar);
        }

        if (old != null) {
            removeActor(old);
            disposeTexture(old);
        }
    }

    /**
     * Needs a frame, which exists only when the group was built with hasFrame true.
     */
    public void showFrame(boolean show) {
        shouldShowFrame = show;
        frame.setVisible(shouldShowFrame);
    }

    /**
     * The previous gift and its timer are cleared first. When seconds is zero or below, the bytes
     * are stored but no badge is shown and no removal is scheduled; otherwise the badge is removed
     * after that many seconds.
     */
    public void setGift(byte[] data, int seconds) {
        removeGift();

        this.giftData = data;

        if (seconds <= 0) {
            return;
        }

        gift = getGift(giftData);
        gift.setScaleX(GIFT_SIZE / gift.getWidth());
        gift.setScaleY(GIFT_SIZE / gift.getHeight());
        gift.setPosition(GIFT_POSITION_X, GIFT_POSITION_Y);
        addActor(gift);

        // Each gift gets its own Timer, so removeGift can clear and stop just this schedule.
        giftTimer = new Timer();
        giftTimer.scheduleTask(new Timer.Task() {
            @Override
            public void run() {
                removeGift();
            }
        }, seconds);
        giftTimer.start();
    }

    public void removeGift() {
        giftData = null;
        if (gift != null) {
            removeActor(gift);
            disposeTexture(gift);
            gift = null;
        }

        // Clearing the timer stops an earlier schedule from removing a newer gift; stopping it
        // takes it off the shared timer thread.
        if (giftTimer != null) {
            giftTimer.clear();
            giftTimer.stop();
            giftTimer = null;
        }
    }

    /**
     * Re-decodes both pictures from their stored bytes, replacing their textures. Passing frame !=
     * null keeps the portrait under an existing frame.
     */
    public void refresh() {
        if (avatarData != null) {
            setAvatar(avatarData, frame != null);
        }

        if (giftData != null) {
            removeActor(gift);
            disposeTexture(gift);
            gift = getGift(giftData);
            gift.setScaleX(GIFT_SIZE / gift.getWidth());
            gift.setScaleY(GIFT_SIZE / gift.getHeight());
            gift.setPosition(GIFT_POSITION_X, GIFT_POSITION_Y);
            addActor(gift);
        }
    }

    /**
     * Pictures decoded by getAvatar and getGift are the only Images here, each with a texture of
     * its own; the other actors draw the game's shared textures.
     */
    private static void disposeTexture(Actor actor) {
        // The cast holds because an Image built from a TextureRegion wraps it in a
        // TextureRegionDrawable.
        if (actor instanceof Image) {
            ((TextureRegionDrawable) ((Image) actor).getDrawable()).getRegion().getTexture().dispose();
        }
    }

    // Crops the image to a centered square
    public static Actor getAvatar(byte[] avatarData) {

        // The bytes must be a decodable image file; a null array fails on its length.
        Pixmap avatarPixmap = new Pixmap(avatarData, 0, avatarData.length);

        int size = Math.min(avatarPixmap.getWidth(), avatarPixmap.getHeight());
        int xOffset = 0;
        int yOffset = 0;
        // Example: an 80 by 100 picture gives size 80 and yOffset round(20 / 2) = 10, so rows 10
        // to 89 are copied and equal strips are trimmed from top and bottom. A square picture
        // takes the else branch with an offset of 0.
        if (avatarPixmap.getHeight() > avatarPixmap.getWidth()) {
            yOffset = Math.round((avatarPixmap.getHeight() - avatarPixmap.getWidth()) / 2.0f);
        } else {
            xOffset = Math.round((avatarPixmap.getWidth() - avatarPixmap.getHeight()) / 2.0f);
        }

        Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        pixmap.drawPixmap(avatarPixmap, xOffset, yOffset, size, size, 0, 0, size, size);

        // The texture is uploaded from the pixmap when it is created, so both pixmaps can be freed
        // right after; disposeTexture frees the texture later.
        TextureRegion tr = new TextureRegion(new Texture(pixmap));

        avatarPixmap.dispose();
        pixmap.dispose();

        return new Image(tr);
    }


    // Pads the image into a centered square
    public static Actor getGift(byte[] giftData) {

        Pixmap giftPixmap = new Pixmap(giftData, 0, giftData.length);

        // Example: a gift 30 wide and 20 tall gives size 30 and yOffset round(10 / 2) = 5. The
        // whole picture lands at (0, 5) in a 30 by 30 canvas, leaving 5-row bands above and below
        // it.
        int size = Math.max(giftPixmap.getWidth(), giftPixmap.getHeight());
        int xOffset = 0;
        int yOffset = 0;
        if (giftPixmap.getHeight() > giftPixmap.getWidth()) {
            xOffset = Math.round((size - giftPixmap.getWidth()) / 2.0f);
        } else {
            yOffset = Math.round((size - giftPixmap.getHeight()) / 2.0f);
        }

        Pixmap pixmap = new Pixmap(size, size, Pixmap.Format.RGBA8888);
        pixmap.drawPixmap(giftPixmap, 0, 0, giftPixmap.getWidth(), giftPixmap.getHeight(), xOffset, yOffset, giftPixmap.getWidth(), giftPixmap.getHeight());

        TextureRegion tr = new TextureRegion(new Texture(pixmap));
        pixmap.dispose();
        giftPixmap.dispose();

        return new Image(tr);
    }

    /**
     * Fixed size, so layout treats the avatar as 45 by 45 whatever its children; only the gift
     * reaches past it.
     */
    @Override
    public float getWidth() {
        return SIZE;
    }

    @Override
    public float getHeight() {
        return SIZE;
    }
}
