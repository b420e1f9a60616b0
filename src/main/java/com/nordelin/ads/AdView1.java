/*
 * Empty package-private class with no members.
 */
package com.nordelin.ads;

class AdView1 {
}
