/*
 * Contract for updaters: update takes a ProgressAggregator and returns a string result.
 */
package com.zenrivex.ruconest.data.model.achievements;

public interface IProgressUpdater {
    String update(ProgressAggregator progress);
}
