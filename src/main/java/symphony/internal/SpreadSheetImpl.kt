package symphony.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import kollections.any
import symphony.ComputedRowTemplate
import symphony.RowTemplate
import symphony.SheetCell
import symphony.SheetState
import symphony.SpreadSheet

/**
 * Backing implementation for [SpreadSheet].
 *
 * The template supplied to the constructor captures the structure of the
 * table at the instant SpreadSheet is created, flattening any nested
 * groups into a list of single-level [RowTemplate]s that describe each
 * cell that exists.
 *
 * Each [CapturedSheetCellImpl]'s `value` setter implements the recalculation
 * rule: writing a captured cell walks every computed cell in the sheet and
 * updates it using the latest values of the cells it depends on, read
 * through [cell].
 */
@PublishedApi
internal class SpreadSheetImpl(
   template: List<RowTemplate> = emptyList(),
   columns: List<String> = emptyList(),
   private val onChange: ((Map<String, Map<String, SheetCell>>) -> Unit)? = null,
) : SpreadSheet {

   /** Every [RowTemplate] at every depth, in declaration order. */
   private val capturedRows: List<RowTemplate> = template.flatMap { flatten(it) }

   /**
    * Initial state baked from [template] and [columns]: rows come out in
    * declaration order and every cell is present, so callers never deal
    * with the absence of a cell from the moment the sheet is first
    * observed. All cells start with a `value` of zero.
    */
   private val initial: SheetState by lazy {
      // Duplicate labels stay duplicated in this list, but in the map below the later row's cells
      // replace the earlier ones.
      val rows = capturedRows.map { it.label }
      val map = buildMap {
         capturedRows.forEach { row ->
            put(
               row.label,
               buildMap {
                  columns.forEach { col ->
                     put(
                        col,
                        if (row is ComputedRowTemplate) ComputedSheetCellImpl(col, row.label, row.updater)
                        else CapturedSheetCellImpl(col, row.label)
                     )
                  }
               }
            )
         }
      }
      SheetState(columns, template, rows, map, null)
   }

   override val state: MutableLive<SheetState> = MutableLiveImpl(initial, DEFAULT_HISTORY_CAPACITY)

   /** Depth-first walk that pulls every descendant [RowTemplate] off its group. */
   private fun flatten(template: RowTemplate): List<RowTemplate> {
      val list = arrayListOf(template)
      // Pre-order walk that keeps the group row itself, so a group G with children A and B yields
      // [G, A, B].
      template.asGrouped?.children?.forEach { list.addAll(flatten(it)) }
      return list
   }

   override fun cell(column: String, row: String): SheetCell {
      // Both names are checked first, so an unknown cell raises IllegalArgumentException naming
      // it, for example "Cell B3 ...", and getValue never fails here.
      if (state.value.columns.any { it == column } && state.value.rows.any { it == row }) {
         return state.value.cells.getValue(row).getValue(column)
      } else {
         throw IllegalArgumentException("Cell ${column}${row} does not exist in the spreadsheet")
      }
   }

   override fun select(cell: SheetCell) {
      state.value = state.value.copy(selected = cell)
   }

   /**
    * Mutable view over a single captured cell. Always present in the cells
    * map. The `value` setter writes a copy of the cell back into [state]
    * and then recalculates every computed cell in the sheet, so dependent
    * values stay consistent without user involvement.
    */
   inner class CapturedSheetCellImpl(
      override val column: String, override val row: String, initial: Double = 0.0
   ) : SheetCell {
      override var value: Double = initial
         set(value) {
            val cells = state.value.cells.toMutableMap()
            val cols = cells.getValue(row).toMutableMap()
            cols[column] = this.copy(value = value)
            cells[row] = cols
            // Publishing before recalculation lets formulas, which read through cell(), see the
            // new captured value.
            state.value = state.value.copy(cells = cells)
            // Rows and columns keep declaration order, so a formula reading another computed cell
            // gets this pass's value only when that cell comes earlier.
            cells.values.forEach { rowCells ->
               rowCells.values.filterIsInstance<ComputedSheetCellImpl>().forEach { computed ->
                  // Any throw, including an unknown row passed to cell(), makes the result 0.0.
                  val value = try {
                     // Formulas choose only the row; the column is always this computed cell's
                     // own.
                     computed.updater { row -> this@SpreadSheetImpl.cell(computed.column, row).value }
                  } catch (e: Throwable) {
                     //if an exception occurs return zero
                     0.0
                  }
                  // A new cell replaces the old one, so earlier states keep their values.
                  cells[computed.row] = cells.getValue(computed.row) + (computed.column to ComputedSheetCellImpl(computed.column, computed.row, computed.updater, value))
               }
            }
            // A fresh state copy is published so observers see the recalculated values.
            state.value = state.value.copy(cells = cells)
            onChange?.invoke(cells)
            field = value
         }

      private fun copy(value: Double) = CapturedSheetCellImpl(column, row, value)
   }

   /**
    * Cell whose value is produced by its [updater]. [SpreadSheetImpl] runs
    * formulas in response to upstream changes into new cells; formulas
    * read their inputs through [cell].
    */
   inner class ComputedSheetCellImpl(
      override val column: String,
      override val row: String,
      internal val updater: (cell: (row: String) -> Double) -> Double,
      override var value: Double = 0.0
   ): SheetCell
}
