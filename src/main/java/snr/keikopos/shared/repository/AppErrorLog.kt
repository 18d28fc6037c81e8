/*
 * Appends error reports to a text file, one line per report.
 */
package snr.keikopos.shared.repository

import java.io.File
import snr.keikopos.util.DateTimeUtils

/** Log kesalahan program: satu baris bertanggal per laporan. */
object AppErrorLog {
    /**
     * This is mutable so a caller can redirect the log, as the tests do with a temp file.
     */
    var file = File("app-error.log")

    fun lapor(sumber: String, modul: String, pesan: String, jenis: String?) {
        // A null jenis is written as "-".
        file.appendText("${DateTimeUtils.getCurrentDateTimeString()} [$sumber/$modul] ${jenis ?: "-"}: $pesan\n")
    }
}
