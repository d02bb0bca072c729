/*
 * A scene2d group that draws one player's tile in the community bonus: a glow, a background, the
 * avatar, a winnings label, a rank badge with two rank labels, a trophy, and twenty coin-pop
 * frames stacked on the winnings label. Setters store the user, winnings and rank and update the
 * labels. Avatar and animation work is posted with Gdx.app.postRunnable and run as tweens on
 * game.tweenManager. The celebration methods share runningTileCelebration, and the coin callbacks
 * share currentCoinFrame.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.StringUtility;
import ata.crayfish.casino.interfaces.PlayerTile;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.models.GenericUser;
import ata.crayfish.sprite.DistanceFieldLabel;
import ata.crayfish.sprite.SpriteActor;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.Align;

import java.util.ArrayList;

public class CommunityBonusPlayerTile extends Group implements PlayerTile {
	/**
	 * These durations and delays are in the same units as every other tween duration passed to
	 * game.tweenManager here.
	 */
	private final float WINNINGS_FADE_DURATION = 200;
	private final float GLOW_BEHIND_FADE_DURATION = 200;
	/**
	 * Only a tenth of this is used: setAvatar starts an animated avatar at y = 500 / 10 = 50
	 * before tweening it.
	 */
	private final float AVATAR_SLIDE_DISTANCE = 500;
	/**
	 * This is both the count of coin_pop textures loaded and the modulus that keeps
	 * currentCoinFrame in 0..19.
	 */
	private final int NUM_COIN_POP_FRAMES = 20;
	private final float COIN_DELAY = 50; 
	/**
	 * Each popCoins run advances this 60 times, and 60 % 20 = 0, so it ends where it started.
	 */
	private int currentCoinFrame = 0;
	private ArrayList<SpriteActor> coinSprites = new ArrayList<SpriteActor>();

	private long winnings = 0;
	private int rank = 0;
	private GenericUser user = null;
	private boolean runningTileCelebration = false;
	
	/**
	 * This must run before the pause in popCoins' sequence so that the frame is visible for
	 * COIN_DELAY.
	 */
	private TweenCallback showCurrentCoinSprite = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			coinSprites.get(currentCoinFrame).setVisible(true);
		}
	};

	private TweenCallback hideCurrentCoinSprite = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			// This hides the frame before advancing, e.g. from index 19 to (19 + 1) % 20 = 0.
			coinSprites.get(currentCoinFrame).setVisible(false);
			currentCoinFrame = (currentCoinFrame + 1) % NUM_COIN_POP_FRAMES;
		}
	};

	/**
	 * This is fired by a delayed tween from the celebration methods, and clearing the flag lets
	 * the next celebration start.
	 */
	private TweenCallback doneTileCelebration = new TweenCallback() {
		@Override
		public void onEvent(int type, BaseTween<?> source) {
			runningTileCelebration = false;
		}
	};

	private Actor glowBehind;
	private Actor background;
	private GameAvatar avatar;
	private DistanceFieldLabel winningsLabel;
	private Actor rankView;
	private DistanceFieldLabel rankLabel;
	private DistanceFieldLabel largeRankLabel;
	private Actor trophy;
	
	private CrayfishGame game;
	private boolean showRank;
	private boolean showTrophy;

	public CommunityBonusPlayerTile(CrayfishGame game, boolean showRank, boolean showTrophy) {
		this.game = game;
		this.showRank = showRank;
		this.showTrophy = showTrophy;

		glowBehind = new SpriteActor(game.getTexture("community_bonus/glow_behind"));
		// The tile's x = 0 is its horizontal center, so every child is offset by half its width.
		glowBehind.setPosition(-glowBehind.getWidth() / 2, 0);
		Color c = glowBehind.getColor();
		// The glow starts fully transparent, and only highlightAvatar fades it in.
		glowBehind.setColor(c.r, c.g, c.b, 0);
		this.addActor(glowBehind);
		
		background = new SpriteActor(game.getTexture("community_bonus/avatar_bg"));
		// This puts the background's top edge at y = 24.
		background.setPosition(-background.getWidth() / 2, 24 - background.getHeight());
		this.addActor(background);
		
		avatar = new GameAvatar(game, true);
		avatar.setPosition(0, 0);
		this.addActor(avatar);
		
		winningsLabel = new DistanceFieldLabel(game, "Mission-Gothic", 10, Color.YELLOW);
		winningsLabel.setSize(45, winningsLabel.getHeight());
		winningsLabel.setAlignment(Align.center);
		// The label is 45 wide and centered, with its top edge 22.5 below the tile's origin.
		winningsLabel.setPosition(-winningsLabel.getWidth() / 2, -22.5f - winningsLabel.getHeight());
		this.addActor(winningsLabel);
		
		rankView = new SpriteActor(game.getTexture("community_bonus/badge_tournament"));
		rankView.setPosition(-rankView.getWidth() * 0.2f - avatar.getWidth() / 2, -rankView.getHeight() * 0.7f + avatar.getHeight() / 2);
		// The center origin makes pulseRank scale the badge about its middle.
		rankView.setOrigin(rankView.getWidth() / 2, rankView.getHeight() / 2);
		rankView.setVisible(showRank);
		this.addActor(rankView);
		rankLabel = new DistanceFieldLabel(game, "Mission-Gothic", 11, Color.WHITE);
		rankLabel.setAlignment(Align.center);
		rankLabel.setSize(rankView.getWidth() - 4, rankView.getHeight() - 5);
		rankLabel.setPosition(rankView.getX() + 2, rankView.getY() + 5);
		rankLabel.setVisible(showRank);
		this.addActor(rankLabel);
		// This smaller font shows ranks of 1000 or more in the same frame instead of rankLabel.
		largeRankLabel = new DistanceFieldLabel(game, "Mission-Gothic", 9, Color.WHITE);
		largeRankLabel.setAlignment(Align.center);
		largeRankLabel.setSize(rankView.getWidth() - 4, rankView.getHeight() - 5);
		largeRankLabel.setPosition(rankView.getX() + 2, rankView.getY() + 5);
		largeRankLabel.setVisible(false);
		this.addActor(largeRankLabel);
		trophy = new SpriteActor(game.getTexture("community_bonus/icon_trophy"));
		trophy.setPosition(-trophy.getWidth() - avatar.getWidth() / 2, -trophy.getHeight() * 0.6f + avatar.getHeight() / 2);
		trophy.setVisible(showTrophy);
		this.addActor(trophy);
		
		// Frames are numbered 1..20 with two digits, such as COIN01; they start hidden at the
		// winnings label's y.
		for (int coinFrame = 1; coinFrame <= NUM_COIN_POP_FRAMES; coinFrame++) {
			SpriteActor coinSprite = new SpriteActor(game.getTexture(String.format("coin_pop/COIN%02d", coinFrame)));
			coinSprite.setPosition(-coinSprite.getWidth() / 2, winningsLabel.getY());
			coinSprite.setVisible(false);
			coinSprites.add(coinSprite);
			this.addActor(coinSprite);
		}
	}
	
	@Override
	public float getWidth() {
		return 45;
	}

	@Override
	public float getHeight() {
		// This spans the top of the glow at its own height down to the label's bottom at -22.5 -
		// label height.
		return glowBehind.getHeight() + 22.5f + winningsLabel.getHeight();
	}

	public void setUser(GenericUser user, long winnings) {
		this.user = user;
		this.winnings = winnings;
		winningsLabel.setText(StringUtility.formatDecimal(winnings, true, false));
	}

	@Override
	public GenericUser getUser() {
		return user;
	}

	public void setGift(final byte[] giftIcon, final int duration) {
		// since this function could come from another thread, make sure to run in a thread where there's a GL context
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				avatar.setGift(giftIcon, duration);
			}
		});
	}

	public void updateWinnings(final long winnings) {
		this.winnings = winnings;
		winningsLabel.setText(StringUtility.formatDecimal(winnings, true, false));
	}

	public void updateRank(int rank) {
		// Visibility here depends only on rank: 0 hides the badge, the small label and the trophy;
		// 42 shows the small label; 1500 shows the large one. Both labels always get the text, so
		// showAvatar can switch between them later.
		this.rank = rank;
		if (rankLabel != null) {
			rankLabel.setVisible(rank != 0 && rank < 1000);
			rankView.setVisible(rank != 0);
			largeRankLabel.setVisible(rank >= 1000);
			trophy.setVisible(rank != 0 && showTrophy);
			rankLabel.setText(StringUtility.formatDecimal(rank, true, false));
			largeRankLabel.setText(StringUtility.formatDecimal(rank, true, false));
		}
	}

	public void pulseRank(final float delay) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
		           Timeline sequence = Timeline.createSequence();
		           sequence.delay(delay);
		           // There are three grow-and-shrink cycles of 200 each, 1200 in all after the
		           // delay.
		           sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.2f, 1.2f));
				   sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.0f, 1.0f));
		           sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.2f, 1.2f));
		           sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.0f, 1.0f));
		           sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.2f, 1.2f));
		           sequence.push(Tween.to(rankView, ActorAccessor.SCALE, 200).target(1.0f, 1.0f));
		           sequence.start(game.tweenManager);
			}
		});
	}

	public void removeUser(boolean animated) {
		// A fresh empty avatar is inserted below the old one in draw order, so it shows once the
		// old one slides away.
		final Actor oldAvatar = avatar;
		avatar = new GameAvatar(game, true);
		avatar.setPosition(0, 0);
		if (oldAvatar == null) {
			// Without an old avatar, it is placed below rankView so that the badge draws over it.
			this.addActorBefore(rankView, avatar);
		} else {
			this.addActorBefore(oldAvatar, avatar);

			if (animated) {
				Gdx.app.postRunnable(new Runnable() {
					public void run() {
				           Timeline slideOut = Timeline.createSequence();
				           // The old avatar tweens to (0, 200) over 500, and the user is cleared
				           // only when that completes.
				           slideOut.push(Tween.to(oldAvatar, ActorAccessor.POSITION, 500).target(0, 200));
				           slideOut.setCallback(new TweenCallback() {
								@Override
								public void onEvent(int type, BaseTween<?> source) {
									oldAvatar.remove();
									user = null;
								}
				           });
				           slideOut.setCallbackTriggers(TweenCallback.COMPLETE);
				           slideOut.start(game.tweenManager);
				           
					}
				});
			} else {
				oldAvatar.remove();
				user = null;
			}
		}
		// Winnings are cleared at once, even while an animated removal is still running.
		winnings = 0;
		winningsLabel.setText("");
	}

	public void setAvatar(final byte[] imageData, final boolean animate) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				// With no avatar, one is built from imageData and placed below the rank badge.
				if (avatar == null) {
					avatar = new GameAvatar(game, true, imageData, true);
					float avatarY = !animate ? 0 : AVATAR_SLIDE_DISTANCE / 10;
					avatar.setPosition(0, avatarY);
					addActorBefore(rankView, avatar);
				} else {
					avatar.setAvatar(imageData, true);
					if (animate) {
						avatar.setPosition(0, AVATAR_SLIDE_DISTANCE / 10);
					}
				}
				// When animating, the avatar starts 50 above its rest place, and a 500-long tween
				// of type 1 with targets 0, 0 is started on it.
				if (animate) {
					Tween
						.to(avatar, 1, 500)
						.target(0, 0)
						.start(game.tweenManager);

				}
			}
		});
	}

	public void updateAvatar(final byte[] imageData) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				// Nothing happens when there is no avatar yet, unlike in setAvatar.
				if (avatar != null) {
					avatar.setAvatar(imageData, true);
				}
			}
		});
	}

	public void refreshAvatar() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				if (avatar != null) {
					avatar.refresh();
				}
			}
		});
	}

	@Override
	public boolean isShown() {
		// This reflects the avatar visibility that showAvatar sets.
		return avatar.isVisible();
	}

	public void showAvatar(boolean shown) {
		background.setVisible(shown);
		avatar.setVisible(shown);
		// The rank shows only on a tile built to show it, and, as in updateRank, not for rank 0;
		// the same 1000 threshold picks between the two rank labels.
		rankView.setVisible(shown && showRank && rank != 0);
		rankLabel.setVisible(shown && showRank && rank != 0 && rank < 1000);
		largeRankLabel.setVisible(shown && showRank && rank >= 1000);
	}

	public void runWinAnimation() {
		// A call made while a celebration is running is dropped, not queued.
		if (runningTileCelebration) {
			return;
		}
		runningTileCelebration = true;
		popCoins();
		flashWinnings();
		highlightAvatar();
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				// The flag clears 1000 after this tween is started, independent of how long the
				// coin and flash tweens run.
				Tween
					.call(doneTileCelebration)
					.delay(1000)
					.start(game.tweenManager);
			}
		});
	}

	public void runBigWinAnimation() {
		if (runningTileCelebration) {
			return;
		}
		runningTileCelebration = true;
		popCoins();
		flashWinnings();
		// The 2000-long spin matches the 2000 delay before the flag clears.
		spinAvatar(2000, 2);
		highlightAvatar();
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				Tween
					.call(doneTileCelebration)
					.delay(2000)
					.start(game.tweenManager);
			}
		});
	}

	public void runBonusWinAnimation() {
		runBigWinAnimation();
	}

	private void popCoins() {
    	Gdx.app.postRunnable(new Runnable() {
    		public void run() {
				// Show, pause 50, then hide and advance; the sequence repeats 20 × 3 - 1 = 59
				// times, so it runs 60 times, covering the 20 frames three times over 3000.
				Timeline t = Timeline.createSequence()
					.push(Tween.call(showCurrentCoinSprite))
					.pushPause(COIN_DELAY)
					.push(Tween.call(hideCurrentCoinSprite))
					.repeat(NUM_COIN_POP_FRAMES * 3 - 1, 0);
				t.start(game.tweenManager);
    		}
    	});
	}

	private void flashWinnings() {
    	Color color = winningsLabel.getColor();
    	// The label is made transparent at once, on the calling thread, before the fade tweens are
    	// posted.
    	winningsLabel.setColor(color.r, color.g, color.b, 0);

    	Gdx.app.postRunnable(new Runnable() {
    		public void run() {
    			// Fading in and out with repeat 4 gives five blinks of 400, 2000 in all; on
    			// COMPLETE, a tween of type 5 targets 1 and leaves the label showing.
    			Timeline t = Timeline.createSequence()
    			   .push(Tween.to(winningsLabel, ActorAccessor.LABEL_OPACITY, WINNINGS_FADE_DURATION).target(1))
    			   .push(Tween.to(winningsLabel, ActorAccessor.LABEL_OPACITY, WINNINGS_FADE_DURATION).target(0))
    			   .repeat(4, 0);
    			t.setCallback(new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
			    		Tween
			    			.to(winningsLabel, 5, WINNINGS_FADE_DURATION)
			    			.target(1)
			    			.start(game.tweenManager);		
					}
    			});
    			t.setCallbackTriggers(TweenCallback.COMPLETE);
    			t.start(game.tweenManager);
    		}
    	});
	}

	private void spinAvatar(final float duration, final int repetitions) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
    			// The target is duration / 1000 × -360 × repetitions, e.g. 2000 and 2 give -1440,
    			// four turns; the avatar then snaps back to 0.
    			Timeline t = Timeline.createSequence()
    	       		.push(Tween.to(avatar, ActorAccessor.ROTATION, duration).target(duration / 1000.0f * -360 * repetitions))
    	       		.push(Tween.set(avatar, ActorAccessor.ROTATION).target(0));
    			t.start(game.tweenManager);
			}
		});
	}

	private void highlightAvatar() {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
    			// Repeat 3 gives four glow pulses of 400 each, 1600 in all, ending at full
    			// transparency.
    			Timeline t = Timeline.createSequence()
					.push(Tween.to(glowBehind, ActorAccessor.OPACITY, GLOW_BEHIND_FADE_DURATION).target(1))
					.push(Tween.to(glowBehind, ActorAccessor.OPACITY, GLOW_BEHIND_FADE_DURATION).target(0))
					.repeat(3, 0);
    			t.start(game.tweenManager);
			}
		});
	}
}
