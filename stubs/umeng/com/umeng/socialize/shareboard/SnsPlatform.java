/*
 * Stand-in for the Umeng share SDK, which can't be had here: the share board's entry.
 */
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
