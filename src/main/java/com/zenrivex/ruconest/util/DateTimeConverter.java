/*
 * Converts between ISO-8601 text and threeten-bp local date and time values, optionally through a
 * UTC offset string such as "+02:00". Parsing reads an instant and shifts it to that offset, or to
 * the device's default zone when the offset is null or empty. Formatting does the reverse and
 * writes the result in UTC in both branches. The overloads without an offset pass null.
 */
package com.zenrivex.ruconest.util;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZoneOffset;
import org.threeten.bp.format.DateTimeFormatter;

public class DateTimeConverter {
	/**
	 * The datetime must be an instant ending in Z: "2020-01-01T10:00:00Z" with offset "+02:00"
	 * gives 2020-01-01T12:00.
	 */
	public static LocalDateTime toLocalDateTime(String datetime, String utcOffset) {
		if (utcOffset == null || utcOffset.isEmpty()) {
			return Instant.parse(datetime).atZone(ZoneId.systemDefault()).toLocalDateTime();
		} else {
			return LocalDateTime.from(Instant.parse(datetime).atOffset(ZoneOffset.of(utcOffset)));
		}
	}

	public static LocalDateTime toLocalDateTime(String datetime) {
		return toLocalDateTime(datetime, null);
	}

	public static LocalDate toLocalDate(String date) {
		return LocalDate.parse(date);
	}

	public static String toIsoString(LocalDateTime dateTime) {
		return toIsoString(dateTime, null);
	}

	public static String toIsoString(LocalDateTime dateTime, String utcOffset) {
		if (utcOffset == null || utcOffset.isEmpty()) {
			return dateTime.atZone(ZoneId.systemDefault())
					.withZoneSameInstant(ZoneId.of("UTC"))
					.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		} else {
			// Treats the local value as wall time at utcOffset and moves it to Z, so 12:00 at
			// "+02:00" becomes "...T10:00:00Z".
			return dateTime.atOffset(ZoneOffset.of(utcOffset))
					.withOffsetSameInstant(ZoneOffset.of("Z"))
					.format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
		}
	}

	/**
	 * A LocalDate has no zone, so this writes only the date, such as "2020-01-01".
	 */
	public static String toIsoString(LocalDate date) {
		return date.format(DateTimeFormatter.ISO_DATE);
	}
}
