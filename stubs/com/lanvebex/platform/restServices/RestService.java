// Stand-in for the platform's REST base class (not the vendor's code). Sign-in is not rebuilt: every
// request gets a Context on the stand-in database.
package com.lanvebex.platform.restServices;

import jakarta.servlet.http.HttpServletRequest;
import matrix.db.Context;
import matrix.util.MatrixException;

public class RestService {
    protected Context getAuthenticatedContext(HttpServletRequest request, boolean checkSecurityContext) throws MatrixException {
        return new Context();
    }
}
