// Stand-in for media3-effect (a GPU renderer, not served by any registry): the contrast effect,
// holding its setting; nothing draws it.
package androidx.media3.effect;

import androidx.media3.common.Effect;

public final class Contrast implements Effect {

    public final float contrast;

    public Contrast(float contrast) {
        this.contrast = contrast;
    }
}
