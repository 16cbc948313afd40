package symphony

/** A row of a [SpreadSheet]'s template, named by its [label]. */
sealed class RowTemplate(val label: String) {
   /** This row as a group, or null when it heads no other rows. */
   val asGrouped: GroupedRowTemplate? get() = this as? GroupedRowTemplate
}

/** A row whose cells the user writes. */
class CapturedRowTemplate(label: String) : RowTemplate(label)

/** A row whose cells [updater] works out, reading other rows of the same column through `cell`. */
class ComputedRowTemplate(
   label: String,
   val updater: (cell: (row: String) -> Double) -> Double,
) : RowTemplate(label)

/** A row that heads its [children]; its own cells are written like a [CapturedRowTemplate]'s. */
class GroupedRowTemplate(label: String, val children: List<RowTemplate>) : RowTemplate(label)
