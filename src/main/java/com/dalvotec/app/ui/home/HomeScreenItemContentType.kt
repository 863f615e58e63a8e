package com.dalvotec.app.ui.home

// Content type for home screen list items: every item reports none.
object HomeScreenItemContentType:(Any?)->Void?{
    /**
     * Nothing? narrows Void?, so null is the only possible result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
