package listener

/** An ImageItemListener for items of any type; the implementer checks the type it gets. */
interface OnItemClickListener : ImageItemListener<Any?>
