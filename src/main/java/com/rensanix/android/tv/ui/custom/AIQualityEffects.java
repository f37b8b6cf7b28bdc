package com.rensanix.android.tv.ui.custom;

import androidx.media3.common.Effect;
import androidx.media3.effect.Brightness;
import androidx.media3.effect.Contrast;

import java.util.ArrayList;
import java.util.List;

/**
 * The video effects that lift the picture under software decoding.
 */
public class AIQualityEffects {

    public static List<Effect> createEffects() {
        List<Effect> effects = new ArrayList<>();
        effects.add(new Contrast(0.1f));
        effects.add(new Brightness(0.02f));
        return effects;
    }
}
