/*
 * A content-type function that ignores its item and always returns null.
 */
package com.dalvotec.app.ui.calendar

object CalendarNullContentType : Function1<Any?, Any?> {
    override operator fun invoke(item: Any?) = null
}
