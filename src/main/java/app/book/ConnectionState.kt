/*
 * Singleton answer to whether the server can be reached; it stores nothing of its own.
 */
package app.book

/**
 * Whether the app can reach its server: HostChecker stores the first host that answered its probe
 * in ServerConfig and clears it when none did, and every request is built on that host. While it
 * is false the callers stay offline (a local guest, the host-fail text) and send nothing.
 */
class ConnectionState private constructor() {
    /**
     * Read fresh on each call, so it follows ServerConfig's host as soon as that changes.
     */
    fun isConnected(): Boolean {
        return ServerConfig.getInstance().isHostValid()
    }

    companion object {
        private val instance = ConnectionState()

        fun getInstance(): ConnectionState {
            return instance
        }
    }
}
