package ata.crayfish.casino.sprite;

import ata.crayfish.CrayfishGame;
import ata.crayfish.casino.tween.ActorAccessor;
import ata.crayfish.models.GenericUser;

import aurelienribon.tweenengine.Tween;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of seats (CommunityBonusPlayerTile, rank badges shown) centred on the panel's origin.
 * Positions count the seats from the left, and a tap on a seat goes to playerListener.
 */
public class PlayerPanel extends Group {
    private static final float TILE_SPACING = 60;
    private static final float FADE_IN_DURATION = 500;

    private CrayfishGame game;
    private List<CommunityBonusPlayerTile> tiles = new ArrayList<CommunityBonusPlayerTile>();

    public PlayerPanel(CrayfishGame game, ClickListener playerListener, int numTiles) {
        this.game = game;
        for (int i = 0; i < numTiles; i++) {
            CommunityBonusPlayerTile tile = new CommunityBonusPlayerTile(game, true, false);
            tile.addListener(playerListener);
            tiles.add(tile);
            addActor(tile);
        }
        resetTilePositions();
    }

    /**
     * Puts every seat back in its place in the row: 3 seats sit at x -60, 0 and 60.
     */
    public void resetTilePositions() {
        for (int i = 0; i < tiles.size(); i++) {
            tiles.get(i).setPosition((i - (tiles.size() - 1) / 2.0f) * TILE_SPACING, 0);
        }
    }

    /**
     * Seats user at position with no winnings yet. animate fades the seat in.
     */
    public void addUser(GenericUser user, int position, boolean animate) {
        CommunityBonusPlayerTile tile = tiles.get(position);
        tile.setUser(user, 0);
        tile.showAvatar(true);
        if (animate) {
            tile.getColor().a = 0;
            Tween.to(tile, ActorAccessor.OPACITY, FADE_IN_DURATION).target(1).start(game.tweenManager);
        }
    }

    public void removeUser(int position, boolean animate) {
        tiles.get(position).removeUser(animate);
    }

    /**
     * Seats users from the left with their ranks and winnings and empties the seats past them.
     * animate pulses each seated rank badge after delay and slides emptied avatars out.
     */
    public void setUsers(List<GenericUser> users, List<Integer> ranks, List<Long> winnings, boolean animate, float delay) {
        for (int i = 0; i < tiles.size(); i++) {
            CommunityBonusPlayerTile tile = tiles.get(i);
            if (i >= users.size()) {
                if (tile.getUser() != null) {
                    tile.removeUser(animate);
                }
                continue;
            }
            tile.setUser(users.get(i), winnings.get(i));
            // showAvatar shows the seat; updateRank then shows the badge for the new rank.
            tile.showAvatar(true);
            tile.updateRank(ranks.get(i));
            if (animate) {
                tile.pulseRank(delay);
            }
        }
    }

    public void updateWinnings(int position, long winnings) {
        tiles.get(position).updateWinnings(winnings);
    }

    public void updateRank(int position, int rank) {
        tiles.get(position).updateRank(rank);
    }

    public void setAvatar(int position, byte[] imageData, boolean animate) {
        tiles.get(position).setAvatar(imageData, animate);
    }

    public void updateAvatar(int position, byte[] imageData) {
        tiles.get(position).updateAvatar(imageData);
    }

    /**
     * Makes the avatars' textures again from their pictures, as after the GL context was lost.
     */
    public void refreshDynamicContent() {
        for (CommunityBonusPlayerTile tile : tiles) {
            tile.refreshAvatar();
        }
    }

    public void hideAllAvatars() {
        for (CommunityBonusPlayerTile tile : tiles) {
            tile.showAvatar(false);
        }
    }
}
