package de.ixdara.fuelish.data

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("ktlint", "KDOC", "JAVA_CLASS_ON_COMPANION", "LocalVariableName")
@Generated(value = ["androidx.room.RoomProcessor"])
internal class FuelishDatabase_Impl : FuelishDatabase() {
  private val _receiptDao: Lazy<ReceiptDao> = lazy {
    ReceiptDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "6ef5cb70def93ad92a3ee4d137c00bd9", "06affa2ac7d630f71140144eaf376646") {
      public override fun createAllTables(connection: SQLiteConnection) {
        connection.execSQL("CREATE TABLE IF NOT EXISTS `receipts` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `date` TEXT, `time` TEXT, `pricePerLitre` REAL, `litres` REAL, `discount` REAL, `totalPrice` REAL, `imageUri` TEXT, `createdAtEpochMillis` INTEGER NOT NULL)")
        connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '6ef5cb70def93ad92a3ee4d137c00bd9')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        connection.execSQL("DROP TABLE IF EXISTS `receipts`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit {
        dropFtsSyncTriggers(connection)
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection):
          RoomOpenDelegate.ValidationResult {
        val _columnsReceipts: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsReceipts.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("date", TableInfo.Column("date", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("time", TableInfo.Column("time", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("pricePerLitre", TableInfo.Column("pricePerLitre", "REAL", false, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("litres", TableInfo.Column("litres", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("discount", TableInfo.Column("discount", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("totalPrice", TableInfo.Column("totalPrice", "REAL", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("imageUri", TableInfo.Column("imageUri", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsReceipts.put("createdAtEpochMillis", TableInfo.Column("createdAtEpochMillis",
            "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysReceipts: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesReceipts: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoReceipts: TableInfo = TableInfo("receipts", _columnsReceipts, _foreignKeysReceipts,
            _indicesReceipts)
        val _existingReceipts: TableInfo = read(connection, "receipts")
        if (!_infoReceipts.equals(_existingReceipts)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |receipts(de.ixdara.fuelish.data.Receipt).
              | Expected:
              |""".trimMargin() + _infoReceipts + """
              |
              | Found:
              |""".trimMargin() + _existingReceipts)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, MutableSet<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "receipts")
  }

  public override fun clearAllTables() {
    super.performClear(false, "receipts")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(ReceiptDao::class, ReceiptDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun receiptDao(): ReceiptDao = _receiptDao.value
}
