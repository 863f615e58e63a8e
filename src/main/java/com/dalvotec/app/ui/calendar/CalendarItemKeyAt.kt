/*
 * Turns a per-item key function into a lookup by index into the given list.
 */
package com.dalvotec.app.ui.calendar

class CalendarItemKeyAt<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : Function1<Int, Any> {
    override operator fun invoke(index: Int): Any {
        return key.invoke(items[index])
    }
}
