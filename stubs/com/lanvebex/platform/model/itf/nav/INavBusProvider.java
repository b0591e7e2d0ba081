// Stand-in for the platform's navigation services (not the vendor's code).
package com.lanvebex.platform.model.itf.nav;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface INavBusProvider {
    INavBusObject createNavBusObject(Context context, Oxid oxid);
}
