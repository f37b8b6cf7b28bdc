// Stand-in for media3-effect (a GPU renderer, not served by any registry): the brightness effect,
// holding its setting; nothing draws it.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class Brightness implements Effect {

    public final float brightness;

    public Brightness(float brightness) {
        this.brightness = brightness;
    }
}
