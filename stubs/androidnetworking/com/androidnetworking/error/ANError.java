/* Stand-in for Fast Android Networking's error (see AndroidNetworking). */
package com.androidnetworking.error;

/**
 * Holds only a message; the library's error also has a code, body and detail.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }
}
