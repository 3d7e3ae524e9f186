/*
 * Converts an Instant to local date-time in the given zone, by default the device's current one.
 * It then formats the result day-first, either as a date alone or with hours and minutes. Each
 * call builds a new format.
 */
package cz.dorrovel.app.utils

import kotlinx.datetime.Instant
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.format
import kotlinx.datetime.format.FormatStringsInDatetimeFormats
import kotlinx.datetime.format.byUnicodePattern
import kotlinx.datetime.toLocalDateTime

@OptIn(FormatStringsInDatetimeFormats::class)
fun Instant.formatInstantToDateString(timeZone: TimeZone = TimeZone.currentSystemDefault()): String {
    // d and M are unpadded, so a single-digit day or month has no leading zero, while yyyy always
    // gives four digits.
    return toLocalDateTime(timeZone).format(LocalDateTime.Format { byUnicodePattern("d. M. yyyy") })
}

@OptIn(FormatStringsInDatetimeFormats::class)
fun Instant.formatInstantToDateTimeString(timeZone: TimeZone = TimeZone.currentSystemDefault()): String {
    // HH is the zero-padded 24-hour clock, so a quarter past nine in the evening ends in "21:15".
    return toLocalDateTime(timeZone).format(LocalDateTime.Format { byUnicodePattern("d. M. yyyy HH:mm") })
}
