/*
 * Checks a SpreadSheet built from one nested template over columns x and y. Tests read it through
 * cell and state.value, and record every onChange payload in changes. They cover pre-order
 * flattening of grouped rows, lookup errors, recalculation after writes, formulas that throw, and
 * selection.
 */
package symphony

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

class SpreadSheetTest {
   private val changes = mutableListOf<Map<String, Map<String, SheetCell>>>()
   private val sheet = SpreadSheet(
      listOf(
         GroupedRowTemplate("G", listOf(CapturedRowTemplate("A"), GroupedRowTemplate("H", listOf(CapturedRowTemplate("B"))))),
         ComputedRowTemplate("T") { cell -> cell("A") + cell("B") },
         ComputedRowTemplate("E") { cell -> cell("missing") + 1 },
      ),
      listOf("x", "y"),
   ) { changes += it }

   @Test
   fun firstStateListsRowsPreOrderWithEveryCellAtZero() {
      val state = sheet.state.value
      // Grouped rows come before their children, depth first: G, then A, then H and its child B,
      // then the top-level computed rows.
      assertEquals(listOf("G", "A", "H", "B", "T", "E"), state.rows)
      assertEquals(listOf("x", "y"), state.columns)
      assertEquals(state.rows, state.cells.keys.toList())
      state.cells.values.forEach { row -> assertEquals(mapOf("x" to 0.0, "y" to 0.0), row.mapValues { it.value.value }) }
   }

   @Test
   fun readsCellAndRejectsUnknownColumnOrRow() {
      val cell = sheet.cell("y", "B")
      assertEquals("y" to "B", cell.column to cell.row)
      assertEquals("Cell zB does not exist in the spreadsheet", assertFailsWith<IllegalArgumentException> { sheet.cell("z", "B") }.message)
      assertFailsWith<IllegalArgumentException> { sheet.cell("x", "C") }
   }

   @Test
   fun writeRecalculatesComputedCellsFromTheirOwnColumnAndPublishes() {
      val first = sheet.state.value.cells
      sheet.cell("x", "A").value = 2.0
      sheet.cell("x", "B").value = 3.0
      sheet.cell("y", "A").value = 7.0
      assertEquals(listOf(5.0, 7.0), listOf(sheet.cell("x", "T").value, sheet.cell("y", "T").value))
      assertEquals(2.0, sheet.state.value.cells.getValue("A").getValue("x").value)
      // Each of the three writes calls onChange once, and the first state is never sent, so
      // changes[0] follows A=2 and T in x goes 0, 2, 5.
      assertEquals(3, changes.size)
      assertEquals(listOf(0.0, 2.0, 5.0), listOf(first, changes[0], changes[1]).map { it.getValue("T").getValue("x").value })
   }

   @Test
   fun throwingFormulaGivesZero() {
      // The written 9 lasts only until the next write recalculates E, whose formula reads an
      // unknown row, throws, and so yields 0.
      sheet.cell("x", "E").value = 9.0
      sheet.cell("x", "A").value = 1.0
      assertEquals(0.0, sheet.cell("x", "E").value)
   }

   @Test
   fun selectSetsSelectedCell() {
      val cell = sheet.cell("y", "A")
      sheet.select(cell)
      assertEquals(cell, sheet.state.value.selected)
   }
}
