/*
 * Adapts a per-item content type function into a lookup by index into the given list.
 */
package com.dalvotec.app.ui.calendar

class CalendarItemContentTypeAt<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? {
        return contentType.invoke(items[index])
    }
}
