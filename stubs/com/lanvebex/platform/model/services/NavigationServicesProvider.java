// Stand-in for the platform's navigation services (not the vendor's code).
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.nav.INavBusProvider;

public class NavigationServicesProvider {
    public static INavBusProvider getNavBusProvider() {
        return (context, oxid) -> oxid::id;
    }
}
