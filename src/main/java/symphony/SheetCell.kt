package symphony

/** One cell of a [SpreadSheet], at [column] and [row]. */
interface SheetCell {
   val column: String
   val row: String
   /**
    * Writing it makes the sheet recalculate computed cells and publish a new state.
    */
   var value: Double
}
