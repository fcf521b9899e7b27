/*
 * Enumerates the four change kinds: none, insert, update and delete.
 */
package com.gardebex.prtripsland_android.entity;

public enum Action {
    None,
    Insert,
    Update,
    Delete,
}
