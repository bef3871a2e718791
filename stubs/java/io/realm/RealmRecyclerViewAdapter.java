// Stand-in for io.realm.RealmRecyclerViewAdapter of Realm's android-adapters library (not served
// for the JVM, like Realm itself): a RecyclerView adapter over a live RealmResults.
package io.realm;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

/**
 * Shows an OrderedRealmCollection. With autoUpdate, while attached to a RecyclerView it listens to
 * the results: rows added at their end are notified as insertions, any other change with
 * notifyDataSetChanged().
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    /** Null without autoUpdate. */
    private final OrderedRealmCollectionChangeListener<RealmResults<T>> listener;
    /** A RealmResults (the one OrderedRealmCollection here), or null. */
    @Nullable
    private final OrderedRealmCollection<T> adapterData;
    /**
     * The size the RecyclerView was last told. Realm's results change on this thread only when
     * their listeners are told; the stand-in's change at once, so with autoUpdate the count waits
     * for the notice.
     */
    private int itemCount;

    public RealmRecyclerViewAdapter(@Nullable OrderedRealmCollection<T> data, boolean autoUpdate) {
        this.adapterData = data;
        this.itemCount = data == null ? 0 : data.size();
        this.listener = autoUpdate ? new OrderedRealmCollectionChangeListener<RealmResults<T>>() {
            @Override
            public void onChange(RealmResults<T> results, OrderedCollectionChangeSet changeSet) {
                itemCount = results.size();
                OrderedCollectionChangeSet.Range[] insertions = changeSet.getInsertionRanges();
                if (insertions.length == 0) notifyDataSetChanged();
                for (OrderedCollectionChangeSet.Range range : insertions) {
                    notifyItemRangeInserted(range.startIndex, range.length);
                }
            }
        } : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (listener != null && adapterData != null) ((RealmResults<T>) adapterData).addChangeListener(listener);
        itemCount = adapterData == null ? 0 : adapterData.size();
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (listener != null && adapterData != null) ((RealmResults<T>) adapterData).removeChangeListener(listener);
    }

    @Override
    public int getItemCount() {
        if (listener != null) return itemCount;
        return adapterData == null ? 0 : adapterData.size();
    }

    /**
     * The item at index, or null when there is no data or index is past its end.
     */
    @Nullable
    public T getItem(int index) {
        if (index < 0) throw new IllegalArgumentException("Only indexes >= 0 are allowed. Input was: " + index);
        if (adapterData == null || index >= adapterData.size()) return null;
        return adapterData.get(index);
    }
}
