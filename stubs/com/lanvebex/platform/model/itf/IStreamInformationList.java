// Stand-in for the platform's stream services (not the vendor's code).
package com.lanvebex.platform.model.itf;

public interface IStreamInformationList {
    /** The master stream, or null when no stream is the master. */
    IStreamInformation getMasterStream();
}
