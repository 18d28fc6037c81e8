/*
 * Tests JurnalExpedisi.catatPembayaran against a fresh in-memory database, checking the journal
 * head and detail rows expected for one payment. Each test reads the stored rows back through raw
 * SQL, so the tests depend on the column names KeikoDatabase creates.
 */
package snr.keikopos.feature.transaksi.expedisi

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.KeikoDatabase

class JurnalExpedisiTest {
    /**
     * A ":memory:" database lives only as long as its connection, so rows never leak between
     * database instances.
     */
    private val db = KeikoDatabase(":memory:")

    /**
     * Uses fixed source id P-1, vendor name Kilat and time 0L, and returns the Boolean result the
     * tests assert on.
     */
    private fun catat(bruto: Double, pph23: Double, metode: String, noRef: String? = null) = runBlocking {
        JurnalExpedisi.catatPembayaran(
            db.jurnalHeadDao(), db.jurnalDetailDao(), db.connectedAccountDao(),
            "P-1", "Kilat", 0L, bruto, pph23, metode, noRef,
        )
    }

    /**
     * Collects every row as a list of column values in select order.
     */
    private fun baris(sql: String): List<List<Any?>> = db.connection.createStatement().use { st ->
        val rs = st.executeQuery(sql)
        generateSequence { if (rs.next()) (1..rs.metaData.columnCount).map(rs::getObject) else null }.toList()
    }

    @Test
    fun `pembayaran transfer dengan PPh23 menulis head dan tiga baris`() {
        assertTrue(catat(1_000_000.0, 20_000.0, "TRANSFER", "R-1"))

        val head = baris("SELECT id, nomorJurnal, jenisTransaksi, catatan, sourceDocType, sourceDocId FROM jurnal_head")
        assertEquals(1, head.size)
        // The journal id is expected to equal its journal number.
        assertEquals(head[0][0], head[0][1])
        assertEquals(
            listOf("EXP-BAYAR", "Bayar Hutang Expedisi Kilat (R-1), PPh23 20000", "HutangExpedisi", "P-1"),
            head[0].drop(2),
        )
        // The expected entries balance. The debit of 1,000,000 equals the kredit of 980,000 (bruto
        // minus PPh23) plus 20,000 on the PPh line, numbered from 0.
        assertEquals(
            listOf(
                listOf(0, "2211021001", 1_000_000.0, 0.0),
                listOf(1, "1111021001", 0.0, 980_000.0),
                listOf(2, "2211021003", 0.0, 20_000.0),
            ),
            baris("SELECT noUrut, kodeAkun, debit, kredit FROM jurnal_detail ORDER BY noUrut"),
        )
    }

    @Test
    fun `aturan bruto, metode tunai, PPh nol dan akun terhubung`() {
        // A zero bruto is rejected with false and writes no head.
        assertFalse(catat(0.0, 0.0, "TRANSFER"))
        assertEquals(emptyList(), baris("SELECT id FROM jurnal_head"))

        // Method text with spaces and lower case still counts as cash. It gets a different kredit
        // account than TRANSFER.
        assertTrue(catat(500.0, 0.0, " tunai "))
        // Mapping KAS to 1110 makes the next cash payment use that account instead of the default.
        db.connection.createStatement().use { it.executeUpdate("INSERT INTO connected_account VALUES ('KAS', '1110')") }
        assertTrue(catat(500.0, 0.0, "TUNAI"))

        // Dua jurnal tanpa baris PPh: kas bawaan, lalu akun yang terhubung ke KAS.
        assertEquals(
            listOf("2211021001", "1111011001", "2211021001", "1110"),
            baris("SELECT kodeAkun FROM jurnal_detail ORDER BY rowid").map { it[0] },
        )
    }
}
