/*
 * Posts a balanced journal entry for a paid expedition payable. catatPembayaran clamps the
 * withholding tax and resolves three account codes through the connected-account lookup, each with
 * a hardcoded fallback. It then writes one head row and two or three detail rows, all keyed by a
 * freshly generated journal number. It returns false only when the gross amount is not positive,
 * and any DAO exception reaches the caller.
 */
package snr.keikopos.feature.transaksi.expedisi

import java.util.UUID

import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity
import snr.keikopos.util.DateTimeUtils
import snr.keikopos.util.IdGenerator
import snr.keikopos.util.TransactionType

/**
 * Jurnal untuk pembayaran hutang expedisi.
 *
 * Debit: Hutang expedisi (bruto yang dibayar).
 * Kredit: Kas/Bank (neto yang dibayar).
 * Jika ada PPh 23: Kredit: Hutang pajak PPh 23 (selisih bruto - neto).
 */
object JurnalExpedisi {

    /**
     * Function codes looked up in the connected-account table; catatPembayaran supplies a fallback
     * account for each.
     */
    const val FUNC_HUTANG_EXPEDISI = "HUTANG_EXPEDISI"
    const val FUNC_HUTANG_PPH23 = "HUTANG_PPH23"
    const val FUNC_KAS = "KAS"
    const val FUNC_BANK = "BANK"
    const val JENIS_TRX = "EXP-BAYAR"

    /** Kode akun yang terhubung ke [functionCode], atau [fallback] bila belum diatur. */
    private suspend fun akun(dao: ConnectedAccountDao, functionCode: String, fallback: String): String =
        dao.selectByFunctionCode(functionCode)?.kodeAkun ?: fallback

    @Suppress("LongParameterList")
    suspend fun catatPembayaran(
        jurnalHeadDao: JurnalHeadDao,
        jurnalDetailDao: JurnalDetailDao,
        connectedAccountDao: ConnectedAccountDao,
        idPembayaran: String,
        expedisiNama: String,
        tanggalMs: Long,
        bruto: Double,
        pph23: Double,
        metodeBayar: String,
        noRef: String?,
        userId: String = "",
    ): Boolean {
        // A zero or negative gross writes nothing and returns false.
        if (bruto <= 0) return false
        // Clamping keeps neto between 0 and bruto so debits equal credits: bruto 1,000,000 with
        // pph23 20,000 gives neto 980,000, pph23 1,500,000 clamps to 1,000,000 giving neto 0, and
        // a negative pph23 becomes 0.
        val pphSafe = pph23.coerceIn(0.0, bruto)
        val neto = bruto - pphSafe

        val akunHutang = akun(connectedAccountDao, FUNC_HUTANG_EXPEDISI, "2211021001")
        // Only "TUNAI", in any letter case and with surrounding spaces ignored, picks cash; every
        // other method, blank included, posts to bank.
        val akunBayar = if (metodeBayar.trim().uppercase() == "TUNAI") {
            akun(connectedAccountDao, FUNC_KAS, "1111011001")
        } else {
            akun(connectedAccountDao, FUNC_BANK, "1111021001")
        }
        // Resolved even when no tax row ends up being written.
        val akunPph = akun(connectedAccountDao, FUNC_HUTANG_PPH23, "2211021003")

        // The same number serves as head id and journal number, and every detail row points to it
        // through idJurnal.
        val jurnalNo = IdGenerator.generateTrxNo(TransactionType.JURNAL)

        val catatan = buildString {
            append("Bayar Hutang Expedisi ")
            append(expedisiNama)
            if (!noRef.isNullOrBlank()) append(" ($noRef)")
            // The 0.001 threshold treats floating residue as no tax; toLong drops the fraction, so
            // 20000.75 appears as 20000.
            if (pphSafe > 0.001) append(", PPh23 ").append(pphSafe.toLong())
        }

        // Saved as already posted, with the total set to the gross, which equals the total debit.
        val head = JurnalHeadEntity(
            id = jurnalNo,
            nomorJurnal = jurnalNo,
            tanggal = DateTimeUtils.millisKeStringTanggal(tanggalMs),
            jenisTransaksi = JENIS_TRX,
            totalNominal = bruto,
            catatan = catatan,
            sourceDocType = "HutangExpedisi",
            sourceDocId = idPembayaran,
            isPosted = 1,
            userId = userId,
        )
        jurnalHeadDao.upsertHead(head)

        val rows = mutableListOf(
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                idJurnal = jurnalNo,
                noUrut = 0,
                kodeAkun = akunHutang,
                namaAkun = "Hutang Expedisi",
                debit = bruto,
                kredit = 0.0,
                keterangan = "Pelunasan hutang expedisi - $expedisiNama",
            ),
            JurnalDetailEntity(
                id = UUID.randomUUID().toString(),
                idJurnal = jurnalNo,
                noUrut = 1,
                kodeAkun = akunBayar,
                namaAkun = "Kas/Bank",
                debit = 0.0,
                kredit = neto,
                keterangan = "Pembayaran hutang expedisi - $expedisiNama",
            ),
        )
        // Same threshold as the note, so the text and the tax row agree; with tax, neto plus
        // pphSafe credits equal the bruto debit.
        if (pphSafe > 0.001) {
            rows.add(
                JurnalDetailEntity(
                    id = UUID.randomUUID().toString(),
                    idJurnal = jurnalNo,
                    noUrut = 2,
                    kodeAkun = akunPph,
                    namaAkun = "Hutang PPh 23",
                    debit = 0.0,
                    kredit = pphSafe,
                    keterangan = "PPh 23 jasa ekspedisi - $expedisiNama",
                ),
            )
        }
        // Details are written after the head; true means both writes completed.
        jurnalDetailDao.upsertDetails(rows)
        return true
    }
}
