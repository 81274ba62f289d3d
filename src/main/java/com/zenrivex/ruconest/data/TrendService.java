/*
 * Builds trend reports from all tracker entries, either over a preset span ending now or between
 * two given times. Each method takes the first list the tracker service emits, or an empty list if
 * it completes without one. It keeps the entries whose time of attack falls in the window and
 * wraps the rest in a TrendReport.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.TrackerEntry;
import com.zenrivex.ruconest.data.model.TrendReport;
import com.zenrivex.ruconest.util.DateTimeConverter;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;

import org.threeten.bp.LocalDateTime;

public class TrendService implements ITrendService {

    private ITrackerService _trackerService;

    public TrendService(ITrackerService trackerService) {
        _trackerService = trackerService;
    }

    @Override
    public Single<TrendReport> getTrendsForTimeSpan(final TimeSpan timeSpan) {
        // The cutoff is fixed when this method is called, not when the Single is subscribed, so a
        // later subscription still uses this moment. For ALL it is null and the list passes
        // through unfiltered.
        LocalDateTime startDate = getStartDate(timeSpan);
        return _trackerService.getAll()
                .first(new ArrayList<>())
                .flatMap(trackerEntries -> (startDate != null) ? filterByDate(trackerEntries, startDate) : Single.just(trackerEntries))
                .map(TrendReport::new);
    }

    @Override
    public Single<TrendReport> getTrendsForTimeRange(LocalDateTime startDate, LocalDateTime endDate) {
        return _trackerService.getAll()
                .first(new ArrayList<>())
                .flatMap(trackerEntries -> filterByDateRange(trackerEntries, startDate, endDate))
                .map(TrendReport::new);
    }

    /**
     * Keeps only entries strictly after startDate, so an entry exactly at the cutoff is dropped,
     * and so is one with no time of attack.
     */
    private Single<List<TrackerEntry>> filterByDate(List<TrackerEntry> list, LocalDateTime startDate) {
        List<TrackerEntry> filteredEntries = new ArrayList<>();
        for (TrackerEntry t : list) {
            String timeOfAttack = t.getTimeOfAttack();
            if (timeOfAttack != null) {
                LocalDateTime timeOfAttackLDT = DateTimeConverter.toLocalDateTime(timeOfAttack);
                if (timeOfAttackLDT.isAfter(startDate)) {
                    filteredEntries.add(t);
                }
            }
        }
        return Single.just(filteredEntries);
    }

    /**
     * Both bounds are exclusive, and if endDate is not after startDate nothing is kept.
     */
    private Single<List<TrackerEntry>> filterByDateRange(List<TrackerEntry> list, LocalDateTime startDate, LocalDateTime endDate) {
        List<TrackerEntry> filteredEntries = new ArrayList<>();
        for (TrackerEntry t : list) {
            String timeOfAttack = t.getTimeOfAttack();
            if (timeOfAttack != null) {
                LocalDateTime timeOfAttackLDT = DateTimeConverter.toLocalDateTime(timeOfAttack);
                if (timeOfAttackLDT.isAfter(startDate) && timeOfAttackLDT.isBefore(endDate)) {
                    filteredEntries.add(t);
                }
            }
        }
        return Single.just(filteredEntries);
    }

    /**
     * Counts back from the device's local clock. minusMonths clamps to the last valid day of the
     * target month, so one month back from the 31st can land on the 30th. Any value not listed
     * gets one year.
     */
    private LocalDateTime getStartDate(final TimeSpan timeSpan) {
        LocalDateTime now = LocalDateTime.now();
        switch(timeSpan) {
            case ONE_MONTH:
                return now.minusMonths(1);
            case THREE_MONTH:
                return now.minusMonths(3);
            case SIX_MONTH:
                return now.minusMonths(6);
            case ONE_YEAR:
                return now.minusYears(1);
            case EIGHTEEN_MONTHS:
                return now.minusMonths(18);
            case TWENTY_FOUR_MONTHS:
                return now.minusYears(2);
            case ALL:
                return null;
            default:
                return now.minusYears(1);
        }
    }
}
