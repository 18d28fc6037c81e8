/*
 * Builds prefixed transaction numbers that always increase.
 */
package snr.keikopos.util

import java.util.concurrent.atomic.AtomicLong

enum class TransactionType(val prefix: String) {
    JURNAL("JU"),
}

object IdGenerator {
    /**
     * Holds the last number handed out. If it was 1000 and the clock still reads 1000, the next
     * JURNAL number is JU1001.
     */
    private val terakhir = AtomicLong()

    /** Nomor transaksi: prefix + milidetik, dinaikkan bila sama dengan nomor sebelumnya agar tetap unik. */
    fun generateTrxNo(type: TransactionType): String =
        type.prefix + terakhir.updateAndGet { maxOf(it + 1, System.currentTimeMillis()) }
}
