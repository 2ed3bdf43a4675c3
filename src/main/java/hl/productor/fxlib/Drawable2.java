/*
 * Lets a GL object be created later and report whether it exists yet.
 */
package hl.productor.fxlib;

/**
 * A GL object that is made on the GL thread when ShaderRegistry.buildPending runs.
 */
public interface Drawable2 {
    void onCreateObject();

    boolean isObjectCreated();
}
