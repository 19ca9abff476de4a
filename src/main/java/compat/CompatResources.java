package compat;

public final class CompatResources {
    public static final Object lock = new Object();
}
