/*
 * Pairs one column with one direction; as a data class, equality compares both.
 */
package de.ixdara.fuelish.ui.overview

data class SortState(val column: SortColumn, val direction: SortDirection)
