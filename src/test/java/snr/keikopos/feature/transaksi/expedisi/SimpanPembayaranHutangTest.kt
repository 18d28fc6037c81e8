/*
 * Tests simpanPembayaranHutang end to end on an in-memory database. It checks the payment row
 * saved to hutang_expedisi, the journal it triggers and the UI state it updates. Every call passes
 * jumlah 1,000,000, metode TRANSFER and two nota options. The tests then read the tables back and
 * check the reload counter and the dialog state.
 */
package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.mutableStateOf
import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertTrue
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.shared.repository.AppErrorLog

class SimpanPembayaranHutangTest {
    private val db = KeikoDatabase(":memory:")
    /**
     * Holds the open dialog's vendor. A finished save is expected to set it to null, even when
     * journal writing fails.
     */
    private val dialog = mutableStateOf<ExpedisiEntity?>(ExpedisiEntity("E-1", "Kilat"))
    /**
     * Counts calls of the loadData callback.
     */
    private var dimuat = 0

    /**
     * The selection is the label "Nota 2", not an id, so the save must map it back through the
     * options to N-2.
     */
    private fun simpan(pph: Double, tarif: Double, noRef: String, keterangan: String = "") = runBlocking {
        simpanPembayaranHutang(
            pph, 1_000_000.0, tarif, db.hutangExpedisiDao(), "E-1", { dimuat++ },
            mutableStateOf("TRANSFER"), mutableStateOf(noRef), mutableStateOf(keterangan),
            mutableStateOf(listOf("N-1" to "Nota 1", "N-2" to "Nota 2")), mutableStateOf("Nota 2"),
            db, dialog,
        )
    }

    /**
     * Reads only the first row of the result.
     */
    private fun baris(sql: String): List<Any?> = db.connection.createStatement().use { st ->
        val rs = st.executeQuery(sql)
        rs.next()
        (1..rs.metaData.columnCount).map(rs::getObject)
    }

    @Test
    fun `pembayaran disimpan dengan nota terpilih lalu jurnalnya dicatat`() {
        // Tarif 0.0 is expected to be derived: 20,000 / 1,000,000 × 100 = 2.0.
        simpan(20_000.0, 0.0, "R-1")

        val (id, tarif, nota, noRef) = baris("SELECT id, tarifPph, idNota, noReferensi FROM hutang_expedisi")
        assertEquals(listOf<Any?>(2.0, "N-2", "R-1"), listOf(tarif, nota, noRef))
        // The journal's sourceDocId must be the generated payment id.
        assertEquals(listOf<Any?>(id), baris("SELECT sourceDocId FROM jurnal_head"))
        assertEquals(1, dimuat)
        assertNull(dialog.value)
    }

    @Test
    fun `noRef dan keterangan kosong disimpan null, tarif yang diisi menang`() {
        // Blank noRef and keterangan are expected as NULL. Tarif 1.5 is kept even though pph and
        // jumlah would give 2.0.
        simpan(20_000.0, 1.5, " ", " ")

        assertEquals(listOf(null, null, 1.5), baris("SELECT noReferensi, keterangan, tarifPph FROM hutang_expedisi"))
    }

    @Test
    fun `jurnal gagal dicatat ke log, pembayaran tetap tersimpan dan dialog ditutup`() {
        // Redirects the log to a temp file so the test can read what was reported.
        AppErrorLog.file = File.createTempFile("app-error", ".log").apply { deleteOnExit() }
        // Dropping jurnal_head makes the journal write fail while hutang_expedisi stays usable.
        db.connection.createStatement().use { it.executeUpdate("DROP TABLE jurnal_head") }

        simpan(0.0, 0.0, "R-1")

        assertEquals(listOf<Any?>(1), baris("SELECT COUNT(*) FROM hutang_expedisi"))
        // The SQLite error text is expected inside the logged line.
        assertTrue(AppErrorLog.file.readText().contains("no such table: jurnal_head"))
        // The reload still runs once after the journal failure.
        assertEquals(1, dimuat)
        assertNull(dialog.value)
    }
}
