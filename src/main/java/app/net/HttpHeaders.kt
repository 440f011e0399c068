package app.net

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Converter of the API services: request and reply bodies are JSON, read and written with Gson.
 */
object HttpHeaders {
    fun create(): Converter.Factory = GsonConverterFactory.create()
}
