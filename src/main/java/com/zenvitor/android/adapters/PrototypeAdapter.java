/*
 * A RecyclerView adapter for a mixed list of IModelPrototype models that picks a row controller by
 * each model's view type. registerController maps a view type to a prototype whose
 * createController makes a fresh controller for each view holder, and binding reads that
 * controller back from the row view's tag. Each model also stores its own position. Every insert,
 * remove or replace renumbers the models from the changed index onward, then sends the matching
 * fine-grained RecyclerView notification.
 */
package com.zenvitor.android.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.zenvitor.android.common.adapters.IAdapterWithOrder;
import com.zenvitor.android.common.controllers.IControllerPrototype;
import com.zenvitor.android.common.models.IModelPrototype;
import com.zenvitor.android.help_classes.AppLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PrototypeAdapter extends RecyclerView.Adapter implements IAdapterWithOrder {

    private List<IModelPrototype> models;
    /**
     * One prototype per view type; registering another model with the same type replaces the
     * earlier prototype.
     */
    private Map<Integer, IControllerPrototype> controllers;
    private Context context;

    public PrototypeAdapter(Context context) {
        this.context = context;
        this.models = new ArrayList<>();
        this.controllers = new HashMap<>();
    }

    public void registerController(IModelPrototype model, IControllerPrototype controller) {
        this.controllers.put(model.getViewType(), controller);
    }

    /**
     * Модели
     */
    public List<IModelPrototype> getModels() {
        // Returns the live list; changes made through it skip renumbering and notifications.
        return models;
    }

    private IModelPrototype getModel(int position) {
        // A position past the end gives null instead of throwing.
        return (models.size() > position) ? models.get(position) : null;
    }

    public void removeModel(int position) {
        models.remove(position);
        // Renumbers from the removed index, since every later model has moved down by one.
        updateIndices(position);
        notifyItemRemoved(position);
    }

    public void setModel(int position, IModelPrototype model) {
        // A position equal to the size passes this check, but the next condition skips it, so
        // nothing changes.
        if (position > models.size())
            throw new ArrayIndexOutOfBoundsException("Advanced Adapter");

        if (models != null && position < models.size()) {
            models.set(position, model);
            updateIndices(position);
            notifyItemChanged(position);
        }
    }

    public void replaceModels(int position, List<IModelPrototype> newModels) {
        if (models != null && position < models.size()) {
            // Example: replacing index 2 of 5 models with 3 new ones leaves 7 models; the new ones
            // sit at 2 to 4, and everything from 2 onward is renumbered.
            models.remove(position);
            notifyItemRemoved(position);
            models.addAll(position, newModels);
            updateIndices(position);
            notifyItemRangeInserted(position, newModels.size());
        }
    }

    public void insertModel(int position, IModelPrototype model) {
        models.add(position, model);
        updateIndices(position);
        notifyItemInserted(position);
    }

    public void addModel(IModelPrototype model) {
        models.add(model);
        // Only the new last model needs a position.
        updateIndices(models.size() - 1);
        // Uses the position just assigned, which equals size - 1.
        notifyItemInserted(model.getPosition());
    }

    public void addModels(List<IModelPrototype> models) {
        this.models.addAll(models);
        // Worked out after addAll. Example: 4 existing models plus 3 new gives size 7, so the
        // first new index is 4.
        final int position = this.models.size() - models.size();
        updateIndices(position);
        notifyItemRangeInserted(position, models.size());
    }

    public void insertModels(int position, List<IModelPrototype> models) {
        this.models.addAll(position, models);
        updateIndices(position);
        notifyItemRangeInserted(position, models.size());
    }

    public void clearModels() {
        this.models.clear();
        notifyDataSetChanged();
    }

    private void updateIndices(int position) {
        // Models before position keep their numbers; each model from position onward gets its
        // current list index.
        for (int i = position; i < models.size(); i++) {
            models.get(i).setPosition(i);
        }
    }

    /**
     * RecyclerView.Adapter
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each model's view type chooses the registered prototype in onCreateViewHolder.
        return models.get(position).getViewType();
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        IControllerPrototype controller = null;
        try {
            // An unregistered view type makes the map return null. That failure, like any thrown
            // by createController, is logged and rethrown as an IllegalStateException naming the
            // type.
            controller = controllers.get(i).createController();
        } catch (Exception e) {
            AppLogger.logException(e);
            throw new IllegalStateException("Cannot create controller for view type " + i, e);
        }
        RecyclerView.ViewHolder vh = new PrototypeViewHolder(controller.getView());
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        IModelPrototype model = getModel(i);
        // Relies on the controller having stored itself as its view's tag.
        IControllerPrototype controller = (IControllerPrototype) viewHolder.itemView.getTag();
        controller.bind(model, i);
    }

    private class PrototypeViewHolder extends RecyclerView.ViewHolder {
        PrototypeViewHolder(View itemView) {
            super(itemView);
            // Forces every row to full width and content height, whatever layout params the
            // controller's view had.
            itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        }
    }
}
