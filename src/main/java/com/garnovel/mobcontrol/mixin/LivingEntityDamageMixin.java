package com.garnovel.mobcontrol.mixin;

import com.garnovel.mobcontrol.server.MobTargetPolicy;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityDamageMixin {
    /**
     * Hands every hit to the policy, which keeps only a player's hit on a controlled mob.
     */
    @Inject(method = "damage(Lnet/minecraft/entity/damage/DamageSource;F)Z", at = @At("HEAD"))
    private void mobcontrol$recordRetaliation(class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
        MobTargetPolicy.recordDamageRetaliation((class_1309) (Object) this, source);
    }
}
