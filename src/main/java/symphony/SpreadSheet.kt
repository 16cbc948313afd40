package symphony

import cinematic.MutableLive
import symphony.internal.SpreadSheetImpl

/**
 * A table whose rows come from a template of [RowTemplate]s and whose
 * columns are a list of labels. Writing a cell recalculates every computed
 * cell and publishes a new [state].
 */
interface SpreadSheet {
   /** The latest [SheetState], replaced on every write and selection. */
   val state: MutableLive<SheetState>

   /** The cell at [column] and [row]; throws [IllegalArgumentException] when either is unknown. */
   fun cell(column: String, row: String): SheetCell

   /** Makes [cell] the state's `selected` cell. */
   fun select(cell: SheetCell)
}

/**
 * Creates a [SpreadSheet] from [template] and [columns]; [onChange] receives
 * the cells, by row then column, after every write.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun SpreadSheet(
   template: List<RowTemplate>,
   columns: List<String>,
   noinline onChange: ((Map<String, Map<String, SheetCell>>) -> Unit)? = null,
): SpreadSheet = SpreadSheetImpl(template, columns, onChange)
