package snr.keikopos.feature.transaksi.expedisi

import androidx.compose.runtime.MutableState
import java.util.UUID
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.shared.repository.AppErrorLog
import snr.keikopos.util.DateTimeUtils

/**
 * Simpan pembayaran hutang expedisi, lalu catat jurnalnya.
 * Jurnal yang gagal hanya dicatat ke log; data dimuat ulang dan dialog ditutup.
 */
internal suspend fun simpanPembayaranHutang(
    pphVal: Double,
    jumlah: Double,
    pphRateVal: Double,
    hutangDao: HutangExpedisiDao,
    expedisiId: String,
    loadData: suspend () -> Unit,
    metode: MutableState<String>,
    noRef: MutableState<String>,
    keteranganBayar: MutableState<String>,
    notaOpsi: MutableState<List<Pair<String, String>>>,
    notaTerpilih: MutableState<String>,
    db: KeikoDatabase,
    showBayarDialog: MutableState<ExpedisiEntity?>
) {
    // The same id keys the payment row and its journal entry, linking the two.
    val idPembayaran = UUID.randomUUID().toString()
    val nowMs = System.currentTimeMillis()

    // Caps PPh at the payment amount. coerceIn throws if jumlah is negative.
    val pph = pphVal.coerceIn(0.0, jumlah)

    // Tarif PPh dalam persen, dibulatkan ke dua desimal bila tidak diisi
    val tarifSimpan = when {
        pphRateVal > 0.0 -> pphRateVal
        // A rate given by the caller wins, even with zero PPh. Otherwise it is derived: pph 333 of
        // jumlah 10000 gives raw 333, so 3.33 percent.
        pph > 0.001 && jumlah > 0 -> {
            val raw = pph / jumlah * 10000.0
            kotlin.math.round(raw) / 100.0
        }
        else -> 0.0
    }

    val now = DateTimeUtils.getCurrentDateTimeString()

    // idNota stays null when no option's label matches the selected nota.
    val entity = HutangExpedisiEntity(
        id = idPembayaran,
        idExpedisi = expedisiId,
        tanggalBayar = now,
        nominalBayar = jumlah,
        nominalPph = pph,
        tarifPph = tarifSimpan,
        metodeBayar = metode.value,
        noReferensi = noRef.value.takeIf { it.isNotBlank() },
        keterangan = keteranganBayar.value.takeIf { it.isNotBlank() },
        idNota = notaOpsi.value.firstOrNull { it.second == notaTerpilih.value }?.first,
        null,
        lastUpdatedAt = nowMs,
        0,
        0,
        null,
        null
    )

    // The payment is stored before the journal. A journal failure below leaves the payment saved.
    hutangDao.upsert(entity)

    try {
        val namaExp = showBayarDialog.value?.nama ?: ""
        JurnalExpedisi.catatPembayaran(
            jurnalHeadDao = db.jurnalHeadDao(),
            jurnalDetailDao = db.jurnalDetailDao(),
            connectedAccountDao = db.connectedAccountDao(),
            idPembayaran = idPembayaran,
            expedisiNama = namaExp,
            tanggalMs = nowMs,
            bruto = jumlah,
            pph23 = pph,
            metodeBayar = metode.value,
            noRef = noRef.value.takeIf { it.isNotBlank() },
            userId = ""
        )
    } catch (e: Throwable) {
        println("[Expedisi] jurnal pembayaran gagal: ${e.message}")
        AppErrorLog.lapor(
            "UI",
            "HutangExpedisi",
            "[Expedisi] jurnal pembayaran gagal: ${e.message}",
            e::class.simpleName,
        )
    }

    loadData()
    showBayarDialog.value = null
}
