/*
 * Command-line entry that records one expedisi debt payment through simpanPembayaranHutang. It
 * wraps positional arguments in Compose state holders and passes tampilkanPembayaran as the reload
 * callback, which prints that vendor's rows from hutang_expedisi.
 */
package snr.keikopos

import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.runBlocking
import snr.keikopos.db.KeikoDatabase
import snr.keikopos.db.entities.ExpedisiEntity
import snr.keikopos.feature.transaksi.expedisi.simpanPembayaranHutang

/**
 * Argumen: file database, id expedisi, nama expedisi, jumlah, pph, tarif, metode,
 * lalu opsional noRef, keterangan dan nota yang dilunasi.
 */
fun main(args: Array<String>) {
    // args[0] is the database file path, and indices 0 to 6 are required. Fewer arguments throw
    // ArrayIndexOutOfBoundsException.
    val db = KeikoDatabase(args[0])
    // Index 9 is optional. When it is absent, nota is null, the options list is empty and the
    // selection is an empty string.
    val nota = args.getOrNull(9)
    runBlocking {
        simpanPembayaranHutang(
            pphVal = args[4].toDouble(),
            jumlah = args[3].toDouble(),
            pphRateVal = args[5].toDouble(),
            hutangDao = db.hutangExpedisiDao(),
            expedisiId = args[1],
            loadData = { tampilkanPembayaran(db, args[1]) },
            metode = mutableStateOf(args[6]),
            noRef = mutableStateOf(args.getOrElse(7) { "" }),
            keteranganBayar = mutableStateOf(args.getOrElse(8) { "" }),
            notaOpsi = mutableStateOf(listOfNotNull(nota).map { it to it }),
            notaTerpilih = mutableStateOf(nota ?: ""),
            db = db,
            showBayarDialog = mutableStateOf(ExpedisiEntity(args[1], args[2])),
        )
    }
}

/** Memuat ulang pembayaran expedisi seperti layar: satu baris per pembayaran. */
private fun tampilkanPembayaran(db: KeikoDatabase, expedisiId: String) {
    // Selects exactly seven columns to match the 1..7 range printed below, ordered by
    // tanggalBayar.
    val sql = "SELECT tanggalBayar, nominalBayar, nominalPph, tarifPph, metodeBayar, noReferensi, idNota " +
        "FROM hutang_expedisi WHERE idExpedisi = ? ORDER BY tanggalBayar"
    db.connection.prepareStatement(sql).use { st ->
        st.setString(1, expedisiId)
        val rs = st.executeQuery()
        // Each column is read as text and null becomes "-". For example, a payment with no
        // noReferensi prints "-" in the sixth slot.
        while (rs.next()) println((1..7).joinToString(" | ") { rs.getString(it) ?: "-" })
    }
}
