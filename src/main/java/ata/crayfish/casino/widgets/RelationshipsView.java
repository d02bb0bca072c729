/*
 * Provides an abstract relationships list with loading, retry and empty states for subclasses to
 * drive. The constructor inflates the shared layout and keeps its views in protected fields. reset
 * switches to the loading state, and getRelationshipList exposes the list. The views are looked up
 * only when the context is a MainActivity, so reset and getRelationshipList need an instance built
 * in one.
 */
package ata.crayfish.casino.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.casino.MainActivity;

import itembox.crayfish.x.R;

/**
 * This widget can be inflated from XML; it shows a list of relationships
 * with loading, retry and empty states. Will be configured in the subclass.
 */
public abstract class RelationshipsView extends RelativeLayout {

	protected Context context;
	protected CasinoApplication core;

	protected TextView noRelationItemText;
	protected View noRelationBkg;
	protected Button btnRetry;
	protected ProgressBar loadingIndicator;
	protected ListView relationshipList;
	
	public RelationshipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		// In any other context nothing is inflated, and core and every view field stay null.
		if(context instanceof MainActivity) {

            this.core = CasinoApplication.sharedApplication;

			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
			// Passing true attaches the inflated views as children of this layout, so the
			// findViewById calls below find them.
			inflater.inflate(R.layout.widget_relationships_view, this, true);
						
			this.noRelationItemText = (TextView)this.findViewById(R.id.tv_no_relation_text);
			this.noRelationBkg = this.findViewById(R.id.rl_no_relation_bkg);
			this.btnRetry = (Button)this.findViewById(R.id.btn_retry);
			this.loadingIndicator = (ProgressBar)this.findViewById(R.id.pb_loading_indicator);
			this.loadingIndicator.setVisibility(View.GONE);
			this.relationshipList = (ListView)this.findViewById(R.id.lv_relationships);
			// The ListView shows this empty view by itself whenever its adapter has no items.
			this.relationshipList.setEmptyView(findViewById(R.id.rl_no_relation_item));
		}
	}
	
	/**
	 * Puts the widget into the loading state: only the progress bar stays visible, while the retry
	 * button, the list and the empty background are hidden.
	 */
	public void reset() {
		this.btnRetry.setVisibility(View.GONE);
		this.loadingIndicator.setVisibility(View.VISIBLE);
		this.relationshipList.setVisibility(View.GONE);
		this.noRelationBkg.setVisibility(View.GONE);
	}
	
	public ListView getRelationshipList() {
		return this.relationshipList;
	}
}
