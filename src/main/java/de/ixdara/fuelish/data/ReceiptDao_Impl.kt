package de.ixdara.fuelish.`data`

import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

// Written by hand in the form of Room's generated code: Room's annotation processor does not run
// in this build.
@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class ReceiptDao_Impl(
  __db: RoomDatabase,
) : ReceiptDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfReceipt: EntityInsertAdapter<Receipt>

  private val __deleteAdapterOfReceipt: EntityDeleteOrUpdateAdapter<Receipt>

  private val __updateAdapterOfReceipt: EntityDeleteOrUpdateAdapter<Receipt>
  init {
    this.__db = __db
    this.__insertAdapterOfReceipt = object : EntityInsertAdapter<Receipt>() {
      protected override fun createQuery(): String =
          "INSERT OR REPLACE INTO `receipts` (`id`,`date`,`time`,`pricePerLitre`,`litres`,`discount`,`totalPrice`,`imageUri`,`createdAtEpochMillis`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Receipt) {
        __bindReceipt(statement, entity)
      }
    }
    this.__deleteAdapterOfReceipt = object : EntityDeleteOrUpdateAdapter<Receipt>() {
      protected override fun createQuery(): String = "DELETE FROM `receipts` WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Receipt) {
        statement.bindLong(1, entity.id)
      }
    }
    this.__updateAdapterOfReceipt = object : EntityDeleteOrUpdateAdapter<Receipt>() {
      protected override fun createQuery(): String =
          "UPDATE OR ABORT `receipts` SET `id` = ?,`date` = ?,`time` = ?,`pricePerLitre` = ?,`litres` = ?,`discount` = ?,`totalPrice` = ?,`imageUri` = ?,`createdAtEpochMillis` = ? WHERE `id` = ?"

      protected override fun bind(statement: SQLiteStatement, entity: Receipt) {
        __bindReceipt(statement, entity)
        statement.bindLong(10, entity.id)
      }
    }
  }

  public override suspend fun insert(receipt: Receipt): Long = performSuspending(__db, false, true) {
      _connection ->
    val _result: Long = __insertAdapterOfReceipt.insertAndReturnId(_connection, receipt)
    _result
  }

  public override suspend fun update(receipt: Receipt): Unit = performSuspending(__db, false, true) {
      _connection ->
    __updateAdapterOfReceipt.handle(_connection, receipt)
  }

  public override suspend fun delete(receipt: Receipt): Unit = performSuspending(__db, false, true) {
      _connection ->
    __deleteAdapterOfReceipt.handle(_connection, receipt)
  }

  public override fun observeAll(): Flow<List<Receipt>> {
    val _sql: String = "SELECT * FROM receipts ORDER BY date DESC, createdAtEpochMillis DESC"
    return createFlow(__db, false, arrayOf("receipts")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: MutableList<Receipt> = mutableListOf()
        while (_stmt.step()) {
          _result.add(__entityStatementConverter_Receipt(_stmt))
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getById(id: Long): Receipt? {
    val _sql: String = "SELECT * FROM receipts WHERE id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _result: Receipt?
        if (_stmt.step()) {
          _result = __entityStatementConverter_Receipt(_stmt)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  private fun __bindReceipt(statement: SQLiteStatement, entity: Receipt) {
    statement.bindLong(1, entity.id)
    val _tmpDate: String? = entity.date
    if (_tmpDate == null) statement.bindNull(2) else statement.bindText(2, _tmpDate)
    val _tmpTime: String? = entity.time
    if (_tmpTime == null) statement.bindNull(3) else statement.bindText(3, _tmpTime)
    val _tmpPricePerLitre: Double? = entity.pricePerLitre
    if (_tmpPricePerLitre == null) statement.bindNull(4) else statement.bindDouble(4, _tmpPricePerLitre)
    val _tmpLitres: Double? = entity.litres
    if (_tmpLitres == null) statement.bindNull(5) else statement.bindDouble(5, _tmpLitres)
    val _tmpDiscount: Double? = entity.discount
    if (_tmpDiscount == null) statement.bindNull(6) else statement.bindDouble(6, _tmpDiscount)
    val _tmpTotalPrice: Double? = entity.totalPrice
    if (_tmpTotalPrice == null) statement.bindNull(7) else statement.bindDouble(7, _tmpTotalPrice)
    val _tmpImageUri: String? = entity.imageUri
    if (_tmpImageUri == null) statement.bindNull(8) else statement.bindText(8, _tmpImageUri)
    statement.bindLong(9, entity.createdAtEpochMillis)
  }

  private fun __entityStatementConverter_Receipt(statement: SQLiteStatement): Receipt {
    val _columnIndexOfId: Int = getColumnIndexOrThrow(statement, "id")
    val _columnIndexOfDate: Int = getColumnIndexOrThrow(statement, "date")
    val _columnIndexOfTime: Int = getColumnIndexOrThrow(statement, "time")
    val _columnIndexOfPricePerLitre: Int = getColumnIndexOrThrow(statement, "pricePerLitre")
    val _columnIndexOfLitres: Int = getColumnIndexOrThrow(statement, "litres")
    val _columnIndexOfDiscount: Int = getColumnIndexOrThrow(statement, "discount")
    val _columnIndexOfTotalPrice: Int = getColumnIndexOrThrow(statement, "totalPrice")
    val _columnIndexOfImageUri: Int = getColumnIndexOrThrow(statement, "imageUri")
    val _columnIndexOfCreatedAtEpochMillis: Int = getColumnIndexOrThrow(statement, "createdAtEpochMillis")
    return Receipt(
      id = statement.getLong(_columnIndexOfId),
      date = if (statement.isNull(_columnIndexOfDate)) null else statement.getText(_columnIndexOfDate),
      time = if (statement.isNull(_columnIndexOfTime)) null else statement.getText(_columnIndexOfTime),
      pricePerLitre = if (statement.isNull(_columnIndexOfPricePerLitre)) null else statement.getDouble(_columnIndexOfPricePerLitre),
      litres = if (statement.isNull(_columnIndexOfLitres)) null else statement.getDouble(_columnIndexOfLitres),
      discount = if (statement.isNull(_columnIndexOfDiscount)) null else statement.getDouble(_columnIndexOfDiscount),
      totalPrice = if (statement.isNull(_columnIndexOfTotalPrice)) null else statement.getDouble(_columnIndexOfTotalPrice),
      imageUri = if (statement.isNull(_columnIndexOfImageUri)) null else statement.getText(_columnIndexOfImageUri),
      createdAtEpochMillis = statement.getLong(_columnIndexOfCreatedAtEpochMillis),
    )
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
