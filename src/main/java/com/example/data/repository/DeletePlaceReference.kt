/*
 * Given a SupabaseApiService, yields its suspending deletePlace function, which takes a String.
 */
package com.example.data.repository

import com.example.data.remote.SupabaseApiService

internal val DeletePlaceReference: (SupabaseApiService) -> suspend (String) -> Unit = { service -> service::deletePlace }
