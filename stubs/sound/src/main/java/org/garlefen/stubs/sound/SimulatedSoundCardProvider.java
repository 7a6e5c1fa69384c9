/*
 * Stand-in for a sound card: offers the one simulated mixer (SimulatedSoundCard) to
 * javax.sound.sampled.AudioSystem. It is registered in META-INF/services and is on the class path
 * only where the README's start or a test puts it.
 */
package org.garlefen.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SimulatedSoundCardProvider extends MixerProvider {

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SimulatedSoundCard.INFO };
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info.equals(SimulatedSoundCard.INFO))
            return SimulatedSoundCard.get();
        throw new IllegalArgumentException("Mixer not supported: " + info);
    }
}
