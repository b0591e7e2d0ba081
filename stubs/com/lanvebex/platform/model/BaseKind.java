// Stand-in for the platform's object model (not the vendor's code).
package com.lanvebex.platform.model;

public enum BaseKind {
    businessobject
}
