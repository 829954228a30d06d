/*
 * Shows phrasebook view models in a RecyclerView, in the order given by PhraseBookUsageSorter.
 * Each row is a PhrasebookItemController; onBindViewHolder takes it back from the row view's tag
 * and binds it with its entity and a map of product names to Product. That map is built lazily
 * from the profile's product repository and dropped by invalidateCache, which setEntities also
 * calls, so the next bind reloads it.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.controllers.PhrasebookItemController;
import com.zenvitor.android.entities.phrasebook.PhrasebookViewModel;
import com.zenvitor.android.entities.products.Product;
import com.zenvitor.android.entities.profile.ProfileContext;
import com.zenvitor.android.servers.mode.PhraseBookUsageSorter;
import com.zenvitor.android.servers.web.geo.LanguageEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProfileListAdapter extends RecyclerView.Adapter {

    private final Context context;
    private List<PhrasebookViewModel> entities = new ArrayList<PhrasebookViewModel>();
    private PhrasebookItemController.PhrasebookItemListener itemListener;
    /**
     * Null means the map must be rebuilt on the next getEntityMap call.
     */
    private Map<String, Product> entityCache;
    private LanguageEntry webServer;
    private ProfileContext profile;
    private PhraseBookUsageSorter comparator;

    public ProfileListAdapter(Context context, LanguageEntry webServer, ProfileContext profile) {
        this.context = context;
        this.webServer = webServer;
        this.profile = profile;
        // The comparator uses the same context and profile, and updateEntity feeds usage into it
        // through recordUsage.
        this.comparator = new PhraseBookUsageSorter(this.context, this.profile);
    }

    public void setItemListener(PhrasebookItemController.PhrasebookItemListener itemListener) {
        this.itemListener = itemListener;
    }

    public LanguageEntry getWebServer() {
        return webServer;
    }

    public List<PhrasebookViewModel> getEntities() {
        // Returns the internal list itself; changes made through it skip sorting and change
        // notification.
        return entities;
    }

    public void setEntities(List<PhrasebookViewModel> entities) {
        // The entries are copied into the adapter's own list, so sorting never reorders the
        // caller's list.
        this.entities.clear();
        this.entities.addAll(entities);
        Collections.sort(this.entities, comparator);
        // invalidateCache also calls notifyDataSetChanged, so this one call both reloads the
        // product map and refreshes the rows.
        invalidateCache();
    }

    public void invalidateCache() {
        entityCache = null;
        notifyDataSetChanged();
    }

    public Map<String, Product> getEntityMap() {
        if (entityCache == null) {
            entityCache = new HashMap<String, Product>();
            for (Product entity : profile.getSettings().getProductRepository().loadAll()) {
                // Products are keyed by name; if two share a name, the one loaded later replaces
                // the earlier.
                entityCache.put(entity.getName(), entity);
            }
        }
        return entityCache;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        PhrasebookItemController controller = new PhrasebookItemController(context, profile, webServer);
        // The listener is taken when the row is created, so calling setItemListener later only
        // reaches rows created after that.
        controller.setListener(itemListener);
        View view = controller.getView();
        RecyclerView.ViewHolder vh = new RecyclerView.ViewHolder(view) {
        };
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Relies on each row view's tag holding its PhrasebookItemController.
        PhrasebookItemController phrasebookItemController = (PhrasebookItemController) viewHolder.itemView.getTag();
        phrasebookItemController.bindPhrasebook(entities.get(i), getEntityMap());
    }

    @Override
    public long getItemId(int position) {
        // The ID is just the position, so it does not follow an entity when sorting moves it.
        return position;
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void updateEntity(PhrasebookViewModel phraseBook) {
        // Usage is recorded for ordering, but the list is not re-sorted here; the order only
        // changes on the next setEntities.
        comparator.recordUsage(phraseBook);
        notifyDataSetChanged();
    }
}
