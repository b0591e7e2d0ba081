// Stand-in for the platform's object model (not the vendor's code): an object's id, type and kind.
package com.lanvebex.platform.model;

public record Oxid(String id, String type, BaseKind kind) {}
