package ata.crayfish.casino.managers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import ata.core.clients.Client;
import ata.core.clients.RemoteClient;
import ata.core.clients.RemoteClient.Callback;
import ata.core.clients.RemoteClient.Failure;
import ata.core.clients.RemoteClient.FriendlyException;
import ata.core.managers.ModelCallback;
import ata.crayfish.casino.models.PurchaseMachinePacket;
import ata.crayfish.casino.models.slots.SlotRoomView;
import ata.crayfish.casino.models.slots.SlotRuleSet;

/**
 * Buys slot machines and joins their rooms on the server.
 */
public class SlotsManager {

	/**
	 * How joining a room ends: onCancel when the activity is gone by the time the server answers.
	 */
	public interface SlotsCallback extends RemoteClient.Callback<SlotRoomView> {
		public void onCancel();
	}

	private final Client client;

	public SlotsManager(Client client) {
		this.client = client;
	}

	/**
	 * Buys the machine with the user's points; the server answers with the achievements it changed.
	 */
	public void purchaseSlotMachine(int ruleSetId, Callback<PurchaseMachinePacket> callback) {
		Bundle params = new Bundle();
		params.putInt("rule_set_id", ruleSetId);
		client.performRemoteCall("game/slots/purchase_machine/", params, new ModelCallback<PurchaseMachinePacket>(callback, PurchaseMachinePacket.class));
	}

	/**
	 * Joins a room of the machine: the given one, or any with a free seat when roomId is null. The
	 * indicator shows while the call runs; the callback decides when it goes.
	 */
	public void joinRoom(final Activity activity, SlotRuleSet ruleSet, Integer roomId, ProgressBar loadingIndicator,
			final SlotsCallback callback) {
		loadingIndicator.setVisibility(View.VISIBLE);
		Bundle params = new Bundle();
		params.putInt("rule_set_id", ruleSet.getId());
		if (roomId != null) {
			params.putInt("room_id", roomId);
		}
		client.performRemoteCall("game/slots/join_room/", params, new ModelCallback<SlotRoomView>(new Callback<SlotRoomView>() {
			@Override
			public void onSuccess(SlotRoomView room) throws FriendlyException {
				if (activity.isFinishing()) {
					callback.onCancel();
				} else {
					callback.onSuccess(room);
				}
			}

			@Override
			public void onFailure(Failure failure) {
				callback.onFailure(failure);
			}
		}, SlotRoomView.class));
	}
}
