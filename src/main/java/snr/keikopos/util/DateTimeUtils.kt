/*
 * Formats the current or given time as text in the default time zone.
 */
package snr.keikopos.util

import java.text.SimpleDateFormat
import java.util.Date

/** Tanggal dan waktu dalam zona waktu mesin. */
object DateTimeUtils {
    /**
     * Date only, with zero-padded month and day.
     */
    fun millisKeStringTanggal(ms: Long): String = SimpleDateFormat("yyyy-MM-dd").format(Date(ms))

    fun getCurrentDateTimeString(): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date())
}
