/*
 * Relays named events, with an optional argument, to registered observers through the single
 * EventDispatcher held by the object. Delivery is synchronous on the caller's thread and follows
 * registration order.
 */
package app.util

object EventCenter {

    private var instance: EventCenter = this

    private var dispatcher: EventDispatcher? = EventDispatcher()

    fun addObserver(observer: EventObserver) {
        dispatcher?.addObserver(observer)
    }

    fun removeObserver(observer: EventObserver) {
        dispatcher?.removeObserver(observer)
    }


    fun update(event: String, arg: Any? = null) {
        dispatcher?.dispatch(event, arg)
    }

    interface EventObserver {
        fun onEvent(event: String, arg: Any?)
    }

    class EventDispatcher {
        private val observers = mutableListOf<EventObserver>()

        fun addObserver(observer: EventObserver) {
            // Duplicates are kept, so an observer added twice is notified twice per event, and one
            // remove drops only one occurrence.
            observers.add(observer)
        }

        fun removeObserver(observer: EventObserver) {
            observers.remove(observer)
        }

        fun dispatch(event: String, arg: Any?) {
            // A copy, so that an observer may add or remove observers from its onEvent.
            for (observer in observers.toList()) {
                observer.onEvent(event, arg)
            }
        }
    }
}
