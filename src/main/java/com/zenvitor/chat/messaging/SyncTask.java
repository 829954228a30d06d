/*
 * Base for API tasks tied to a SyncHost. It reaches the shared ChatManager parts through the
 * owner, can run its work on the caller's thread through process, and turns processed contact
 * updates into broadcasts. Subclasses supply execute; the type parameters are the host, the result
 * and the input.
 */
package com.zenvitor.chat.messaging;

import android.os.Bundle;

import com.zenvitor.android.common.log.LogWriter;
import com.zenvitor.chat.api_client.ApiException;
import com.zenvitor.chat.api_client.ApiLogger;
import com.zenvitor.chat.api_client.AsyncApiTask;
import com.zenvitor.chat.receive.BundleReceiver;
import com.zenvitor.chat.service.ChatMember;
import com.zenvitor.chat.service.ChatService;
import com.zenvitor.chat.state.ChatUpdate;
import com.zenvitor.chat.sync.ChatProcessor;
import com.zenvitor.chat.sync.DefaultChatProcessor;

import java.util.ArrayList;
import java.util.List;

public abstract class SyncTask<T extends SyncHost, V, F> extends AsyncApiTask<V, F> {
	private final T owner;

	public SyncTask(String name, T owner) {
		super(name);
		this.owner = owner;
	}

	protected T getOwner() {
		return owner;
	}

    protected ChatManager getComponents(){
        return getOwner().getComponents();
    }

    protected ChatBroadcaster getNotifier() {
        return getComponents().getBroadcaster();
    }

    protected ChatUpdateQueue getMessageStore() {
        return getComponents().getQueue();
    }

    protected PendingQueue getUserStore() {
        return getComponents().getSender();
    }

    protected ChatService getSession(){
        return getComponents().getSession();
    }

	/**
	 * Runs the task's work on the caller's thread and returns its result; an ApiException is
	 * logged and gives null.
	 */
	protected V process(F input) {
		try {
			return execute(input);
		} catch (ApiException e) {
			ApiLogger.logException(e);
			return null;
		}
	}
	
	protected ChatProcessor notifyMessages(List<ChatUpdate> contacts) {
		ChatProcessor proc = null;
		// Null or empty input returns null before any processor is made; with no member, the
		// processor stays null and nothing is broadcast.
		if (contacts == null || contacts.isEmpty())
			return null;

		try {
			ChatMember member = getSession().getMember();
			List<ChatProcessor.ProcessResult> res = null;

			if (member != null) {
				proc = new DefaultChatProcessor(getComponents());
				res = proc.processMessages(contacts);
			}

			if (res != null && !res.isEmpty()) {
				String name = member.getNickname();
                BundleReceiver receiver = new BundleReceiver(getComponents());
				ArrayList<Integer> ids = new ArrayList<Integer>();
				for (ChatProcessor.ProcessResult e : res) {
					try {
						// A failure delivering one result is logged, and the loop goes on to the
						// next result.
						receiver.receiveMessages(e.chat, proc.getContacts(), e.message.getMessages(), name, e.bundle);
					} catch (Exception ex) {
						LogWriter.logException(ex);
					}

					// Bundles of any type other than the handler's update type are broadcast one
					// by one; update-type results only add their chat id to the summary sent after
					// the loop.
					if (e.bundle.getInt(getSession().getHandler().getTypeKey()) != getSession().getHandler().getUpdateType()) {
						getNotifier().broadcast(e.bundle);
					} else {
						ids.add(Integer.valueOf(e.chat.getId()));
					}
				}

				// The summary is broadcast whenever there were results, even if no ids were
				// collected.
				getNotifier().broadcast(buildParams(ids));
			}
		} catch (Exception ex) {
			// Any other failure is logged, and the processor, if one was made, is still returned
			// so callers can check isDirty.
			LogWriter.logException(ex);
		}

		return proc;
	}

	/**
	 * Summary bundle: type 2, a chat types list holding the single type 0, and the collected chat ids.
	 */
	private Bundle buildParams(ArrayList<Integer> ids) {
		Bundle params = new Bundle();
		params.putInt(getSession().getHandler().getTypeKey(), 2);
		ArrayList<Integer> lst = new ArrayList<Integer>(1);
		lst.add(Integer.valueOf(0));
		params.putIntegerArrayList(getSession().getHandler().getTypesKey(), lst);
		params.putIntegerArrayList(getSession().getHandler().getIdsKey(), ids);
		return params;
	}
}
