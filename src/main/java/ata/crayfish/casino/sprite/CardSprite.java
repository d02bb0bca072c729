package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.casino.tween.TweenUtils;
import ata.crayfish.models.Card;
import ata.crayfish.sprite.SpriteActor;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;

public class CardSprite extends Group {
    private Actor outline;
    private Actor face;
    private Actor cardBack;
    private Actor highlight;
    private Card card;

    private CrayfishGame game;

    public CardSprite(CrayfishGame game, Card card) {
        this.game = game;
        this.card = card;

        setOrigin(0, -30);

        cardBack = new SpriteActor(game.getTexture("cards/card_back"));
        cardBack.setPosition(-cardBack.getWidth() / 2.0f, 0);
        addActor(cardBack);

        highlight = new SpriteActor(game.getTexture("cards/card_outline_glow"));
        highlight.setPosition(-cardBack.getWidth() / 2.0f, 0);
        highlight.setColor(1, 1, 1, 0);
        addActor(highlight);
    }

    void flip(boolean instantly, Runnable finishCallback) {
        outline = new SpriteActor(game.getTexture("cards/card_outline"));
        face = new SpriteActor(game.getTexture(String.format("cards/faces/%d-%d",
                this.card.getCardValue(), this.card.getCardSuit())));
        outline.setPosition(-outline.getWidth() / 2.0f, 0);
        face.setPosition((outline.getWidth() - face.getWidth()) / 2.0f + outline.getX(),
                (outline.getHeight() - face.getHeight()) / 2.0f + outline.getY());

        if (instantly) {
            removeActor(cardBack);
            addActor(outline);
            addActor(face);
            if (finishCallback != null) {
                finishCallback.run();
            }
        } else {
            Color c = outline.getColor();
            c.a = 0;
            outline.setColor(c);

            Color cFace = face.getColor();
            cFace.a = 0;
            face.setColor(cFace);

            addActor(outline);
            addActor(face);

            Timeline t = Timeline.createParallel()
                    .push(Tween.to(cardBack, ActorAccessor.OPACITY, 328.0f).target(0))
                    .push(Tween.to(outline, ActorAccessor.OPACITY, 328.0f).target(1))
                    .push(Tween.to(face, ActorAccessor.OPACITY, 328.0f).target(1));

            TweenUtils.pushRunnable(t, finishCallback)
                    .start(game.tweenManager);
        }
    }

    public void fade() {
        cardBack.setColor(new Color(0.6f, 0.6f, 0.6f, cardBack.getColor().a));
        outline.setColor(new Color(0.6f, 0.6f, 0.6f, outline.getColor().a));
        face.setColor(new Color(0.6f, 0.6f, 0.6f, face.getColor().a));
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    public Timeline highlight(float step) {
        return Timeline.createParallel()
                .push(Tween.to(this, ActorAccessor.SCALE, 300.0f).target(step, step))
                .push(Timeline.createSequence()
                        .push(Tween.to(highlight, ActorAccessor.OPACITY, 300.0f).target(0.5f))
                        .push(Tween.to(highlight, ActorAccessor.OPACITY, 300.0f).target(1).repeatYoyo(6, 0))
                        .push(Tween.to(highlight, ActorAccessor.OPACITY, 300.0f).target(0)))
                .push(Tween.to(this, ActorAccessor.SCALE, 300.0f).delay(4.5f * 1000).target(getScaleX(), getScaleY()));
    }
}
