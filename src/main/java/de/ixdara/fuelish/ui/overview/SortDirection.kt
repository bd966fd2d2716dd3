/*
 * Two orders that SortState pairs with one column to form a sort.
 */
package de.ixdara.fuelish.ui.overview

enum class SortDirection { ASCENDING, DESCENDING }
