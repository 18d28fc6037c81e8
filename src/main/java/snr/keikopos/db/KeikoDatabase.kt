/*
 * Opens one SQLite JDBC connection for the given path, creates the four tables on construction and
 * hands out DAOs that all share that connection. Table columns are named exactly like the entity
 * fields. The generic upsert builds its column list from those fields by reflection, so renaming
 * one side breaks writes.
 */
package snr.keikopos.db

import java.sql.Connection
import java.sql.DriverManager
import snr.keikopos.db.dao.ConnectedAccountDao
import snr.keikopos.db.dao.HutangExpedisiDao
import snr.keikopos.db.dao.JurnalDetailDao
import snr.keikopos.db.dao.JurnalHeadDao

/** Database SQLite program pada file [path] (":memory:" untuk tes); tabel dibuat bila belum ada. */
class KeikoDatabase(path: String) {

    /**
     * One connection serves the object's whole lifetime. It is never closed here, and every DAO
     * reuses it.
     */
    val connection: Connection = DriverManager.getConnection("jdbc:sqlite:$path")

    /**
     * CREATE TABLE IF NOT EXISTS leaves existing tables and rows untouched, so reopening a file
     * keeps its data. An existing table with different columns is not altered.
     */
    init {
        connection.createStatement().use { st ->
            listOf(
                "jurnal_head (id TEXT PRIMARY KEY, nomorJurnal TEXT, tanggal TEXT, jenisTransaksi TEXT, " +
                    "totalNominal REAL, catatan TEXT, sourceDocType TEXT, sourceDocId TEXT, isPosted INTEGER, userId TEXT)",
                "jurnal_detail (id TEXT PRIMARY KEY, idJurnal TEXT, noUrut INTEGER, kodeAkun TEXT, namaAkun TEXT, " +
                    "debit REAL, kredit REAL, keterangan TEXT)",
                "connected_account (functionCode TEXT PRIMARY KEY, kodeAkun TEXT)",
                "hutang_expedisi (id TEXT PRIMARY KEY, idExpedisi TEXT, tanggalBayar TEXT, nominalBayar REAL, " +
                    "nominalPph REAL, tarifPph REAL, metodeBayar TEXT, noReferensi TEXT, keterangan TEXT, idNota TEXT, " +
                    "syncedAt INTEGER, lastUpdatedAt INTEGER, isDeleted INTEGER, isSynced INTEGER, " +
                    "sourceBranchId TEXT, sourceBranchIdLegacy TEXT)",
            ).forEach { st.executeUpdate("CREATE TABLE IF NOT EXISTS $it") }
        }
    }

    /**
     * Each call builds a new DAO over the same connection, so repeated calls are cheap and all
     * DAOs see the same data.
     */
    fun jurnalHeadDao() = JurnalHeadDao(connection)
    fun jurnalDetailDao() = JurnalDetailDao(connection)
    fun connectedAccountDao() = ConnectedAccountDao(connection)
    fun hutangExpedisiDao() = HutangExpedisiDao(connection)
}
