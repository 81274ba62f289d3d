/*
 * Computes summary statistics over the tracker entries passed to the constructor: counts per
 * location, average severity, the number of untreated entries, counts of treated entries that
 * still needed other medication (grouped by first medication name), and the average minutes before
 * treatment. Every method walks the same list with an RxJava Observable and blocks until the
 * result is ready, so each call returns synchronously, even where the work is subscribed on a new
 * thread. Methods only read the list, and each one handles the empty case itself.
 */
package com.zenrivex.ruconest.data.model;

import com.zenrivex.ruconest.Locations;

import hu.akarnokd.rxjava2.math.MathObservable;

import io.reactivex.Maybe;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class TrendReport {

    /**
     * This holds the constructor's list itself rather than a copy, so each call reflects the
     * list's contents at the time of the call.
     */
    private List<TrackerEntry> _entries;

    public TrendReport(List<TrackerEntry> entries) {
        _entries = entries;
    }

    public HashMap<String, Integer> locationCounts() {
        HashMap<String, Integer> frequency = new HashMap<>();

        // An entry that lists several locations counts toward each of them, so the totals can
        // exceed the number of entries; entries [A, B] and [A] give A=2 and B=1.
        for (String location : Locations.LOCATIONS) {

            Integer count = Observable
                    .fromIterable(_entries)
                    .filter(x -> x.getLocations().contains(location))
                    .toList()
                    .subscribeOn(Schedulers.newThread())
                    .map(List::size)
                    .blockingGet();

            // Locations with no matching entries are left out of the map instead of being stored
            // as 0.
            if (count > 0) {
                frequency.put(location, count);
            }
        }

        return frequency;
    }

    public double averageSeverity() {
        // The guard is needed because averaging an empty stream emits nothing, and blockingSingle
        // would then throw instead of returning.
        if (_entries.isEmpty()) {
            return 0;
        }

        // Severity is averaged over all entries, treated or not; severities 2, 3 and 5 give
        // 3.333...
        return MathObservable
                .averageDouble(Observable.fromIterable(_entries)
                        .flatMapSingle(t -> Single.just(t.getSeverity()))
                )
                .subscribeOn(Schedulers.newThread())
                .blockingSingle();
    }

    public int untreatedSwells() {
        if (_entries.isEmpty()) {
            return 0;
        }

        return Observable
                .fromIterable(_entries)
                .filter(TrackerEntry::isDidNotTreat)
                .toList()
                .map(List::size)
                .blockingGet();
    }


    public int ruconestTreatedRequiringAdditional() {
        if (_entries.isEmpty()) {
            return 0;
        }

        // Counts entries that were treated, needed other medication, and have a first medication
        // named exactly "ruconest". Because && stops early, getFirstMedication is read only for
        // treated entries with other medication. The four methods below repeat this with a
        // different name.
        return Observable.fromIterable(_entries)
                .filter(t -> !t.isDidNotTreat() && t.isHaveOtherMedication() && t.getFirstMedication().name.equals("ruconest"))
                .toList()
                .map(List::size)
                .blockingGet();
    }

    public int firazyrTreatedRequiringAdditional() {
        if (_entries.isEmpty()) {
            return 0;
        }

        return Observable
                .fromIterable(_entries)
                .filter(t -> !t.isDidNotTreat() && t.isHaveOtherMedication() && t.getFirstMedication().name.equals("firazyr"))
                .toList()
                .map(List::size)
                .blockingGet();
    }

    public int kalbitorTreatedRequiringAdditional() {
        if (_entries.isEmpty()) {
            return 0;
        }

        return Observable
                .fromIterable(_entries)
                .filter(t -> !t.isDidNotTreat() && t.isHaveOtherMedication() && t.getFirstMedication().name.equals("kalbitor"))
                .toList()
                .map(List::size)
                .blockingGet();
    }

    public int berinertTreatedRequiringAdditional() {
        if (_entries.isEmpty()) {
            return 0;
        }

        return Observable
                .fromIterable(_entries)
                .filter(t -> !t.isDidNotTreat() && t.isHaveOtherMedication() && t.getFirstMedication().name.equals("berinert"))
                .toList()
                .map(List::size)
                .blockingGet();
    }

    public int icatibantTreatedRequiringAdditional() {
        if (_entries.isEmpty()) {
            return 0;
        }

        return Observable
                .fromIterable(_entries)
                .filter(t -> !t.isDidNotTreat() && t.isHaveOtherMedication() && t.getFirstMedication().name.equals("generic_icatibant"))
                .toList()
                .map(List::size)
                .blockingGet();
    }

    public double avgTimePassedBeforeTreatment() {
        if(_entries.isEmpty()) {
            return 0;
        }

        // Untreated entries are dropped before averaging, and defaultIfEmpty(0) makes the result 0
        // when none were treated. For example, minutes 30 and 90 plus one untreated entry average
        // to 60.
        return MathObservable
                .averageDouble(
                Observable.fromIterable(_entries)
                        .filter(t -> !t.isDidNotTreat())
                        .flatMapMaybe(t -> Maybe.just(t.getMinutesBetweenAttackAndTreatment()))
                        .defaultIfEmpty(0)
        ).subscribeOn(Schedulers.newThread()).blockingSingle();
    }

    @Override
    public String toString() {
        return "Entry count: " + _entries.size();
    }
}
