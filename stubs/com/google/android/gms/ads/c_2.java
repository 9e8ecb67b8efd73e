package com.google.android.gms.ads;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the ads service's ad request, which is not rebuilt here: it holds the test devices
 * that its builder was given.
 */
public class c_2 {
    /** The emulator's test device id. */
    public static final String a_4 = "emulator";

    public final Set<String> testDevices;

    c_2(Set<String> testDevices) {
        this.testDevices = testDevices;
    }

    /** Builds a request. */
    public static class a {
        private final Set<String> testDevices = new HashSet<>();

        /** Adds a test device. */
        public a b(String device) {
            testDevices.add(device);
            return this;
        }

        /** Builds the request. */
        public c_2 a() {
            return new c_2(testDevices);
        }
    }
}
