/*
 * Tracks product installs, uninstalls and pauses in a map of download entries keyed by product
 * name, and runs the work for each entry on the shared pair executor. install, uninstall and pause
 * change an entry's status, save it to the store, register a task chosen by that status and
 * broadcast a local "ProductInstallation" intent. A single-thread scheduler polls the map about
 * once a second: it saves the entries, drops those whose action is NONE and posts progress to the
 * main thread, and it stops when nothing is left to report. At construction the unfinished entries
 * are loaded from the store in the background, and getProducts waits for that load.
 */
package com.zenvitor.android.servers.web.chat;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.zenvitor.android.cache.db.shared.DownloadQueueCache;
import com.zenvitor.android.common.entities.products.IProduct;
import com.zenvitor.android.common.exceptions.DBaseException;
import com.zenvitor.android.common.help_classes.ContextHelper;
import com.zenvitor.android.common.installation.EProductAction;
import com.zenvitor.android.common.installation.IFileRequest;
import com.zenvitor.android.common.installation.IFileRequestArgs;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.help_classes.AppLogger;
import com.zenvitor.android.installation.DownloadEntry;
import com.zenvitor.android.installation.FileRequestRemote;
import com.zenvitor.android.installation.InstallationDispatcher;
import com.zenvitor.android.installation.LocalFileRequest;
import com.zenvitor.android.installation.ProductCleaner;
import com.zenvitor.android.installation.ProductInstaller;
import com.zenvitor.android.installation.InstallationResetter;
import com.zenvitor.android.servers.ThreadPools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class InstallationManager {
	/**
	 * Guarded by this object's monitor: every read or change happens inside a synchronized method
	 * or block.
	 */
	private final Map<String, DownloadEntry> installations = new HashMap<>();
	/**
	 * A single thread, so two poll runs never overlap.
	 */
	private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
	/**
	 * Null while no poll is scheduled; schedulePolling and cancelPolling both test it, so at most
	 * one poll task exists at a time.
	 */
	private ScheduledFuture<?> flushTask;
	/**
	 * Stays set until getProducts sees the load return true; after that, getProducts skips the
	 * wait.
	 */
	private Future<Boolean> loadFuture;
	private ProfileContext userSession;
	private DownloadQueueCache installationStore;
	private InstallationDispatcher progressQueue = new InstallationDispatcher();
	private android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
	
	public InstallationManager(ProfileContext context) {
		userSession = context;
		installationStore = context.getSettings().getFriends();
		// The load runs on the pair executor, and loadInstallations is synchronized, so install,
		// pause and uninstall calls that arrive first either run before it or wait for it.
		loadFuture = ThreadPools.getPairExecutor().submit(new Callable<Boolean>() {
			public Boolean call() { return loadInstallations(); }
		});
	}
	
	private ProfileContext getUserSession() {
		return userSession;
	}
	
	/**
	 * Returns true when a new entry is created at status 6 or a paused entry (status 3) is moved
	 * back to 6; registerInstallation then starts a ProductInstaller for it. Returns false if the
	 * entry can't be built, the store write fails, or an existing entry has any status other than
	 * 3.
	 */
	public synchronized boolean install(IProduct product, boolean isUpdate) {
		DownloadEntry downloadEntry = installations.get(product.getName());
		if (downloadEntry == null) {
			try {
				downloadEntry = new DownloadEntry(userSession, product, 6, userSession.getMediaCache().getProfile());
			}
			catch (Exception ex) {
				return false;
			}

			try {
				// The store add runs first, so if it throws, the entry never reaches the map and
				// no task is started.
				installationStore.add(downloadEntry);
				registerInstallation(downloadEntry);
				notifyProductChanged(product);
				// For an update, the product is also queued on the session's command queue.
				if (isUpdate) {
					getUserSession().getIoHelper().getCommandQueue().queueProduct(product);
				}
				schedulePolling();
			}
			catch (DBaseException ex) {
				AppLogger.logError("INSTALLATION PRODUCT", ex);
				return false;
			}
			return true;
		}
		else {
			// Only status 3, the value pauseInstallation writes, can be resumed; any other
			// existing entry is left as it is.
			if (downloadEntry.getStatus() != 3)
				return false;

			try {
				downloadEntry.setStatus(6);
				installationStore.update(downloadEntry);
				registerInstallation(downloadEntry);
				notifyProductChanged(product);
				schedulePolling();
				return true;
			}
			catch (Exception ex) {
				AppLogger.logError("INSTALLATION PRODUCT", ex);
			}
		}

		return false;
	}
	
	/**
	 * pauseInstallation never changes the map, so looping over its live values view is fine here.
	 */
	public synchronized void pauseAll() {
		for (DownloadEntry entry : installations.values()) {
			pauseInstallation(entry);
		}
	}

	public synchronized boolean pause(IProduct product) {
		DownloadEntry entry = installations.get(product.getName());
		return pauseInstallation(entry);
	}
	
	/**
	 * Returns false for a missing entry or one without a task, which is what registerInstallation
	 * leaves for statuses other than 1, 4, 5 and 6. Otherwise status 3 is set and saved before the
	 * task is cancelled with interruption, so the stored state already shows the pause when the
	 * worker stops.
	 */
	private boolean pauseInstallation(DownloadEntry downloadEntry) {
		if (downloadEntry == null)
			return false;

		Future<?> task = downloadEntry.getTask();
		if (task == null)
			return false;

		try {
			downloadEntry.setStatus(3);
			installationStore.update(downloadEntry);
			task.cancel(true);
		}
		catch (Exception ex) {
			AppLogger.logError("PAUSE PRODUCT", ex);
			return false;
		}

		return true;
	}
	
	/**
	 * With no tracked entry, the product's data is removed right away and a status 5 entry with
	 * progress -1 is added, so an InstallationResetter runs for it. A tracked entry can be
	 * switched to status 5 only if it is paused (status 3). Any failure or refusal returns false.
	 */
	public synchronized boolean uninstall(IProduct product) {
		DownloadEntry downloadEntry = installations.get(product.getName());
		//Удаляем продукт
		if (downloadEntry == null) {
			ProductCleaner cleaner = new ProductCleaner(product);
			if (!cleaner.removeProductData(userSession))
				return false;

			//Добавляем информацию об удалении
			try {
				downloadEntry = new DownloadEntry(userSession, product, 5, userSession.getMediaCache().getProfile());
			}
			catch (Exception ex) {
				AppLogger.logUntaggedError(ex);
				return false;
			}

			int timeStamp = (int)product.getTimestamp();
			assert downloadEntry != null;
			downloadEntry.setProgress(-1);
			downloadEntry.setPriority(timeStamp);
			try {
				installationStore.add(downloadEntry);
				registerInstallation(downloadEntry);
				notifyProductChanged(product);
				schedulePolling();
			}
			catch (DBaseException ex) {
				AppLogger.logError("UNINSTALLING PRODUCT", ex);
				return false;
			}

			return true;
		}
		else {
			if (downloadEntry.getStatus() != 3)
				return false;

			try {
				downloadEntry.setStatus(5);
				downloadEntry.setProgress(-1);
				installationStore.update(downloadEntry);

				registerInstallation(downloadEntry);
				notifyProductChanged(product);
				schedulePolling();
			}
			catch (Exception ex) {
				AppLogger.logError("UNINSTALLING PRODUCT", ex);
				return false;
			}

			return true;
		}
	}
	
	/**
	 * A LocalFileRequest is used when it reports that the file exists; otherwise a remote request
	 * bound to the session fetches it.
	 */
	public IFileRequest createFileRequest(IFileRequestArgs args) {
		LocalFileRequest result = new LocalFileRequest(args);
		return !result.fileExists() ? new FileRequestRemote(args, getUserSession()) : result;
	}
	
	/**
	 * cancel(false) lets a poll already in progress finish, and clearing the field lets
	 * schedulePolling start a new task later.
	 */
	private void cancelPolling() {
		if (flushTask != null) {
			flushTask.cancel(false);
			flushTask = null;
		}
	}
	
	/**
	 * The first poll runs after 500 ms, then each next one 1000 ms after the previous poll ends,
	 * because the delay is fixed rather than the rate.
	 */
	private void schedulePolling() {
		if (flushTask == null) {
			flushTask = executor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					pollInstallations();
				}
			}, 500, 1000, TimeUnit.MILLISECONDS);
		}
	}
	
	/**
	 * Works on a copy of the values, so entries can be removed from the map inside the loop. An
	 * entry whose action is NONE is removed and broadcast, but it is still saved and reported once
	 * more; PAUSE entries are neither saved nor reported. Example: entries with actions NONE,
	 * PAUSE and one other leave two in the map and two in updItems, so polling goes on; if all
	 * entries are PAUSE, updItems is empty and polling stops.
	 */
	private synchronized void pollInstallations() {
		List<DownloadEntry> installs = new ArrayList<>(installations.values());
		List<DownloadEntry> updItems = new ArrayList<>(installs.size());
		if (installs.size() > 0) {
			for (DownloadEntry download : installs) {
				EProductAction action = download.getAction();
				//Удаляем продукт из списка скачивания
				if (action == EProductAction.NONE) {
					installations.remove(download.getName());
					LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcast(createProductIntent(download.getProduct()));
				}

				if (action != EProductAction.PAUSE) {
					updItems.add(download);
				}
			}

			//Обновляем бвзу данных
			try {
				// A failed save is only logged; progress is still sent below.
				installationStore.updateAll(updItems);
			}
			catch (DBaseException ex) {
				AppLogger.logUntaggedError(ex);
			}

			//Отправляем обновление прогресса
			progressQueue.setRequests(updItems);
			// The dispatcher gets this poll's list and runs on the main thread 10 ms later through
			// the main-looper handler.
			scheduleUpdate();
		}

		//Если все задачи завершены останавливаем проверку
		if (updItems.isEmpty()) {
			cancelPolling();
		}
	}

	private void scheduleUpdate() {
		mainHandler.postDelayed(progressQueue, 10);
	}
	
	/**
	 * Adds a single entry to the dispatcher and posts it to the main thread 10 ms later, without
	 * taking this object's lock.
	 */
	public void queueUpdate(DownloadEntry downloadEntry) {
		progressQueue.addRequest(downloadEntry);
		mainHandler.postDelayed(progressQueue, 10);
	}

	private void notifyProductChanged(IProduct product) {
		LocalBroadcastManager.getInstance(ContextHelper.getContext()).sendBroadcast(createProductIntent(product));
	}

	/**
	 * Both extras carry the product name, and the intent is sent only through
	 * LocalBroadcastManager, so it stays inside the app process.
	 */
	private static Intent createProductIntent(IProduct product) {
		Intent intent = new Intent();
		intent.setAction("ProductInstallation");
		intent.putExtra("Id", product.getName());
		intent.putExtra("What", product.getName());
		return intent;
	}

	//Загрузка состояний установки из базы данных
	private synchronized boolean loadInstallations() {
		// Entries registered by calls that ran before this load are set aside. The store's
		// unfinished entries are registered, which starts their tasks, only for names not among
		// them, and the set-aside entries are put back last so they win. Store errors are logged,
		// and the method still returns true, which lets getProducts stop waiting.
		Map<String, DownloadEntry> current = new HashMap<>(installations);
		installations.clear();
		try {
			List<DownloadEntry> downloads = installationStore.getUnfinished();
			for(DownloadEntry download : downloads) {
				if (!current.containsKey(download.getName()))
					registerInstallation(download);
			}
			if (downloads.size() > 0)
				schedulePolling();
		}
		catch (Exception ex) {
			AppLogger.logUntaggedError(ex);
		}
		installations.putAll(current);

		return true;
	}
	
	/**
	 * Replaces any entry with the same name, then starts a task chosen by status: a
	 * ProductInstaller for 1 or 6, an InstallationResetter for 4 or 5, and none for any other
	 * value. The future is kept on the entry so pauseInstallation can cancel it.
	 */
	private void registerInstallation(DownloadEntry downloadEntry) {
		installations.put(downloadEntry.getName(), downloadEntry);

		//Создаем задачу на выполнение
		Runnable task = null;
		switch(downloadEntry.getStatus()) {
		case 1:
		case 6:
			task = new ProductInstaller(downloadEntry, this, userSession);
			break;

		case 4:
		case 5:
			task = new InstallationResetter(downloadEntry, userSession);
			break;

		default:
			break;
		}

		if (task != null) {
			Future<?> future = ThreadPools.getPairExecutor().submit(task);
			downloadEntry.setTask(future);
		}
	}
	
	/**
	 * Waits for the initial load outside the lock, because loadInstallations needs that lock. If
	 * the wait throws, loadFuture stays set and the next call waits again. Products are copied
	 * under the lock and sorted with the newest timestamp first.
	 */
	public List<IProduct> getProducts() {
		//Ждем пока база данных загрузится
		Future<Boolean> pending = loadFuture;
		if (pending != null) {
			try {
				if (pending.get())
					loadFuture = null;
			} catch (Exception e) {
				AppLogger.logUntaggedError(e);
			}
		}
		
		//Собираем список продуктов
		List<IProduct> products = new ArrayList<>();
		synchronized (this) {
			for(DownloadEntry entry : installations.values()) {
				products.add(entry.getProduct());
			}
		}
		
		//Сортируем по времени установки, начиная с последней
		Collections.sort(products, new Comparator<IProduct>() {
            @Override
            public int compare(IProduct product, IProduct product2) {
                // Negative when the first product is newer, so timestamps 5, 9 and 7 come out as
                // 9, 7, 5.
                return product2.getTimestamp() < product.getTimestamp() ? -1 : (product2.getTimestamp() == product.getTimestamp() ? 0 : 1);
            }
		});
		
		return products;
	}
}
