/*
 * Callback interface that receives the target factor when a FlickeringEffect's decay finishes.
 */
package com.renribex.flikr.Helpers;

public interface DecayEndListener {
    void onDecayEnd(float targetDecayFactor);
}
