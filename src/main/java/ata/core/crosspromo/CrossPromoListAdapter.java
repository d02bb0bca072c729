/*
 * Adapts the promo list to RecyclerView rows plus one trailing footer row. Each promo row shows a
 * placeholder icon that is then replaced through the shared image cache, a title and a
 * description. It also shows either an install-state icon or, for the one loading row, a spinner.
 * Clicks go to the listener, and the fragment moves the loading row by promo id through
 * setLoadingPosition and stopLoading.
 */
package ata.core.crosspromo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import ata.core.R;
import ata.core.clients.Client;
import ata.core.util.ImageLoadingUtils;
import ata.core.util.Utility;

import java.util.List;

class CrossPromoListAdapter extends RecyclerView.Adapter<CrossPromoListAdapter.ViewHolder> {

    private static final int NONE = -1;

    /**
     * View types are layout resource ids, so onCreateViewHolder can inflate viewType directly.
     */
    private static final int TYPE_PROMO = R.layout.list_item_game;
    private static final int TYPE_FOOTER = R.layout.list_item_ata_logo;

    private final List<CrossPromo> promos;
    private final Client remoteClient;
    private final long cacheId;

    private final CrossPromoClickListener listener;
    private int loadingPosition = NONE;

    public CrossPromoListAdapter(List<CrossPromo> promos, Client remoteClient, long cacheId,
                                 CrossPromoClickListener listener) {
        this.promos = promos;
        this.remoteClient = remoteClient;
        this.cacheId = cacheId;
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final ImageView icon;
        final TextView title;
        final TextView description;
        final ImageView stateIcon;
        final View loadingIndicator;

        ViewHolder(View itemView) {
            super(itemView);

            icon = (ImageView) itemView.findViewById(R.id.icon);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            stateIcon = (ImageView) itemView.findViewById(R.id.state_icon);

            // Clicks are wired only for layouts that contain a state icon; both the icon and the
            // whole row then trigger onClick.
            if (stateIcon != null) {
                stateIcon.setOnClickListener(this);

                itemView.setOnClickListener(this);
            }

            loadingIndicator = itemView.findViewById(R.id.loading_indicator);
        }

        @Override
        public void onClick(View v) {
            CrossPromo promo = promos.get(getAdapterPosition());
            listener.onGamePromoClick(promo, 1);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The last position is the footer, which binds no data.
        if (position < getItemCount() - 1) {
            CrossPromo promo = promos.get(position);

            // Setting the placeholder first stops a recycled view from showing the previous row's
            // logo while the new one loads.
            holder.icon.setImageResource(R.drawable.ic_generic_game_logo);
            ImageLoadingUtils.loadImage(holder.icon, promo.logo, remoteClient, cacheId);

            holder.title.setText(promo.title);
            holder.description.setText(promo.description);

            if (position == loadingPosition) {
                holder.stateIcon.setVisibility(View.GONE);

                holder.loadingIndicator.setVisibility(View.VISIBLE);
            } else {
                holder.stateIcon.setVisibility(View.VISIBLE);

                holder.loadingIndicator.setVisibility(View.GONE);

                boolean isInstalled = Utility.isAppInstalled(holder.itemView.getContext(), promo.packageName);
                // An installed app gets a disabled button with the downloaded image.
                holder.stateIcon.setEnabled(!isInstalled);
                holder.stateIcon.setImageResource(isInstalled ? R.drawable.ic_downloaded : R.drawable.btn_download);
            }
        }
    }

    @Override
    public int getItemCount() {
        // all items + footer
        return (promos == null) ? 1 : promos.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 3 promos give 4 items, so position 3 is the footer.
        return position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_PROMO;
    }

    void setLoadingPosition(int promoId) {
        // The old row is cleared first so it is redrawn without a spinner; at most one row loads
        // at a time.
        if (loadingPosition != NONE) {
            stopLoading();
        }

        // finding position of given promo to make loading
        loadingPosition = NONE;
        // Maps the promo id to a position: ids [7, 12, 30] and promoId 12 give position 1. An
        // unknown id leaves NONE and redraws nothing.
        for (int i = 0; i < promos.size(); i++) {
            if (promos.get(i).id == promoId) {
                loadingPosition = i;
                break;
            }
        }

        if (loadingPosition != NONE) {
            notifyItemChanged(loadingPosition);
        }
    }

    void stopLoading() {
        if (loadingPosition == NONE) {
            // nothing to do
            return;
        }

        // The old position is kept so that row can be redrawn with its state icon.
        int prevLoadingPosition = loadingPosition;
        loadingPosition = NONE;

        notifyItemChanged(prevLoadingPosition);
    }
}
