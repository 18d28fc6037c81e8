/*
 * Writes entities with one reflection-based INSERT OR REPLACE helper and reads connected accounts
 * with a plain query, all over the connection passed in. The suspend functions run blocking JDBC
 * calls directly.
 */
package snr.keikopos.db.dao

import java.sql.Connection
import snr.keikopos.db.entities.ConnectedAccountEntity
import snr.keikopos.db.entities.HutangExpedisiEntity
import snr.keikopos.db.entities.JurnalDetailEntity
import snr.keikopos.db.entities.JurnalHeadEntity

/** Insert or replace menurut id; kolom tabel bernama sama dengan field entity. */
private fun Connection.upsert(tabel: String, baris: List<Any>) {
    // Columns come from the first row's class, and later rows are assumed to be the same class. An
    // empty list returns before any SQL runs.
    val kolom = baris.firstOrNull()?.javaClass?.declaredFields ?: return
    // Data class properties are backed by private fields, so reading them reflectively needs
    // access turned on.
    kolom.forEach { it.isAccessible = true }
    // For ConnectedAccountEntity this yields INSERT OR REPLACE INTO connected_account
    // (functionCode, kodeAkun) VALUES (?, ?). A row with the same primary key is replaced.
    val sql = "INSERT OR REPLACE INTO $tabel (${kolom.joinToString { it.name }}) VALUES (${kolom.joinToString { "?" }})"
    prepareStatement(sql).use { st ->
        for (b in baris) {
            // Parameters are bound in the same field order as the column list, and a null field is
            // written as NULL.
            kolom.forEachIndexed { i, f -> st.setObject(i + 1, f.get(b)) }
            st.executeUpdate()
        }
    }
}

class JurnalHeadDao(private val conn: Connection) {
    suspend fun upsertHead(head: JurnalHeadEntity) = conn.upsert("jurnal_head", listOf(head))
}

class JurnalDetailDao(private val conn: Connection) {
    suspend fun upsertDetails(details: List<JurnalDetailEntity>) = conn.upsert("jurnal_detail", details)
}

class HutangExpedisiDao(private val conn: Connection) {
    suspend fun upsert(hutang: HutangExpedisiEntity) = conn.upsert("hutang_expedisi", listOf(hutang))
}

class ConnectedAccountDao(private val conn: Connection) {
    suspend fun selectByFunctionCode(code: String): ConnectedAccountEntity? =
        conn.prepareStatement("SELECT kodeAkun FROM connected_account WHERE functionCode = ?").use { st ->
            st.setString(1, code)
            // functionCode is the primary key, so at most one row matches. No matching row gives
            // null.
            st.executeQuery().use { rs -> if (rs.next()) ConnectedAccountEntity(code, rs.getString(1)) else null }
        }
}
