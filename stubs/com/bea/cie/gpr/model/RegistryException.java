// Stand-in for the host installer's type: a registry lookup failed.
package com.bea.cie.gpr.model;

public class RegistryException extends Exception {

    public RegistryException(String message) {
        super(message);
    }
}
