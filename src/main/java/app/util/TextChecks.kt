/*
 * Null-tolerant string checks; isEqual compares string templates, so null matches the text "null".
 */
package app.util

object TextChecks {

    fun isEqual(value1: String?, value2: String?): Boolean {
        return "$value1" == "$value2"
    }

    fun isEmpty(value: String?): Boolean {
        return value == null || value.isEmpty()
    }

    fun isNotEmpty(value: String?): Boolean {
        return !isEmpty(value)
    }

}
