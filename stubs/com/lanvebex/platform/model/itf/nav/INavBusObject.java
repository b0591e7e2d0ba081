// Stand-in for the platform's navigation services (not the vendor's code).
package com.lanvebex.platform.model.itf.nav;

public interface INavBusObject {
    /** The physical id of the business object. */
    String getId();
}
