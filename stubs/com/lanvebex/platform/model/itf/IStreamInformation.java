// Stand-in for the platform's stream services (not the vendor's code).
package com.lanvebex.platform.model.itf;

public interface IStreamInformation {
    String getPersistencyName();
}
