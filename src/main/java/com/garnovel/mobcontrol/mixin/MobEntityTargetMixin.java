/*
 * Hooks two methods of the class_1308 mob class so that MobTargetPolicy decides whether a player
 * may be its target. The setTarget hook cancels the call before it runs, so a blocked player never
 * becomes the target, while the tickNewAi hook clears, through method_5980 with null, a player
 * target already held, e.g. one kept after a retaliation window ran out.
 */
package com.garnovel.mobcontrol.mixin;

import com.garnovel.mobcontrol.server.MobTargetPolicy;

import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1308.class)
public abstract class MobEntityTargetMixin {
    @Shadow
    public abstract class_1309 method_5968();

    @Shadow
    public abstract void method_5980(class_1309 target);

    @Inject(method = "setTarget(Lnet/minecraft/entity/LivingEntity;)V", at = @At("HEAD"), cancellable = true)
    private void mobcontrol$beforeSetTarget(class_1309 target, CallbackInfo ci) {
        // Non-player targets, including null, pass straight through.
        if (target instanceof class_1657 player
                && MobTargetPolicy.shouldBlockPlayerTarget((class_1308) (Object) this, player)) {
            ci.cancel();
        }
    }

    @Inject(method = "tickNewAi", at = @At("HEAD"))
    private void mobcontrol$clearInvalidPlayerTarget(CallbackInfo ci) {
        if (MobTargetPolicy.shouldClearCurrentTarget((class_1308) (Object) this)) {
            this.method_5980(null);
        }
    }
}
