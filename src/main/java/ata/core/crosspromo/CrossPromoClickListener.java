package ata.core.crosspromo;

/**
 * Told when a promo is tapped. clickedView says where: 0 a banner, 1 a list row.
 */
public interface CrossPromoClickListener {

    public void onGamePromoClick(CrossPromo promo, int clickedView);
}
