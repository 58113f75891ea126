/*
 * Empty class; its private constructor blocks instantiation from outside it.
 */
package com.milefen.gaming;

public final class R$anim {
    private R$anim() {
    }
}
