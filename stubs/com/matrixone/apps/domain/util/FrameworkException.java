// Stand-in for the platform's domain utilities (not the vendor's code).
package com.matrixone.apps.domain.util;

import matrix.util.MatrixException;

public class FrameworkException extends MatrixException {
    public FrameworkException(String message) {
        super(message);
    }

    public FrameworkException(Exception cause) {
        super(cause);
    }
}
