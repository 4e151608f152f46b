package com.solrelia.smartmedic;

/**
 * Listener of the remote-control detection; ManagerController only keeps a field of it.
 */
interface RemoteListener {
}
