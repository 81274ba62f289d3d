package com.zenrivex.ruconest;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's resource lookup returns 0 for a name with a leading '@' ("@drawable/x"), where Android's
 * AssetManager skips the '@' (BadgesFragment and AchievementFragment look badges up that way). This shadow
 * strips the '@' and calls through; everything else is Robolectric's own ShadowResources.
 */
@Implements(Resources.class)
public class ShadowResourcesIdentifier extends ShadowResources {
    @RealObject
    private Resources _real;

    @Implementation
    protected int getIdentifier(String name, String defType, String defPackage) {
        if (name != null && name.startsWith("@")) {
            name = name.substring(1);
        }
        return reflector(ResourcesReflector.class, _real).getIdentifier(name, defType, defPackage);
    }

    @ForType(Resources.class)
    interface ResourcesReflector {
        @Direct
        int getIdentifier(String name, String defType, String defPackage);
    }
}
