/*
 * Builds a leaderboard bar as a scene2d Group centred on its own origin: a background sprite, a
 * title picked by the tournament flag, prize and "up to" labels with a diamond icon and a
 * maximum-winnings figure, a hidden time-left pair, a player panel and a left arrow. Most public
 * methods forward straight to the PlayerPanel and pass the slot position through, so this class
 * only owns layout and its labels. Transparent buttons lie over the info area and the left edge to
 * catch clicks for the listeners passed in.
 */
package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.StringUtility;
import ata.crayfish.models.GenericUser;
import ata.crayfish.sprite.DistanceFieldLabel;
import ata.crayfish.sprite.SpriteActor;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;

import java.util.List;

/**
 * A panel we can use to display basic leaderboard contents, as well as info like timers for time
 * sensitive content, and the prize for the leaderboard.
 */
public class LeaderboardContextPanel extends Group {

  private static final String TAG = "SlotGame";

  private CrayfishGame game;
  private boolean isTournament;
  private Actor panel;
  private Actor tournamentText;
  private DistanceFieldLabel leaderboardLabel, prizeLabel, upToLabel;
  private Actor diamondIcon;
  private DistanceFieldLabel maxWinningsLabel, timeLeftLabel, timerLabel;
  private Actor leftButton;
  private PlayerPanel playerPanel;
  private int maxWinnings;

  public LeaderboardContextPanel(final CrayfishGame game, final ClickListener playerListener,
      ClickListener leftListener, ClickListener infoListener, boolean isTournament) {

    this.game = game;
    this.isTournament = isTournament;

    panel = new SpriteActor(game.getTexture("community_bonus/community_bonus_bar"));
    // Shifting left by half the width centres the bar on the group's origin; a bar 400 wide starts
    // at x -200, and the arrow and left touch area use the same edge.
    panel.setPosition(-panel.getWidth() / 2, -43);
    addActor(panel);

    if (isTournament) {
      tournamentText = new SpriteActor(game.getTexture("community_bonus/tournament_title"));
      tournamentText.setScale(0.6f);
      tournamentText.setPosition(-tournamentText.getWidth() / 2 - 25, -50);
      addActor(tournamentText);
    } else {
      leaderboardLabel = new DistanceFieldLabel(game, "Mission-Gothic-Bold", 12, Color.ORANGE);
      // Each text label sits at y -42 plus its own height, so a label 15 high lands at y -27;
      // every label in the bar uses this rule so they share one line.
      leaderboardLabel.setPosition(-35, -42 + leaderboardLabel.getHeight());
      leaderboardLabel.setText("LEADERBOARD");
      addActor(leaderboardLabel);
    }

    // An empty ButtonStyle draws nothing, so buttons built from it act as invisible hit areas; it
    // is shared by the info button and the left touch area.
    Button.ButtonStyle style = new Button.ButtonStyle();

    // This button is 100 by 30 at (-50, -45), so it covers x -50 to 50 and y -45 to -15, the
    // middle of the bar around the title.
    Button infoButton = new Button(style);
    infoButton.setSize(100, 30);
    infoButton.setPosition(-50, -45);
    infoButton.addListener(infoListener);
    addActor(infoButton);

    prizeLabel = new DistanceFieldLabel(game, "Mission-Gothic-Bold", 12, Color.ORANGE);
    prizeLabel.setPosition(45, -42 + prizeLabel.getHeight());
    prizeLabel.setText("PRIZE");
    addActor(prizeLabel);

    upToLabel = new DistanceFieldLabel(game, "Mission-Gothic-Bold", 12, Color.WHITE);
    upToLabel.setPosition(78, -42 + upToLabel.getHeight());
    upToLabel.setText("UP TO");
    addActor(upToLabel);

    diamondIcon = new SpriteActor(game.getTexture("community_bonus/diamond_ic"));
    diamondIcon.setOrigin(diamondIcon.getWidth() / 2, diamondIcon.getHeight() / 2);
    diamondIcon.setScale(0.33f);
    diamondIcon.setPosition(98, -49);
    addActor(diamondIcon);

    maxWinningsLabel = new DistanceFieldLabel(game, "Mission-Gothic", 12, Color.WHITE);
    maxWinningsLabel.setPosition(124, -42 + maxWinningsLabel.getHeight());
    // This text shows until setMaxWinnings replaces it.
    maxWinningsLabel.setText("9001");
    addActor(maxWinningsLabel);

    timeLeftLabel = new DistanceFieldLabel(game, "Mission-Gothic-Bold", 12, Color.ORANGE);
    timeLeftLabel.setPosition(-143, -42 + timeLeftLabel.getHeight());
    timeLeftLabel.setText("TIME LEFT");
    // The time-left pair starts hidden, and only updateTime makes it visible; nothing in this
    // class hides it again.
    timeLeftLabel.setVisible(false);
    addActor(timeLeftLabel);

    timerLabel = new DistanceFieldLabel(game, "Mission-Gothic-Bold", 12, Color.WHITE);
    timerLabel.setPosition(-90, -42 + timerLabel.getHeight());
    timerLabel.setText("00:13:37");
    timerLabel.setVisible(false);
    addActor(timerLabel);

    // It is added after the labels, so it draws above them, since a Group draws its children in
    // the order they were added.
    playerPanel = new PlayerPanel(game, playerListener, 3);
    addActor(playerPanel);

    SpriteDrawable arrowDrawable = new SpriteDrawable(game.getTexture("community_bonus/bt_arrow_left"));
    // The arrow button has no listener of its own; clicks are caught by the wider touch area added
    // next.
    leftButton = new Button(arrowDrawable);
    leftButton.setPosition(-panel.getWidth() / 2 + 2, 0);
    addActor(leftButton);

    Button leftTouch = new Button(style);
    // At 30 by 70 this area is larger than the arrow, which makes the left control easier to hit.
    leftTouch.setSize(30, 70);
    leftTouch.setPosition(-panel.getWidth() / 2, -20);
    leftTouch.addListener(leftListener);
    addActor(leftTouch);
  }

  /**
   * Size comes from the background sprite, not from the bounds of the children, so callers lay out
   * by the bar alone.
   */
  @Override
  public float getHeight() {
    return panel.getHeight();
  }

  @Override
  public float getWidth() {
    return panel.getWidth();
  }

  public void updateWinnings(int position, final long newWinnings) {
    playerPanel.updateWinnings(position, newWinnings);
  }

  public void updateRank(int position, final int newRank) {
    playerPanel.updateRank(position, newRank);
  }

  public void setMaxWinnings(int maxWinnings) {
    maxWinningsLabel.setText(StringUtility.formatDecimal(maxWinnings, true, false));
  }

  public void setAvatar(int position, byte[] picByteArray, boolean animate) {
    playerPanel.setAvatar(position, picByteArray, animate);
  }

  public void updateAvatar(int position, byte[] picByteArray) {
    playerPanel.updateAvatar(position, picByteArray);
  }

  public void refreshDynamicContent() {
    playerPanel.refreshDynamicContent();
  }

  public void addUser(GenericUser user, int position, boolean animate) {
    playerPanel.addUser(user, position, animate);
  }

  public void removeUser(int position, boolean animate) {
    playerPanel.removeUser(position, animate);
  }

  /**
   * The first call reveals both the caption and the timer, and later calls only change the text.
   */
  public void updateTime(final String leftTime) {
    timeLeftLabel.setVisible(true);
    timerLabel.setVisible(true);
    timerLabel.setText(leftTime);
  }

  public void resetTilePositions() {
    // The background is made visible again along with resetting the tiles.
    panel.setVisible(true);
    playerPanel.resetTilePositions();
  }

  public void setUsers(List<GenericUser> users, List<Integer> ranks, List<Long> winnings, boolean animate) {
    // A fixed 2000f is passed on to PlayerPanel.setUsers with the lists unchanged.
    playerPanel.setUsers(users, ranks, winnings, animate, 2000f);
  }

  /**
   * Only the avatars are hidden through the PlayerPanel; the labels and timer stay as they are.
   */
  public void clearLeaderboard() {
    playerPanel.hideAllAvatars();
  }
}
