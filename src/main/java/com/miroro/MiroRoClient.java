/*
 * Client-side initialization entry point; its init method performs no work.
 */
package com.miroro;

public class MiroRoClient {
    public static void init() {
    }
}
