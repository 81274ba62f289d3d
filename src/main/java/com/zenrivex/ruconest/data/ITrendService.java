/*
 * Declares trend report retrieval, either for a preset TimeSpan or for an explicit start and end
 * date, both returning a Single of TrendReport.
 */
package com.zenrivex.ruconest.data;

import com.zenrivex.ruconest.data.model.TrendReport;

import io.reactivex.Single;

import org.threeten.bp.LocalDateTime;

public interface ITrendService {

    /**
     * Each span pairs an int value, 0 through 7 in declaration order, with a string name such as
     * "3m" or "ALL", read through getValue and getName.
     */
    public enum TimeSpan {

        ONE_MONTH(0, "30d"),
        THREE_MONTH(1, "3m"),
        SIX_MONTH(2, "6m"),
        ONE_YEAR(3, "12m"),
        EIGHTEEN_MONTHS(4, "18m"),
        TWENTY_FOUR_MONTHS(5, "24m"),
        ALL(6, "ALL"),
        CUSTOM_RANGE(7, "custom_range");

        private final int _value;
        private final String _name;

        TimeSpan(int value, String name) {
            _value = value;
            _name = name;
        }

        public String getName() {
            return _name;
        }

        public int getValue() {
            return _value;
        }

    }

    Single<TrendReport> getTrendsForTimeSpan(TimeSpan span);
    Single<TrendReport> getTrendsForTimeRange(LocalDateTime startDate, LocalDateTime endDate);
}
