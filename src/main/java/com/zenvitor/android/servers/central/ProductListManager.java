/*
 * Keeps a cached, ordered list of products for a profile and hands it to listeners. load answers
 * from the cache when it has items; otherwise, or when forced, a background task merges products
 * from the installation manager, the product repository and a remote fetch, dropping duplicate
 * names, then orders them with buildState. State sits in an AtomicReference, so a finished task
 * publishes its result only if nothing replaced the state it started from. A local broadcast
 * receiver, registered in the constructor, re-sorts the current items on each product event and
 * notifies the registered listeners. unregisterReceiver detaches it.
 */
package com.zenvitor.android.servers.central;

import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.chat.db.ProductRepository;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.controller.ProfileHolder;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.help_classes.ProgramHelper;
import com.zenvitor.android.messages.ProductItem;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.android.servers.receivers.ReceiverProduct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

public class ProductListManager extends ProfileHolder {
	/**
	 * Pairs the ordered items with a count: the number of leading items whose action is neither
	 * NONE nor INSTALLED. EMPTY shares one list instance.
	 */
	static class ProductListState {
		public static final ProductListState EMPTY = new ProductListState(new ArrayList<ProductItem>(), 0);
		private final List<ProductItem> items;
		private final int count;

		public ProductListState(List<ProductItem> items, int count){
			this.items = items;
			this.count = count;
		}

		public List<ProductItem> getItems(){
			return items;
		}
		
		int getCount(){
			return count;
		}
	}

	/**
	 * Abstract so that each caller supplies onPostExecute. params[0] is handed to fetchRemote as
	 * companionCount.
	 */
	abstract class ProductListLoadTask extends AsyncTask<Integer, Void, ProductListState> {
		@Override
		protected ProductListState doInBackground(Integer... params) {
			return loadInBackground(params);
		}

		protected ProductListState loadInBackground(Integer... params) {
			try {
				int companionCount = params[0];
				ProductRepository pr = getProfileData().getProductRepository();
				List<IProduct> products = getProfile2().getIoHelper().getInstallationManager().getProducts();
				// The repository products are appended to the list returned by getProducts. Order
				// matters, because the first product with a given name wins in the loop below.
				products.addAll(pr.loadAll());
				List<ProductItem> res = new ArrayList<ProductItem>();
				// HashSet.add returns false for a name already seen, so later duplicates are
				// skipped. For example, names A, B, A yield items for A and B only.
				Set<String> names = new HashSet<String>();
				for (IProduct product : products)
					if (names.add(product.getName()))
						res.add(new ProductItem(getProfile2(), product));

				// Remote products come last, so a local product shadows a remote product with the
				// same name.
				List<IProduct> fetched = getProfile2().getSettings().getProductRepository().fetchRemote(companionCount);
				for (IProduct product : fetched) {
					if (names.add(product.getName()))
						res.add(new ProductItem(getProfile2(), product));
				}
				return buildState(res);
			} catch (Exception err) {
				// Any failure, including one in the remote fetch, is logged, and the shared EMPTY
				// state is returned. Because that state holds no items, the next load fetches
				// again.
				AppLogger.logUntaggedError(err);
			}
			return ProductListState.EMPTY;
		}
	}

	/**
	 * Orders by size, largest first; used for the first two groups in buildState.
	 */
	private Comparator<ProductItem> ratingComparator = new RatingComparator(this);
	/**
	 * Orders by ascending rating; for example, ratings 5 and 2 come out as 2, 5.
	 */
	private Comparator<ProductItem> rankComparator = new Comparator<ProductItem>(){
		public int compare(ProductItem cl1, ProductItem cl2){
			return cl1.getRating() - cl2.getRating();
		}
	};

	/**
	 * On each product broadcast the current items are re-sorted, since their actions may have
	 * changed. Every registered listener then gets the new list.
	 */
	private ReceiverProduct productReceiver = new ReceiverProduct() {
		@Override
		public void onProductId(String productName) {
			ProductListState stateNew = buildState(state.get().getItems());
			state.set(stateNew);
			notifyListeners(stateNew.getItems());
		}
	};

	/**
	 * Listeners are held until removed; a listener added twice is notified once.
	 */
	private Set<ProductListListener> listeners = new HashSet<ProductListListener>();
	AtomicReference<ProductListState> state = new AtomicReference<ProductListState>(ProductListState.EMPTY);

	public ProductListManager(ProfileContext profile){
		super(profile);
		LocalBroadcastManager.getInstance(ProgramHelper.getProgramController()).registerReceiver(productReceiver, ReceiverProduct.getIntentFilter());
	}

	/**
	 * Installs a fresh reference holding EMPTY instead of setting the old one. A load task that is
	 * still running compares against the new reference, so its result is published only if it also
	 * started from EMPTY, since EMPTY is a single shared instance.
	 */
	public void resetState() {
		this.state = new AtomicReference<ProductListState>(ProductListState.EMPTY);
	}

	public void addListener(ProductListListener listener) {
		this.listeners.add(listener);
	}

	public void removeListener(ProductListListener listener) {
		this.listeners.remove(listener);
	}

	private void notifyListeners(List<ProductItem> products) {
		for (ProductListListener listener : listeners)
			listener.onProductsLoaded(products);
	}

	/**
	 * With cached items and no forced refresh, the listener is called synchronously. Otherwise it
	 * is called later from onPostExecute, and only if the state was not replaced meanwhile.
	 * Registered listeners are not notified by load.
	 */
	public void load(final ProductListListener listener, boolean forceRefresh) {
		final ProductListState current = state.get();

		List<ProductItem> products = current.getItems();
		// The 3 passed to executeOnExecutor becomes companionCount in loadInBackground.
		if (products.isEmpty() || forceRefresh)
			new ProductListLoadTask(){
				@Override
				protected void onPostExecute(ProductListState result) {
					super.onPostExecute(result);
					// Compares by identity: if a broadcast rebuild or another load finishes first,
					// this fails and the result is discarded without calling the listener.
					if (state.compareAndSet(current, result))
						listener.onProductsLoaded(result.getItems());
				}
			}.executeOnExecutor(ThreadPools.executor, 3);
		else
			listener.onProductsLoaded(products);
	}

	public int getCount() {
		return state.get().getCount();
	}

	/**
	 * Splits items into three groups by action and concatenates them in this order. First come
	 * actions other than NONE and INSTALLED, sorted by size, largest first. Next come INSTALLED
	 * items with a positive product id, in the same order. Last come the rest, sorted by ascending
	 * rating. For example, [NONE, other, INSTALLED with id 7] becomes [other, INSTALLED, NONE]
	 * with count 1.
	 */
	private ProductListState buildState(List<ProductItem> models) {
		List<ProductItem> res = new ArrayList<ProductItem>(models.size());
		List<ProductItem> installed = new ArrayList<ProductItem>();
		List<ProductItem> installing = new ArrayList<ProductItem>();
		List<ProductItem> available = new ArrayList<ProductItem>();

		for (ProductItem item: models) {
			EProductAction action = item.getAction();
			if (action == EProductAction.NONE || action == EProductAction.INSTALLED) {
				if (action == EProductAction.INSTALLED && item.getProductId() > 0)
					installed.add(item);
				else
					available.add(item);
			}
			else {
				installing.add(item);
			}
		}

		Collections.sort(installing, ratingComparator);
		Collections.sort(installed, ratingComparator);
		Collections.sort(available, rankComparator);

		res.addAll(installing);
		res.addAll(installed);
		res.addAll(available);
		return new ProductListState(res, installing.size());
	}

	/**
	 * Must be called when the manager is discarded; otherwise the receiver stays registered and
	 * keeps this manager reachable.
	 */
	public void unregisterReceiver() {
		LocalBroadcastManager.getInstance(ProgramHelper.getContext()).unregisterReceiver(productReceiver);
	}
}
