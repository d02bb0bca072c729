/*
 * Builds and runs a libGDX scene2d overlay for the wheel bonus game, laid out as if the group's
 * origin sits at the centre of the viewport. It holds a header, a general-info panel (a message
 * plus Continue and Spin-again buttons) and a details panel (image, header, body text, cost, and
 * No/Yes buttons). Both panels start fully transparent and hidden, and fadeGeneralInfo or
 * fadeDetails tweens their opacity on the game's tween manager. One shared InputListener sends
 * each button touch to its click method. That method shows the pressed sprite, blocks the button
 * for a short delay and reports the choice to the delegate through onSpinAgainPrompt or
 * onDefuseBombPrompt.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.casino.bonusgame.WheelGame;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.sprite.DistanceFieldLabel;
import ata.crayfish.sprite.SpriteActor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.utils.Align;

public class WheelDetails extends Group {
    // TAG
    public static final String TAG = "WheelGame";

    // Layout constants
    private static final float GENERAL_INFO_Y = -210.f;
    /**
     * Wrap width of the general message label; the label is placed at minus half this width so the
     * text block is centred horizontally.
     */
    private static final float GENERAL_INFO_TEXT_WIDTH = 240.f;
    /**
     * Target size of the Continue and Spin-again buttons; each background texture is scaled to it,
     * whatever the texture's own pixel size.
     */
    private static final float SUCCESS_BUTTON_WIDTH = 115.f;
    private static final float SUCCESS_BUTTON_HEIGHT = 30.f;
    private static final int SUCCESS_BUTTON_TEXT_SIZE = 14;
    private static final float SUCCESS_CURRENCY_SIZE = 15.f;
    /**
     * Target size of the No and Yes buttons in the details panel, applied by scaling in the same
     * way as the success buttons.
     */
    private static final float INFO_BUTTON_WIDTH = 80.f;
    private static final float INFO_BUTTON_HEIGHT = 25.f;
    private static final int INFO_BUTTON_TEXT_SIZE = 14;
    /**
     * Top edge of the details panel. The highlight line sits directly under it, and every other
     * details element is placed relative to this value.
     */
    private static final float DETAILS_MAX_Y = -40.f;
    /**
     * Column boundary in the details panel: the bomb image ends just left of it, and the currency
     * icon starts from it.
     */
    private static final float DETAILS_ITEM_MAX_X = -30.f;
    /**
     * Size the details image is scaled to, based on its width only.
     */
    private static final float DETAILS_ITEM_SIZE = 100.f;
    private static final int DETAILS_HEADER_SIZE = 20;
    private static final int DETAILS_TEXT_SIZE = 12;
    /**
     * Size the details currency icon is scaled to.
     */
    private static final float DETAILS_CURRENCY_SIZE = 30.f;
    private static final int DETAILS_CURRENCY_TEXT_SIZE = 24;

    // Game variables
    private CrayfishGame game;
    /**
     * Receives the player's decisions from all four buttons.
     */
    private WheelGame.WheelGameDelegate delegate;

    // Header
    private SpriteActor header;

    // General info group
    private Group generalInfo;
    private SpriteActor generalInfoContainer;
    private DistanceFieldLabel generalInfoText;
    private Group buttonContinue;
    private SpriteActor buttonContinueBackground;
    private SpriteActor buttonContinueBackgroundPressed;
    private DistanceFieldLabel buttonContinueText;
    private Group buttonSpinAgain;
    private SpriteActor buttonSpinAgainBackground;
    private SpriteActor buttonSpinAgainBackgroundPressed;
    private DistanceFieldLabel buttonSpinAgainText;
    private SpriteActor buttonSpinAgainCurrency;
    private DistanceFieldLabel buttonSpinAgainAmount;

    // Details group
    private Group details;
    private SpriteActor detailsHightlight;
    private SpriteActor detailsBackground;
    private SpriteActor detailsImage;
    private DistanceFieldLabel detailsHeader;
    private DistanceFieldLabel detailsText;
    private SpriteActor detailsCurrency;
    private DistanceFieldLabel detailsAmount;
    private Group buttonNo;
    private SpriteActor buttonNoBackground;
    private SpriteActor buttonNoBackgroundPressed;
    private DistanceFieldLabel buttonNoText;
    private Group buttonYes;
    private SpriteActor buttonYesBackground;
    private SpriteActor buttonYesBackgroundPressed;
    private DistanceFieldLabel buttonYesText;

    /**
     * One listener is shared by the four button groups; which button was hit is worked out from
     * the actor the listener is attached to.
     */
    private InputListener buttonClick = new InputListener() {
        @Override
        public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
            // getListenerActor returns the group the listener was added to, not the child sprite
            // or label that was touched. The cast holds because this listener is only added to the
            // four button Groups.
            Group listenerActor = (Group) event.getListenerActor();

            if (listenerActor == buttonContinue) {
                continueClicked();

            } else if (listenerActor == buttonSpinAgain) {
                spinAgainClicked();

            } else if (listenerActor == buttonNo) {
                noClicked();

            } else if (listenerActor == buttonYes) {
                yesClicked();

            }

            // Returning true claims the touch, so scene2d keeps sending the rest of this pointer's
            // events to the listener.
            return true;
        }
    };

    /**
     * Builds the whole actor tree at once. Every panel and button exists from construction, and
     * later calls only change text, visibility and opacity.
     */
    public WheelDetails(CrayfishGame game, WheelGame.WheelGameDelegate delegate) {
        this.game = game;
        this.delegate = delegate;

        // Header
        header = new SpriteActor(game.getTexture("daily_bonus_title"));
        // Centres the header horizontally and puts its top edge 35 below the top of the viewport.
        // For example, with a viewport height of 800 and a header 100 high, y = 400 - 100 - 35 =
        // 265, so the top is at 365.
        header.setPosition(
                -header.getWidth() / 2.f,
                game.getViewportHeight() / 2.f - header.getHeight() - 35.f
        );

        // General info group
        generalInfo = new Group();

        // General info container
        generalInfoContainer = new SpriteActor(game.getTexture("containers/txt_container"));
        // Centres the text container horizontally, with its bottom edge at GENERAL_INFO_Y.
        generalInfoContainer.setPosition(-generalInfoContainer.getWidth() / 2.f, GENERAL_INFO_Y);
        generalInfo.addActor(generalInfoContainer);

        // Text
        generalInfoText = new DistanceFieldLabel(game, "Langdon", 22.f, Color.WHITE);
        // The label's left edge at -120 centres its 240-wide wrap box. Its y is the container's
        // vertical middle plus 10.
        generalInfoText.setPosition(
                -GENERAL_INFO_TEXT_WIDTH / 2.f,
                GENERAL_INFO_Y + generalInfoContainer.getHeight() / 2.f + 10.f
        );
        generalInfoText.setAlignment(Align.center);
        generalInfoText.setWrap(true);
        generalInfoText.setWidth(GENERAL_INFO_TEXT_WIDTH);
        generalInfoText.setText("YOU'VE WON SOME CHIPS. SPIN AGAIN!");
        generalInfo.addActor(generalInfoText);

        // Continue button
        buttonContinue = new Group();

        // Continue button background
        buttonContinueBackground = new SpriteActor(game.getTexture("buttons/gray_button"));
        // The origin is at the texture centre and the position is at minus half its size, so
        // scaling about the origin keeps the visible background centred on the button group's
        // (0,0). For example, a 230x60 texture gets a scale of 0.5 by 0.5.
        buttonContinueBackground.setOrigin(
                buttonContinueBackground.getWidth() / 2.f,
                buttonContinueBackground.getHeight() / 2.f
        );
        buttonContinueBackground.setPosition(
                -buttonContinueBackground.getWidth() / 2.f,
                -buttonContinueBackground.getHeight() / 2.f
        );
        buttonContinueBackground.setScale(
                SUCCESS_BUTTON_WIDTH / buttonContinueBackground.getWidth(),
                SUCCESS_BUTTON_HEIGHT / buttonContinueBackground.getHeight()
        );
        buttonContinue.addActor(buttonContinueBackground);

        // Continue button background pressed
        buttonContinueBackgroundPressed = new SpriteActor(game.getTexture("buttons/gray_button_pressed"));
        buttonContinueBackgroundPressed.setOrigin(
                buttonContinueBackgroundPressed.getWidth() / 2.f,
                buttonContinueBackgroundPressed.getHeight() / 2.f
        );
        buttonContinueBackgroundPressed.setPosition(
                -buttonContinueBackgroundPressed.getWidth() / 2.f,
                -buttonContinueBackgroundPressed.getHeight() / 2.f
        );
        buttonContinueBackgroundPressed.setScale(
                SUCCESS_BUTTON_WIDTH / buttonContinueBackgroundPressed.getWidth(),
                SUCCESS_BUTTON_HEIGHT / buttonContinueBackgroundPressed.getHeight()
        );
        // The pressed sprite is added after the normal background so it draws over it when a click
        // makes it visible.
        buttonContinueBackgroundPressed.setVisible(false);
        buttonContinue.addActor(buttonContinueBackgroundPressed);

        // Continue button text
        buttonContinueText = new DistanceFieldLabel(game, "Langdon", SUCCESS_BUTTON_TEXT_SIZE, Color.WHITE);
        // Centre-aligned text at x 0 sits on the button's centre; the -2 nudges it down slightly.
        buttonContinueText.setPosition(0.f, -2.f);
        buttonContinueText.setAlignment(Align.center);
        buttonContinueText.setText("CONTINUE TO GAME");
        buttonContinue.addActor(buttonContinueText);

        // Button centres sit at -62.5 and +62.5 (half of 115 plus 5), so the two 115-wide buttons
        // leave a 10-unit gap. Both are 40 above GENERAL_INFO_Y, at y = -170.
        buttonContinue.setPosition(-SUCCESS_BUTTON_WIDTH / 2.f - 5.f, GENERAL_INFO_Y + 40);
        buttonContinue.addListener(buttonClick);
        // Hidden until setGeneralInfoButtonVisibility(true) is called, so the panel can show the
        // message alone.
        buttonContinue.setVisible(false);
        generalInfo.addActor(buttonContinue);

        // Spin again button
        buttonSpinAgain = new Group();

        // Spin again button background
        buttonSpinAgainBackground = new SpriteActor(game.getTexture("buttons/teal_button"));
        buttonSpinAgainBackground.setOrigin(
                buttonSpinAgainBackground.getWidth() / 2.f,
                buttonSpinAgainBackground.getHeight() / 2.f
        );
        buttonSpinAgainBackground.setPosition(
                -buttonSpinAgainBackground.getWidth() / 2.f,
                -buttonSpinAgainBackground.getHeight() / 2.f
        );
        buttonSpinAgainBackground.setScale(
                SUCCESS_BUTTON_WIDTH / buttonSpinAgainBackground.getWidth(),
                SUCCESS_BUTTON_HEIGHT / buttonSpinAgainBackground.getHeight()
        );
        buttonSpinAgain.addActor(buttonSpinAgainBackground);

        // Spin again button background pressed
        buttonSpinAgainBackgroundPressed = new SpriteActor(game.getTexture("buttons/teal_button_pressed"));
        buttonSpinAgainBackgroundPressed.setOrigin(
                buttonSpinAgainBackgroundPressed.getWidth() / 2.f,
                buttonSpinAgainBackgroundPressed.getHeight() / 2.f
        );
        buttonSpinAgainBackgroundPressed.setPosition(
                -buttonSpinAgainBackgroundPressed.getWidth() / 2.f,
                -buttonSpinAgainBackgroundPressed.getHeight() / 2.f
        );
        buttonSpinAgainBackgroundPressed.setScale(
                SUCCESS_BUTTON_WIDTH / buttonSpinAgainBackgroundPressed.getWidth(),
                SUCCESS_BUTTON_HEIGHT / buttonSpinAgainBackgroundPressed.getHeight()
        );
        buttonSpinAgainBackgroundPressed.setVisible(false);
        buttonSpinAgain.addActor(buttonSpinAgainBackgroundPressed);

        // Spin again button text
        buttonSpinAgainText = new DistanceFieldLabel(game, "Langdon", SUCCESS_BUTTON_TEXT_SIZE, Color.WHITE);
        // Left-aligned so the label starts 15 in from the scaled button's left edge: -57.5 + 15 =
        // -42.5. This leaves the right half for the cost icon and amount.
        buttonSpinAgainText.setPosition(-SUCCESS_BUTTON_WIDTH / 2.f + 15.f, -2.f);
        buttonSpinAgainText.setAlignment(Align.left);
        buttonSpinAgainText.setText("SPIN AGAIN");
        buttonSpinAgain.addActor(buttonSpinAgainText);

        // Spin again button cost currency
        buttonSpinAgainCurrency = new SpriteActor(game.getTexture("icons/diamond"));
        // The icon is scaled about its centre, so the visible 15-unit diamond is centred at 13.5
        // plus half the texture's unscaled width.
        buttonSpinAgainCurrency.setPosition(
                13.5f,
                -buttonSpinAgainCurrency.getHeight() / 2.f
        );
        buttonSpinAgainCurrency.setOrigin(
                buttonSpinAgainCurrency.getWidth() / 2.f,
                buttonSpinAgainCurrency.getHeight() / 2.f
        );
        buttonSpinAgainCurrency.setScale(
                SUCCESS_CURRENCY_SIZE / buttonSpinAgainCurrency.getWidth(),
                SUCCESS_CURRENCY_SIZE / buttonSpinAgainCurrency.getHeight()
        );
        buttonSpinAgain.addActor(buttonSpinAgainCurrency);

        // Spin again button cost amount
        buttonSpinAgainAmount = new DistanceFieldLabel(game, "Langdon", SUCCESS_BUTTON_TEXT_SIZE, Color.WHITE);
        buttonSpinAgainAmount.setPosition(33.5f, -2.f);
        buttonSpinAgainAmount.setAlignment(Align.left);
        // Placeholder cost shown until setSpinAgainCost replaces it.
        buttonSpinAgainAmount.setText("10");
        buttonSpinAgain.addActor(buttonSpinAgainAmount);

        buttonSpinAgain.setPosition(SUCCESS_BUTTON_WIDTH / 2.f + 5.f, GENERAL_INFO_Y + 40);
        buttonSpinAgain.addListener(buttonClick);
        buttonSpinAgain.setVisible(false);
        generalInfo.addActor(buttonSpinAgain);

        // Alpha goes to 0 and the panel is hidden, so fadeGeneralInfo(false, ...) tweens up from
        // fully transparent.
        Color color = generalInfo.getColor();
        generalInfo.setColor(color.r, color.g, color.b, 0.f);
        generalInfo.setVisible(false);
        addActor(generalInfo);

        // Details group
        details = new Group();

        // Details highlight line
        detailsHightlight = new SpriteActor(game.getColorSprite(
                (int) game.getViewportWidth(),
                3,
                0.898039215f, 0.305882353f, 0.188235294f, 1.f,
                true
        ));
        // Placing the 3-high line's bottom at DETAILS_MAX_Y - 3 puts its top exactly on
        // DETAILS_MAX_Y.
        detailsHightlight.setPosition(-detailsHightlight.getWidth() / 2.f, DETAILS_MAX_Y - detailsHightlight.getHeight());
        details.addActor(detailsHightlight);

        // Details background
        detailsBackground = new SpriteActor(game.getColorSprite(
                (int) game.getViewportWidth(),
                (int) (game.getViewportHeight() / 2.f + DETAILS_MAX_Y - detailsHightlight.getHeight()),
                0.f, 0.f, 0.f, 0.8f,
                true
        ));
        detailsBackground.setPosition(-detailsBackground.getWidth() / 2.f, -game.getViewportHeight() / 2.f);
        details.addActor(detailsBackground);

        // Details image
        detailsImage = new SpriteActor(game.getTexture("icons/bomb"));
        detailsImage.setOrigin(
                detailsImage.getWidth() / 2.f,
                detailsImage.getHeight() / 2.f
        );
        // Positioned so that after scaling about its centre the image is centred at x = -30 - 50 -
        // 5 = -85 and y = -40 - 3 - 20 - 50 = -113. Its 100-unit box then spans -135..-35 and
        // -63..-163: 5 left of the column line and 20 below the highlight.
        detailsImage.setPosition(
                DETAILS_ITEM_MAX_X - detailsImage.getWidth() / 2.f - DETAILS_ITEM_SIZE / 2.f - 5.f,
                DETAILS_MAX_Y - detailsHightlight.getHeight() - 20.f - detailsImage.getHeight() / 2.f - DETAILS_ITEM_SIZE / 2.f
        );
        // Uniform scale from the width alone keeps the aspect ratio, so a non-square texture ends
        // up 100 wide and 100*h/w high.
        detailsImage.setScale(DETAILS_ITEM_SIZE / detailsImage.getWidth());
        details.addActor(detailsImage);

        // Details header
        detailsHeader = new DistanceFieldLabel(game, "Langdon", DETAILS_HEADER_SIZE, new Color(0.952941176f, 0.239215686f, 0.188235294f, 1.f));
        // The header starts at x = -25, just right of the column boundary, and 30 below the
        // highlight's bottom.
        detailsHeader.setPosition(-25.f, DETAILS_MAX_Y - detailsHightlight.getHeight() - 30.f);
        detailsHeader.setAlignment(Align.left);
        detailsHeader.setText("IT'S GONNA BLOW!!!");
        details.addActor(detailsHeader);

        // Details text
        detailsText = new DistanceFieldLabel(game, "Langdon", DETAILS_TEXT_SIZE, Color.WHITE);
        // Width and x both come from s = W/2 - DETAILS_ITEM_MAX_X - 20 = W/2 + 10, with width =
        // s*5/3 and x = -25 - s/3. For a 480-wide viewport, s = 250, so the width is about 416.7
        // and x is about -108.3.
        detailsText.setWidth(((game.getViewportWidth() / 2.f - DETAILS_ITEM_MAX_X - 20.f) * 5.f / 3.f));
        detailsText.setPosition(
                -25.f - (game.getViewportWidth() / 2.f - DETAILS_ITEM_MAX_X - 20.f) / 3.f,
                DETAILS_MAX_Y - detailsHightlight.getHeight() - 45.f
        );
        detailsText.setWrap(true);
        // Top-left alignment makes wrapped lines grow downward from the label's y, so longer text
        // runs toward the buttons instead of up into the header.
        detailsText.setAlignment(Align.top, Align.left);
        detailsText.setText("You've landed on a bomb. Defuse the bomb to try again, or give up and lose everything?".toUpperCase());
        details.addActor(detailsText);

        // Details currency
        detailsCurrency = new SpriteActor(game.getTexture("icons/diamond"));
        detailsCurrency.setOrigin(detailsCurrency.getWidth() / 2.f, detailsCurrency.getHeight() / 2.f);
        // The icon is scaled about its centre to 30, so its visible centre is at x = -30 + 15 =
        // -15 and y = -43 - 105 - 15 = -163.
        detailsCurrency.setPosition(
                DETAILS_ITEM_MAX_X - detailsCurrency.getWidth() / 2.f + DETAILS_CURRENCY_SIZE / 2.f,
                DETAILS_MAX_Y - detailsHightlight.getHeight() - 105.f - detailsCurrency.getHeight() / 2.f - DETAILS_CURRENCY_SIZE / 2.f
        );
        detailsCurrency.setScale(DETAILS_CURRENCY_SIZE / detailsCurrency.getWidth());
        details.addActor(detailsCurrency);

        // Details amount
        detailsAmount = new DistanceFieldLabel(game, "Langdon", DETAILS_CURRENCY_TEXT_SIZE, Color.WHITE);
        // Uses the icon's getX, which is its unscaled position, so the gap to the visible icon
        // depends on the texture's own width. A 30-wide texture gives getX = -30, amount x = 5,
        // which is 5 right of the icon's visible right edge at 0.
        detailsAmount.setPosition(detailsCurrency.getX() + DETAILS_CURRENCY_SIZE + 5.f,
                detailsCurrency.getY() + 10.f
        );
        detailsAmount.setAlignment(Align.left);
        // Placeholder cost until setDetailsCost replaces it.
        detailsAmount.setText("10");
        details.addActor(detailsAmount);

        // No button
        buttonNo = new Group();

        // No button background
        buttonNoBackground = new SpriteActor(game.getTexture("buttons/gray_button"));
        buttonNoBackground.setOrigin(
                buttonNoBackground.getWidth() / 2.f,
                buttonNoBackground.getHeight() / 2.f
        );
        buttonNoBackground.setPosition(
                -buttonNoBackground.getWidth() / 2.f,
                -buttonNoBackground.getHeight() / 2.f
        );
        buttonNoBackground.setScale(
                INFO_BUTTON_WIDTH / buttonNoBackground.getWidth(),
                INFO_BUTTON_HEIGHT / buttonNoBackground.getHeight()
        );
        buttonNo.addActor(buttonNoBackground);

        // No button background pressed
        buttonNoBackgroundPressed = new SpriteActor(game.getTexture("buttons/gray_button_pressed"));
        buttonNoBackgroundPressed.setOrigin(
                buttonNoBackgroundPressed.getWidth() / 2.f,
                buttonNoBackgroundPressed.getHeight() / 2.f
        );
        buttonNoBackgroundPressed.setPosition(
                -buttonNoBackgroundPressed.getWidth() / 2.f,
                -buttonNoBackgroundPressed.getHeight() / 2.f
        );
        buttonNoBackgroundPressed.setScale(
                INFO_BUTTON_WIDTH / buttonNoBackgroundPressed.getWidth(),
                INFO_BUTTON_HEIGHT / buttonNoBackgroundPressed.getHeight()
        );
        buttonNoBackgroundPressed.setVisible(false);
        buttonNo.addActor(buttonNoBackgroundPressed);

        // No button text
        buttonNoText = new DistanceFieldLabel(game, "Langdon", INFO_BUTTON_TEXT_SIZE, Color.WHITE);
        buttonNoText.setPosition(0.f, -2.f);
        buttonNoText.setAlignment(Align.center);
        buttonNoText.setText("NO");
        buttonNo.addActor(buttonNoText);

        // No and Yes are centred at -45 and +45 (half of 80 plus 5), with their centres 10 above
        // the viewport bottom.
        buttonNo.setPosition(-INFO_BUTTON_WIDTH / 2.f - 5.f, -game.getViewportHeight() / 2.f + 10.f);
        buttonNo.addListener(buttonClick);
        // Unlike the success buttons, No and Yes start visible, so the panel shows them on its
        // first fade-in unless setDetailsButtonVisibility(false) is called.
        details.addActor(buttonNo);

        // Yes button
        buttonYes = new Group();

        // Yes button background
        buttonYesBackground = new SpriteActor(game.getTexture("buttons/green_button"));
        buttonYesBackground.setOrigin(
                buttonYesBackground.getWidth() / 2.f,
                buttonYesBackground.getHeight() / 2.f
        );
        buttonYesBackground.setPosition(
                -buttonYesBackground.getWidth() / 2.f,
                -buttonYesBackground.getHeight() / 2.f
        );
        buttonYesBackground.setScale(
                INFO_BUTTON_WIDTH / buttonYesBackground.getWidth(),
                INFO_BUTTON_HEIGHT / buttonYesBackground.getHeight()
        );
        buttonYes.addActor(buttonYesBackground);

        // Yes button background pressed
        buttonYesBackgroundPressed = new SpriteActor(game.getTexture("buttons/green_button_pressed"));
        buttonYesBackgroundPressed.setOrigin(
                buttonYesBackgroundPressed.getWidth() / 2.f,
                buttonYesBackgroundPressed.getHeight() / 2.f
        );
        buttonYesBackgroundPressed.setPosition(
                -buttonYesBackgroundPressed.getWidth() / 2.f,
                -buttonYesBackgroundPressed.getHeight() / 2.f
        );
        buttonYesBackgroundPressed.setScale(
                INFO_BUTTON_WIDTH / buttonYesBackgroundPressed.getWidth(),
                INFO_BUTTON_HEIGHT / buttonYesBackgroundPressed.getHeight()
        );
        buttonYesBackgroundPressed.setVisible(false);
        buttonYes.addActor(buttonYesBackgroundPressed);

        // Yes button text
        buttonYesText = new DistanceFieldLabel(game, "Langdon", INFO_BUTTON_TEXT_SIZE, Color.WHITE);
        buttonYesText.setPosition(0.f, -2.f);
        buttonYesText.setAlignment(Align.center);
        buttonYesText.setText("YES");
        buttonYes.addActor(buttonYesText);

        buttonYes.setPosition(INFO_BUTTON_WIDTH / 2.f + 5.f, -game.getViewportHeight() / 2.f + 10.f);
        buttonYes.addListener(buttonClick);
        details.addActor(buttonYes);

        color = details.getColor();
        details.setColor(color.r, color.g, color.b, 0.f);
        details.setVisible(false);
        addActor(details);

        // Added last so the header draws above both panels, including the details background.
        addActor(header);
    }

    /**
     * Reports the viewport size instead of the group's own size, so anything that lays out this
     * group treats it as full-screen.
     */
    @Override
    public float getWidth() {
        return game.getViewportWidth();
    }

    @Override
    public float getHeight() {
        return game.getViewportHeight();
    }

    /**
     * Every text setter uppercases its input to match the built-in captions; a null argument
     * throws NullPointerException from toUpperCase.
     */
    public void setGeneralInfoText(String text) {
        generalInfoText.setText(text.toUpperCase());
    }

    public void setSpinAgainCost(String cost) {
        buttonSpinAgainAmount.setText(cost.toUpperCase());
    }

    /**
     * Both success buttons are shown or hidden together; one cannot be shown without the other.
     */
    public void setGeneralInfoButtonVisibility(boolean visible) {
        buttonContinue.setVisible(visible);
        buttonSpinAgain.setVisible(visible);
    }

    /**
     * A fade-in makes the panel visible right away, at alpha 0, so the tween can be seen. A
     * fade-out hides it only after the tween completes. The tween is built inside postRunnable,
     * which runs it on the render thread before the next frame, so the delay counts from then.
     * Duration and delay are in the tween manager's time units.
     */
    public void fadeGeneralInfo(final boolean fadeOut, final float delay) {
        if (!fadeOut) {
            generalInfo.setVisible(true);
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.to(generalInfo, ActorAccessor.OPACITY, 500.f);
                // The target is absolute, 0 or 1, and the tween starts from the panel's current
                // alpha, so a fade called halfway through another one continues from there.
                tween.target(fadeOut ? 0.f : 1.f);
                tween.delay(delay);
                tween.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        // Only a fade-out hides the panel, so input and drawing stop once it is
                        // transparent; a fade-in needs nothing done at the end.
                        if (fadeOut) {
                            generalInfo.setVisible(false);
                        }
                    }
                });
                // The callback fires only on COMPLETE, so a tween that never finishes leaves a
                // faded-out panel visible but transparent.
                tween.setCallbackTriggers(TweenCallback.COMPLETE);
                tween.start(game.tweenManager);
            }
        });
    }

    public void setDetailsHeader(String text) {
        detailsHeader.setText(text.toUpperCase());
    }

    public void setDetailsText(String text) {
        detailsText.setText(text.toUpperCase());
    }

    public void setDetailsCost(String cost) {
        detailsAmount.setText(cost.toUpperCase());
    }

    public void setDetailsButtonVisibility(boolean visible) {
        buttonNo.setVisible(visible);
        buttonYes.setVisible(visible);
    }

    /**
     * Works the same way as fadeGeneralInfo, for the details panel.
     */
    public void fadeDetails(final boolean fadeOut, final float delay) {
        if (!fadeOut) {
            details.setVisible(true);
        }

        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.to(details, ActorAccessor.OPACITY, 500.f);
                tween.target(fadeOut ? 0.f : 1.f);
                tween.delay(delay);
                tween.setCallback(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        if (fadeOut) {
                            details.setVisible(false);
                        }
                    }
                });
                tween.setCallbackTriggers(TweenCallback.COMPLETE);
                tween.start(game.tweenManager);
            }
        });
    }

    /**
     * The listener is removed first so repeated taps during the 250-unit pressed state cannot
     * report the choice twice. After the delay the callback restores the listener and hides the
     * pressed sprite. This method is public, so it can also be triggered without a touch.
     */
    public void continueClicked() {
        buttonContinue.removeListener(buttonClick);

        buttonContinueBackgroundPressed.setVisible(true);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        buttonContinue.addListener(buttonClick);
                        buttonContinueBackgroundPressed.setVisible(false);
                    }
                });
                tween.delay(250.f);
                tween.start(game.tweenManager);
            }
        });

        // The delegate is told at once, while the button still shows as pressed; false means the
        // player declined another spin.
        delegate.onSpinAgainPrompt(false);
    }

    public void spinAgainClicked() {
        buttonSpinAgain.removeListener(buttonClick);

        buttonSpinAgainBackgroundPressed.setVisible(true);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        buttonSpinAgain.addListener(buttonClick);
                        buttonSpinAgainBackgroundPressed.setVisible(false);
                    }
                });
                tween.delay(250.f);
                tween.start(game.tweenManager);
            }
        });

        // true means the player chose to spin again; the rest follows the same order as
        // continueClicked.
        delegate.onSpinAgainPrompt(true);
    }

    public void noClicked() {
        buttonNo.removeListener(buttonClick);

        buttonNoBackgroundPressed.setVisible(true);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        buttonNo.addListener(buttonClick);
                        buttonNoBackgroundPressed.setVisible(false);
                    }
                });
                tween.delay(250.f);
                tween.start(game.tweenManager);
            }
        });

        // Reports that the player declined to defuse the bomb.
        delegate.onDefuseBombPrompt(false);
    }

    public void yesClicked() {
        buttonYes.removeListener(buttonClick);

        buttonYesBackgroundPressed.setVisible(true);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                Tween tween = Tween.call(new TweenCallback() {
                    @Override
                    public void onEvent(int type, BaseTween<?> source) {
                        buttonYes.addListener(buttonClick);
                        buttonYesBackgroundPressed.setVisible(false);
                    }
                });
                tween.delay(250.f);
                tween.start(game.tweenManager);
            }
        });

        // Reports that the player chose to defuse the bomb, right after the pressed state starts
        // and before the 250-unit restore.
        delegate.onDefuseBombPrompt(true);
    }
}
