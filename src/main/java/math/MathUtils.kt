package math

object MathUtils {

    fun coerceAtLeast(value: Int, minimumValue: Int): Int = value.coerceAtLeast(minimumValue)

    fun coerceIn(value: Int, minimumValue: Int, maximumValue: Int): Int = value.coerceIn(minimumValue, maximumValue)
}
