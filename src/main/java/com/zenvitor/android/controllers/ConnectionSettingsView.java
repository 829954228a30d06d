/*
 * Walks the user through picking a server environment and then a central endpoint from one list,
 * then connects to the chosen endpoint off the UI thread. A stage counter drives the list: at 0 it
 * shows environments, one tap moves it to 1 and shows endpoints, and a second tap moves it to 2
 * and starts connect. The background task stores the chosen urls or a maintenance rule on the
 * selected ServerInfo. It then either hands that ServerInfo to the SelectionListener or steps the
 * stage back so another endpoint can be tried. getView must be called first, since it builds the
 * list.
 */
package com.zenvitor.android.controllers;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvitor.android.common.exceptions.MaintenanceException;
import com.zenvitor.android.common.help_classes.config.Endpoint;
import com.zenvitor.android.common.help_classes.config.INamedItem;
import com.zenvitor.android.common.serialization.models.MaintenanceRule;
import com.zenvitor.android.common.ui.controls.ControlSpriteAnimator;
import com.zenvitor.android.help_classes.LoadingStyle;
import com.zenvitor.android.help_classes.config.ApiUrls;
import com.zenvitor.android.messages.ServerInfo;
import com.zenvitor.android.servers.ThreadPools;
import com.zenvitor.travel.android.R;

import java.util.ArrayList;
import java.util.List;

public class ConnectionSettingsView {

    private LayoutInflater inflater;
    private ListView listView;
    private TextView captionView;
    private NamedItemAdapter adapter;
    private List<ServerInfo> environments;
    private ControlSpriteAnimator progress;
    /**
     * Counts accepted taps: 0 before any tap, 1 after an environment is chosen, and 2 while
     * connecting or after a successful connection.
     */
    private int stage = 0;

    private ServerInfo selectedEnvironment;
    private Endpoint selectedEndpoint;
    private View rootView;

    private SelectionListener listener;

    public ConnectionSettingsView(Context context, List<ServerInfo> environments) {
        inflater = LayoutInflater.from(context);
        this.environments = environments;
    }

    /**
     * Inflated only once; later calls return the same root without resetting the stage or the
     * list.
     */
    public View getView() {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.layout_connectionsettings, null);
            captionView = (TextView) rootView.findViewById(R.id.txtCaption);
            progress = (ControlSpriteAnimator) rootView.findViewById(R.id.progress);
            progress.setProgressStyle(LoadingStyle.createDefault());
            bindViews();
            initList();
            showEnvironments(environments);
        }
        return rootView;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    private void bindViews() {
        listView = (ListView) rootView.findViewById(R.id.listView);
    }

    private int nextStage() {
        return ++stage;
    }

    private int previousStage() {
        return --stage;
    }

    private void initList() {
        adapter = new NamedItemAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The stage is raised before matching, so the first click gives 1 and the second
                // gives 2. Clicks while a connection is in progress are ignored.
                if (stage >= 2)
                    return;
                switch (nextStage()) {
                    case 1:
                        selectedEnvironment = (ServerInfo) adapter.getNamedItem(position);
                        showEndpoints();
                        break;
                    case 2:
                        selectedEndpoint = (Endpoint) adapter.getNamedItem(position);
                        connect();
                        break;
                    case 0:
                        showEnvironments(environments);
                        break;
                }
            }
        });
    }

    private void showEnvironments(List<ServerInfo> list) {
        captionView.setText("Choose Environment:");
        adapter.setItems(list);
    }

    private void showEndpoints() {
        captionView.setText("Choose Central Endpoint:");
        // Position 0 of this list is the automatic entry, so a tap at position k>0 picks the
        // default endpoint at index k-1.
        List<Endpoint> list = ApiUrls.getDefaultEndpoints();
        List<Endpoint> res = new ArrayList<Endpoint>();
        res.add(new Endpoint("", "", 0, -1));        // entry for automatic selection
        for (Endpoint endpoint : list)
            res.add(endpoint.copy());
        adapter.setItems(res);
    }

    private void connect() {
        // onPreExecute and onPostExecute run on the UI thread, so the progress sprite and the
        // listener are touched there, while loadInBackground runs on ThreadPools.executor.
        new AsyncTask<Void, Object, ServerInfo>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgress();
            }

            @Override
            protected ServerInfo doInBackground(Void... params) {
                return loadInBackground(params);
            }

            @Override
            protected void onPostExecute(ServerInfo serverInfo) {
                applyResult(serverInfo);
            }

            protected ServerInfo loadInBackground(Void... params) {
                // Reads the selection fields that the click handler set before this task started.
                if (selectedEndpoint != null) {
                    ApiUrls urls = null;
                    try {
                        // The automatic entry passes every default endpoint to selectBest(3, ...),
                        // while a specific entry passes only that endpoint to selectBest(1, ...).
                        if (selectedEndpoint.isAuto()) {  // automatic selection among all default endpoints
                            List<Endpoint> list = ApiUrls.getDefaultEndpoints();
                            urls = ApiUrls.selectBest(3, list.toArray(new Endpoint[list.size()]));
                        } else
                            urls = ApiUrls.selectBest(1, selectedEndpoint);
                    } catch (MaintenanceException e) {
                        // A maintenance report is not treated as a failure: the rule is stored and
                        // the environment is still returned, so applyResult can pass it on.
                        selectedEnvironment.setMaintenanceRule((MaintenanceRule) e.getRule());
                    } catch (Exception e) {
                        // Any other exception returns null, which applyResult treats as a failed
                        // connection.
                        return null;
                    }
                    // When maintenance is reported, urls stays null and the environment keeps its
                    // previous urls.
                    if (urls != null)
                        selectedEnvironment.setUrls(urls);
                    return selectedEnvironment;
                }
                return null;
            }

            protected void applyResult(ServerInfo result) {
                super.onPostExecute(result);
                // Failure means either no result, or an unavailable environment that has no
                // maintenance rule. On failure the stage drops from 2 to 1, so the endpoint list,
                // which is still shown, accepts another tap. An unavailable environment that
                // carries a maintenance rule still goes to the listener, which must be set by
                // then.
                if (result == null || (!result.isAvailable() && result.getMaintenanceRule() == null))
                    previousStage();
                else
                    listener.onSelected(result);
                // The progress is hidden on both the failure and the success path.
                hideProgress();
            }
        }.executeOnExecutor(ThreadPools.executor);
    }

    private void showProgress() {
        progress.setVisibility(View.VISIBLE);
        progress.startAnimation();
    }

    private void hideProgress() {
        progress.stopAnimation();
        progress.setVisibility(View.GONE);
    }

    public static interface SelectionListener {
        void onSelected(ServerInfo environment);
    }

    private class NamedItemAdapter extends BaseAdapter {
        private List<INamedItem> items = new ArrayList<INamedItem>();

        /**
         * Replaces the contents with the given items and redraws. The adapter keeps its own list,
         * so later changes to the caller's list do not appear until setItems is called again.
         */
        public <T extends INamedItem> void setItems(List<T> l) {
            items.clear();
            items.addAll(l);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public INamedItem getNamedItem(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getNamedItem(position);
        }

        @Override
        public long getItemId(int position) {
            return (long) position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            INamedItem item = getNamedItem(position);
            // Each row is inflated anew from the platform one-line layout and shows only the
            // item's name.
            TextView view = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null).findViewById(android.R.id.text1);
            view.setText(item.getName());
            return view;
        }
    }
}
