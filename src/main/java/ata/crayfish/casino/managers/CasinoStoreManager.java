/*
 * Store manager for plain Product items, which tells the shared store code who the buyer is
 * through getUserId.
 */
package ata.crayfish.casino.managers;

import android.content.Context;

import ata.core.clients.Client;
import ata.core.managers.AndroidStoreManager;
import ata.core.models.Product;
import ata.crayfish.casino.CasinoApplication;
import ata.crayfish.models.LoginUser;

/**
 * The casino's store: its products, bought by the logged-in user.
 */
public class CasinoStoreManager extends AndroidStoreManager<Product> {

	public CasinoStoreManager(Client client, Context context) {
		super(client, context, Product.class);
	}

	@Override
	public Integer getUserId() {
		LoginUser user = CasinoApplication.sharedApplication.currentUser;
		// Null when no login packet has carried a user yet.
		return user == null ? null : user.id;
	}
}
