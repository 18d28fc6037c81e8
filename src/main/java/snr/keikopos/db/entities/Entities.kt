/*
 * Row types map one to one onto the tables, with field names matching columns, because the upsert
 * helper reads their declared fields. ExpedisiEntity has no table and is carried only as state.
 */
package snr.keikopos.db.entities

data class JurnalHeadEntity(
    val id: String,
    val nomorJurnal: String,
    val tanggal: String,
    val jenisTransaksi: String,
    val totalNominal: Double,
    val catatan: String,
    val sourceDocType: String,
    val sourceDocId: String,
    val isPosted: Int,
    val userId: String,
)

data class JurnalDetailEntity(
    val id: String,
    val idJurnal: String,
    val noUrut: Int,
    val kodeAkun: String,
    val namaAkun: String,
    val debit: Double,
    val kredit: Double,
    val keterangan: String,
)

data class ConnectedAccountEntity(val functionCode: String, val kodeAkun: String)

data class ExpedisiEntity(val id: String, val nama: String)

/**
 * Nullable fields are stored as NULL. Int flags such as isDeleted and isSynced are stored as
 * INTEGER.
 */
data class HutangExpedisiEntity(
    val id: String,
    val idExpedisi: String,
    val tanggalBayar: String,
    val nominalBayar: Double,
    val nominalPph: Double,
    val tarifPph: Double,
    val metodeBayar: String,
    val noReferensi: String?,
    val keterangan: String?,
    val idNota: String?,
    val syncedAt: Long?,
    val lastUpdatedAt: Long,
    val isDeleted: Int,
    val isSynced: Int,
    val sourceBranchId: String?,
    val sourceBranchIdLegacy: String?,
)
