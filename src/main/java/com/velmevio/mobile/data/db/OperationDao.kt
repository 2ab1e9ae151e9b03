/*
 * Room DAO for organize operations and their per-item rows, where items belong to an operation
 * through operation_id. Writers insert the operation, upsert its items, then update single items
 * as they change state. Readers list operations, fetch items by operation, state or full key, and
 * run aggregate queries for destinations, new media references, per-state counts and operations
 * that need attention.
 */
package com.velmevio.mobile.data.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import androidx.room.Upsert
import com.velmevio.mobile.domain.media.MediaKind
import com.velmevio.mobile.domain.organize.ItemState

@Dao
interface OperationDao {
  /**
   * Uses Room's default ABORT conflict strategy, so inserting an existing id throws.
   */
  @Insert suspend fun insertOperation(operation: OperationEntity)

  /**
   * Rows matching on the composite key (operation, volume, kind, media id) are replaced rather
   * than duplicated.
   */
  @Upsert suspend fun insertItems(items: List<OperationItemEntity>)

  /**
   * Returns the number of rows changed, which is 0 when no row has the item's key.
   */
  @Update suspend fun updateItem(item: OperationItemEntity): Int

  /**
   * Newest operations come first.
   */
  @Query("SELECT * FROM organize_operations ORDER BY created_at_ms DESC")
  suspend fun operations(): List<OperationEntity>

  @Query("SELECT * FROM organize_operation_items WHERE operation_id = :operationId")
  suspend fun items(operationId: String): List<OperationItemEntity>

  @Query("SELECT * FROM organize_operation_items WHERE state = :state")
  suspend fun itemsInState(state: ItemState): List<OperationItemEntity>

  @Query(
    "SELECT * FROM organize_operation_items WHERE operation_id = :operationId " +
      "AND volume = :volume AND kind = :kind AND media_id = :mediaId LIMIT 1",
  )
  /**
   * The four arguments make up the full primary key, so at most one row matches; returns null when
   * none does.
   */
  suspend fun findItem(
    operationId: String,
    volume: String,
    kind: MediaKind,
    mediaId: Long,
  ): OperationItemEntity?

  @Query("SELECT DISTINCT operation_id AS operationId, target_relative_path AS path FROM organize_operation_items")
  suspend fun destinationRows(): List<DestinationRow>

  @Query(
    "SELECT DISTINCT new_volume AS volume, new_kind AS kind, new_media_id AS mediaId " +
      "FROM organize_operation_items WHERE state = :state " +
      "AND new_volume IS NOT NULL AND new_kind IS NOT NULL AND new_media_id IS NOT NULL",
  )
  /**
   * Rows with any of the three new_* columns null are left out, and duplicates collapse to one.
   */
  suspend fun distinctNewRefs(state: ItemState): List<NewRefRow>

  // Operations with unfinished items, or with moves that failed verification.
  @Query("""
      SELECT operation_id FROM organize_operation_items
      WHERE state IN (:nonTerminalStates)
         OR (state = 'FAILED' AND reason_kind = :moveFailureKind AND reason_code = :notVerifiedCode)
      GROUP BY operation_id
      """)
  /**
   * The states arrive as strings and must match the stored state text; GROUP BY returns each
   * operation id once.
   */
  suspend fun operationsNeedingAttention(nonTerminalStates: List<String>, moveFailureKind: String, notVerifiedCode: String): List<String>

  @Query("SELECT * FROM organize_operation_items WHERE operation_id IN (:operationIds)")
  suspend fun itemsOfOperations(operationIds: List<String>): List<OperationItemEntity>

  /**
   * Yields one row per operation and state pair, so a state with no items gets no row.
   */
  @Query("SELECT operation_id AS operationId, state, COUNT(*) AS count FROM organize_operation_items GROUP BY operation_id, state")
  suspend fun stateCounts(): List<StateCountRow>
}
