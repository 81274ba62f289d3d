package com.zenrivex.ruconest.ui.haetracker;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.zenrivex.ruconest.R;
import com.zenrivex.ruconest.data.model.TrackerEntrySummary;

import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Adapter for {@link HAETrackerFragment}.
 */
public class TrackerSummaryAdapter extends ListAdapter<TrackerEntrySummary, TrackerSummaryAdapter.TrackerSummaryViewHolder>{
    /**
     * Log tag.
     */
    private static final String TAG= "TrackerSummaryAdapter";

    /**
     * Handler for List item click handler.
     */
    private final HAETrackerFragment.OnItemClickListener _clickListener;

    /**
     * Rows are matched by id. equals then decides whether a matched row must be rebound, so
     * TrackerEntrySummary.equals must compare the displayed fields for changes to show.
     */
    TrackerSummaryAdapter(final HAETrackerFragment.OnItemClickListener clickListener) {
        super(new DiffUtil.ItemCallback<TrackerEntrySummary>() {
            @Override
            public boolean areItemsTheSame(final TrackerEntrySummary oldItem, final TrackerEntrySummary newItem) {
                return oldItem.id == newItem.id;
            }

            @Override
            public boolean areContentsTheSame(final TrackerEntrySummary oldItem, final TrackerEntrySummary newItem) {
                return oldItem.equals(newItem);
            }
        });
        _clickListener = clickListener;
    }

    /**
     * Inflates the content view for each tracker entry.
     * @param parent The view group creating this.
     * @param viewType The view type -- unused here.
     * @return A new inflated {@link TrackerSummaryViewHolder} view.
     */
    @NonNull
    @Override
    public TrackerSummaryViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.tracker_summary_item, parent, false);
        return new TrackerSummaryViewHolder(v);
    }


    /**
     * Binds the View to the TrackerEntrySummary instance at the position given.
     * @param holder The destination view holder.
     * @param position The position in the underlying data receiving this View.
     */
    @Override
    public void onBindViewHolder(@NonNull final TrackerSummaryViewHolder holder, final int position) {
        // The listener is handed over on every bind, so a recycled holder always reports the entry
        // it currently shows.
        holder.bind(getItem(position), _clickListener);
    }

    /**
     * TrackerSummaryAdapter View Holder class.
     */
    static class TrackerSummaryViewHolder extends RecyclerView.ViewHolder {
        /**
         * The date text view.
         */
        final TextView txtDate;

        /**
         * The time on the given date.
         */
        final TextView txtTime;

        /**
         * The container for the entire view; this is the click target.
         */
        final RelativeLayout container;

        TrackerSummaryViewHolder(final View v) {
            super(v);
            this.txtDate = v.findViewById(R.id.trackerSummaryDateText);
            this.txtTime = v.findViewById(R.id.trackerSummaryTimeText);
            this.container = v.findViewById(R.id.trackerSummaryEntryLayout);
        }

        /**
         * Handles binding to a data set.
         * @param entry The TrackerEntrySummary instance for this view.
         * @param clickListener The handler invoked when the entry is clicked.
         */
        void bind(final TrackerEntrySummary entry, final HAETrackerFragment.OnItemClickListener clickListener) {
            // Uses the same LONG date and SHORT time styles as the swell summary screen.
            this.txtDate.setText(entry.entryDate.format(
                    DateTimeFormatter
                            .ofLocalizedDate(FormatStyle.LONG)));
            this.txtTime.setText(entry.entryDate.format(
                    DateTimeFormatter.ofLocalizedTime(FormatStyle.SHORT)));
            // The lambda captures this entry. Rebinding replaces the listener, so a recycled row
            // never reports a previous entry.
            this.container.setOnClickListener(l -> clickListener.onItemClicked(entry));

            // Set the item background to show draft-ness.
            if (entry.isDraft) {
                // Both branches set a background because holders are reused. Setting only the
                // draft one would leave it on rows reused for saved entries.
                this.container.setBackground(ContextCompat.getDrawable(this.container.getContext(), R.drawable.draft_background));
            } else {
                this.container.setBackground(ContextCompat.getDrawable(this.container.getContext(), R.drawable.btn_links));
            }
        }
    }
}
