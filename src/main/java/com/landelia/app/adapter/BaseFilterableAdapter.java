/*
 * Adapts a list to a RecyclerView with text search. It keeps the full source list in allItems and
 * the shown list in items, and getItemCount and onBindViewHolder read only items. The Filter from
 * getFilter builds a match list from allItems, then publishResults swaps that list into items and
 * redraws every row. Subclasses only create and bind holders, and they receive the shown list
 * together with a position into it.
 */
package com.landelia.app.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseFilterableAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable
{
    public List<T> allItems;

    public List<T> items;

    public BaseFilterableAdapter(Context context, List<T> list)
    {
        // No copy is made: both fields hold the caller's list object until a filter publishes a
        // new one.
        this.items = list;
        this.allItems = list;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }
    @Override
    public int getItemViewType(int position)
    {
        // Every item uses view type 0, so createItemViewHolder always receives 0.
        this.allItems.get(position);
        return 0;
    }

    public abstract void bindItem(VH holder, int position, List<T> list);

    public abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public Filter getFilter()
    {
        return new Filter()
        {
            @Override
            public Filter.FilterResults performFiltering(CharSequence constraint)
            {
                String query = constraint.toString();
                List<T> matches;
                if (query.isEmpty())
                {
                            // An empty query restores the original list object itself rather than
                            // a copy, so items and allItems become one object again.
                            matches = BaseFilterableAdapter.this.allItems;
                }
                else
                {
                    ArrayList<T> filtered = new ArrayList<>();
                    Iterator<T> iterator = allItems.iterator();

                     String itemText;
                    while (iterator.hasNext())
                    {
                        T item = iterator.next();
                        // Matching is a case-insensitive substring test on each item's
                        // String.valueOf text; e.g. an item printing "Drama Night" matches the
                        // query "DRA" because "drama night" contains "dra".
                        itemText = String.valueOf(item).toLowerCase();
                        if (itemText.contains(query.toLowerCase())) {
                            filtered.add(item);
                        }
                    }
                    matches = filtered;
                }
                Filter.FilterResults results = new Filter.FilterResults();
                results.values = matches;
                return results;
            }

            @Override
            public void publishResults(CharSequence constraint, Filter.FilterResults results)
            {
                // The framework calls this on the main thread, where RecyclerView reads items, so
                // the list swap and the full redraw happen there.
                items = (List)results.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position)
    {
        bindItem(holder, position, this.items);
    }
}
