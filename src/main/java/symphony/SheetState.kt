package symphony

/**
 * What a [SpreadSheet] holds at one instant: its [columns], the [template]
 * it was made from, the flattened [rows], the [cells] by row then column,
 * and the [selected] cell, if any.
 */
data class SheetState(
   val columns: List<String>,
   val template: List<RowTemplate>,
   val rows: List<String>,
   val cells: Map<String, Map<String, SheetCell>>,
   val selected: SheetCell?,
)
