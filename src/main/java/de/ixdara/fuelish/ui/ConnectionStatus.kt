/*
 * Lists the four connection states that the status bar can display.
 */
package de.ixdara.fuelish.ui

enum class ConnectionStatus { CHECKING, CONNECTED, DISCONNECTED, NOT_CONFIGURED }
