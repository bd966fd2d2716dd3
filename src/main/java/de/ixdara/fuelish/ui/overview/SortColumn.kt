/*
 * Three constants naming the columns a SortState can order by.
 */
package de.ixdara.fuelish.ui.overview

enum class SortColumn { DATE, LITRES, TOTAL_PRICE }
