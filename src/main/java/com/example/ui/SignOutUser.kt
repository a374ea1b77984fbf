/*
 * Signs out through the AuthManager object and does no other work.
 */
package com.example.ui

import com.example.data.remote.AuthManager

fun signOutUser() {
    AuthManager.signOut()
}
