/*
 * Supplies ValidationServices as the only service class for the /resources/validation application
 * path.
 */
package com.lanvebex.CAT3DReviewV6Validation;

import com.lanvebex.platform.restServices.ModelerBase;

import jakarta.ws.rs.ApplicationPath;

@ApplicationPath("/resources/validation")
public class ValidationServiceModeler extends ModelerBase{

    @Override
    public Class<?>[] getServices() {
        return new Class[]{ValidationServices.class};
    }
    
}
