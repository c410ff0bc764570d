/*
 * Drives a flashlight ability built from three lights: a cone light and a point light that fade in
 * and out together when toggled, and a quad attack light that is shown while an attack charges and
 * then fired as a damaging, knockback-dealing burst. Input arrives through handleInput, which
 * stores the look angle and pivot and starts toggles, charges and releases. update(dt) then
 * advances the attack timers and charge animation, then the toggle fades, and then moves each
 * active light to the stored look pose. Toggling, charging and attacking all write the cone
 * light's intensity, so the order of these writes matters. An owner implementing IPrimaryLightUser
 * is told when a charge begins, when it is cancelled and when an attack fires.
 */
package com.renribex.flikr.nodes.GameObject.Entity.Component.Abilities;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.JsonValue;
import com.renribex.flikr.AudioController.ACI;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.ConeLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.LMI;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.PointLight;
import com.renribex.flikr.LightRenderingSystemBox2D.LightRenderingSystem.LightingSystem.QuadLight;
import com.renribex.flikr.nodes.CollisionHandling.CollisionFilters;
import com.renribex.flikr.nodes.GameObject.Entity.Component.BaseComponent;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;
import com.renribex.flikr.nodes.LightGameSystem.LGMI;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

public class PrimaryLight extends BaseComponent implements Disposable {


    // interface for notifying obj if player users primary light
    private final IPrimaryLightUser user;

    // ----------------------------------------------------------------------------
    //      Light objects
    // ----------------------------------------------------------------------------
    private float lookAngle;
    /**
     * The look pose comes from the latest handleInput call: lookAngle is in radians, since it is
     * passed to Math.cos/sin, and lookX/lookY are the pivot that the cone and attack offsets
     * rotate around.
     */
    private float lookX;
    private float lookY;

    private final ConeLight    coneLight;
    private final PointLight   pointLight;
    private final QuadLight attackLight;

    private final LightObject coneLightObject;
    private final LightObject pointLightObject;
    private final LightObject attackLightObject;

    // ----------------------------------------------------------------------------
    //      Light toggling
    // ----------------------------------------------------------------------------
    private final float toggleOffTime = 0.15f;
    /**
     * The fade-out lasts toggleOffTime seconds. toggleOffTimeLeft counts down and goes below zero
     * on the frame that finishes it.
     */
    private boolean toggleOff;
    private float toggleOffTimeLeft;

    /**
     * The fade-in is shorter than the fade-out, 0.05 s against 0.15 s. beginToggle clears one flag
     * whenever it sets the other.
     */
    private final float toggleOnTime = 0.05f;
    private boolean toggleOn;
    private float toggleOnTimeLeft;

    // ----------------------------------------------------------------------------
    //      Aim and Attacking light updating
    // ----------------------------------------------------------------------------


    // animating the attackLight
    private final float defaultAttackLightIntensity;
    /**
     * While charging, the attack light's intensity runs from 0.5 at the start up to 0.5 + 4.5 =
     * 5.0 at full charge.
     */
    private final float aimingAttackLightIntensity = 4.5f;
    private final Color aimingAttackLightColor = new Color(1f, 0.5f, 0.5f, 1f);
    private final Color defaultAttackLightColor;

    /**
     * The default shape is read from the light at construction and restored when the attack fires.
     * The aiming shape is read from config and applied while charging.
     */
    private final float[] defaultAttackLightBounds;
    private final float[] aimingAttackLightBounds;

    /**
     * These are the full-on intensities that toggle fades scale between zero and themselves.
     */
    private final float defaultConeLightIntensity;
    private final float activatedPointLightRadius;
    private final float defaultPointLightRadius;
    private final float activatedPointLightIntensity;

    // charging mechanics
    private boolean isChargingAttack;
    /**
     * Seconds the charge has been held. On release it is divided by maxChargeTime to get
     * chargeFactor.
     */
    private float chargingTime;
    private final float maxChargeTime;

    // at what chargeFactor (between 0-1) the user can release the charged attack.
    private final float minChargeFactor;
    /**
     * Written on every release attempt, including rejected ones. It scales damage, knockback, self
     * knockback and attack-light intensity.
     */
    private float chargeFactor;

    // attacking light
    private final float lightAttackCooldown;
    private final float lightAttackDuration;
    private final float lightAttackDamageAndActivateEventDuration;
    /**
     * Counts down from release. Once it drops below zero, updateLightAttack stops the attack light
     * dealing damage or triggering events, while its visual keeps shrinking.
     */
    private float lightAttackDamageAndActivateEventDurationLeft;

    /**
     * Reset to lightAttackCooldown on release and decremented every update with no floor, so a new
     * charge can start only once it is zero or below. Its distance from lightAttackCooldown is the
     * time since release.
     */
    private float lightAttackCooldownLeft;
    private boolean inLightAttack;

    // did launch attack this frame
    private boolean didAttack;

    // the actual attack self knockback
    private final float selfKnockbackForce;
    /**
     * Captured from the cone rotation at release, so self knockback keeps pushing the same way
     * even if the player turns during it.
     */
    private float cosAttackRotation;
    private float sinAttackRotation;
    private final float selfKnockbackDuration;

    private final float initialSelfKnockbackImpulse;



    // ----------------------------------------------------------------------------
    //      Entity Interface
    // ----------------------------------------------------------------------------
    private final float lightOffsetX;
    /**
     * The cone and attack offsets are in the look frame and are rotated by lookAngle. The point
     * offset is added unrotated to the owner's world position.
     */
    private final float lightOffsetY;
    private final float pointOffsetX;
    private final float pointOffsetY;
    private final float attackLightOffsetX;
    private final float attackLightOffsetY;

    private final float knockback;
    /**
     * Base damage. The attack light deals damage * chargeFactor, e.g. 1.0 at half charge.
     */
    private final float damage = 2.0f;

    /**
     * Creates the three light objects at the owner's position and records their configured
     * intensities, tint and bounds as defaults. Only after that does it override the attack light
     * to be dark and inactive.
     */
    public PrimaryLight(EntityObject owner, LGMI lightGameManager, JsonValue primaryLightConstants) {
        super(owner);

        // if owner implements interface, save a reference to it
        if (owner instanceof IPrimaryLightUser)
            user = (IPrimaryLightUser) owner;
        else
            user = null;

        Vector2 pos = new Vector2(owner.getWorldPosX(), owner.getWorldPosY());


        // create light objects
        coneLightObject     = lightGameManager.createLightObject(LMI.LightType.Cone,     primaryLightConstants.get("coneLight"),   pos.x, pos.y);
        pointLightObject    = lightGameManager.createLightObject(LMI.LightType.Point,    primaryLightConstants.get("pointLight"),  pos.x, pos.y);
        attackLightObject   = lightGameManager.createLightObject(LMI.LightType.Quad,     primaryLightConstants.get("attackLight"), pos.x, pos.y);

        // save comps
        coneLight       = (ConeLight)   coneLightObject.getLight();
        // Each cast assumes createLightObject built the light type it was asked for. A mismatch
        // throws ClassCastException here.
        pointLight      = (PointLight)  pointLightObject.getLight();
        attackLight     = (QuadLight)   attackLightObject.getLight();

        coneLightObject.setIsLumiLight(true);
        pointLightObject.setIsLumiLight(true);
        // The point light ignores mirrors, and the attack light keeps colliding while overlapped.
        pointLightObject.interactsWithMirrors = false;
        attackLightObject.setIsLumiLight(true);
        attackLightObject.collisionWhileOverlapped = true;


        // get interface params
        lightOffsetX = primaryLightConstants.getFloat("lightOffsetX");
        lightOffsetY = primaryLightConstants.getFloat("lightOffsetY");
        pointOffsetX = primaryLightConstants.getFloat("pointOffsetX");
        pointOffsetY = primaryLightConstants.getFloat("pointOffsetY");
        attackLightOffsetX = primaryLightConstants.getFloat("attackOffsetX");
        attackLightOffsetY = primaryLightConstants.getFloat("attackOffsetY");

        // params for attack light
        defaultAttackLightIntensity = attackLight.getIntensity();
        // The tint is copied into a new Color, so the saved default keeps its values independently
        // of the object getTint returns.
        defaultAttackLightColor = new Color().set(attackLight.getTint());

        // save default lighting params
        defaultConeLightIntensity = coneLight.getIntensity();
        activatedPointLightIntensity = pointLight.getIntensity();

        // bounds for attackLight
        defaultAttackLightBounds = attackLight.getLocalBounds();
        aimingAttackLightBounds = primaryLightConstants.get("aimingAttackLightBounds").asFloatArray();

        // attackLight ALWAYS castShadow and is inactive at start of Game
        attackLight.setIntensity(0);
        // The defaults were read above, before this zeroing, so defaultAttackLightIntensity keeps
        // the configured value.
        attackLight.setIsActive(false);
        attackLight.setEmissive(true);
        attackLight.setCastShadow(true);
        attackLight.setTransparentMask(CollisionFilters.ATTACK_LIGHT_TRANSPARENT_FILTER);

        lightAttackCooldown     = primaryLightConstants.getFloat("lightAttackCooldown");
        lightAttackDuration     = primaryLightConstants.getFloat("lightAttackDuration");
        // the actual attack knockback
        knockback               = primaryLightConstants.getFloat("knockback");

        // chargeParams
        maxChargeTime = primaryLightConstants.getFloat("maxChargeTime");
        minChargeFactor = primaryLightConstants.getFloat("minChargeFactor");


        lightAttackDamageAndActivateEventDuration = primaryLightConstants.getFloat("lightAttackDamageAndActivateEventDuration");

        // get selfKnockback params
        selfKnockbackForce = primaryLightConstants.getFloat("selfKnockbackForce");
        selfKnockbackDuration = primaryLightConstants.getFloat("selfKnockbackDuration");
        initialSelfKnockbackImpulse = primaryLightConstants.getFloat("initialSelfKnockbackImpulse");

        activatedPointLightRadius = primaryLightConstants.getFloat("activatedPointLightRadius");
        defaultPointLightRadius = pointLight.getRadius();

        // The configured radius is saved first. It is then replaced by the activated radius, which
        // beginToggle reapplies on every turn-on.
        pointLight.setRadius(activatedPointLightRadius);

    }


    /**
     * Call order matters: the charge and attack animation set cone intensity first, then the
     * toggle fades overwrite it, and only the lights still active after both are repositioned.
     */
    public void update(float dt) {

        updateLightAttack(dt);
        updateLights(dt);
        syncLightPositions(coneLight.getActive(), attackLight.getActive(), pointLight.getActive());

    }

    /** animates toggling the lights on and off
     * positions are synced in main update(dt)
     * @param dt
     */
    private void updateLights(float dt) {

        if (toggleOn) {

            // Example: with dt = 0.02, the first fade-in frame leaves 0.03 s, so elapsed is 0.02
            // and the factor is 0.4, putting the cone at 40% of its default.
            toggleOnTimeLeft -= dt;
            if (toggleOnTimeLeft < 0)
                finishToggle(true);
            else {

                float timeElapsed = toggleOnTime - toggleOnTimeLeft;
                float timeFactor = timeElapsed / toggleOnTime;

                coneLight.setIntensity(timeFactor * defaultConeLightIntensity);
                pointLight.setIntensity(timeFactor * activatedPointLightIntensity);

            }

            // only allow 1 toggle type in one frame
            return;
        }
        
        if (toggleOff) {

            toggleOffTimeLeft -= dt;
            if (toggleOffTimeLeft < 0)
                finishToggle(false);
            else {

                float timeElapsed = toggleOffTime - toggleOffTimeLeft;
                // The factor falls from 1 to 0. For example, 0.05 s into the 0.15 s fade-out it is
                // 1 - 1/3 ≈ 0.67.
                float timeFactor = 1f - timeElapsed / toggleOffTime;

                coneLight.setIntensity(timeFactor * defaultConeLightIntensity);
                pointLight.setIntensity(timeFactor * activatedPointLightIntensity);
                
                // tryChargeAttack only checks that the cone is active, and the cone stays active
                // until finishToggle(false). Any charge started during the fade-out is therefore
                // cancelled here.
                cancelChargeAttack();
            }
        }
        
    }

    /**
     *  toggles flashlight
     */
    private void beginToggle() {

        // Cancelling first lets endLightAttack reset the cone intensity before the toggle sets its
        // own values.
        cancelChargeAttack();

        AudioController.getInstance().play("lightToggle", ACI.AudioType.Async);
        // A toggle pressed mid-fade reverses it and restarts the timer at full length. Turning on
        // always restarts from intensity zero, so a half-finished fade-out jumps to dark.
        boolean turnOn;
        // if toggling
        if (toggleOn)
            turnOn = false;
        else if (toggleOff)
            turnOn = true;
        // if not already toggling
        else
            turnOn = !coneLight.getActive();

        if (turnOn) {

            toggleOn = true;
            toggleOnTimeLeft = toggleOnTime;

            toggleOff = false;

            // The lights must be activated here because finishToggle(false) deactivated them, and
            // syncLightPositions only moves active lights.
            coneLight.setIsActive(true);
            pointLight.setIsActive(true);
            coneLight.setIntensity(0f);
            pointLight.setIntensity(0f);
            pointLight.setRadius(activatedPointLightRadius);


        } else {

            // Turning off leaves the lights active and lit. updateLights fades them and
            // finishToggle then deactivates them.
            toggleOff = true;
            toggleOffTimeLeft = toggleOffTime;

            toggleOn = false;

        }
    }

    private void finishToggle(boolean on) {

        // When finishing a fade-out, this must run before the zeroing below, because cancelling a
        // charge calls endLightAttack, which resets the cone to full intensity.
        cancelChargeAttack();

        if (on) {

            toggleOn = false;

            coneLight.setIntensity(defaultConeLightIntensity);
            pointLight.setIntensity(activatedPointLightIntensity);

        } else {

            toggleOff = false;

            coneLight.setIntensity(0f);
            pointLight.setIntensity(0f);
            coneLight.setIsActive(false);
            pointLight.setIsActive(false);

        }
    }

    /**
     * moves attackLight, sets lighting posiiton, sets pointLight pos
     * and syncs lighting rotation
     * @param syncConeLight
     * @param syncAttackLight
     * @param syncPointLight
     */
    private void syncLightPositions(boolean syncConeLight, boolean syncAttackLight,
                                    boolean syncPointLight) {

        if (syncConeLight || syncAttackLight) {
            // get rotation
            float cosLookAngle = (float) Math.cos(lookAngle);
            // Cosine and sine are computed once, and only when the cone or attack light needs
            // them.
            float sinLookAngle = (float) Math.sin(lookAngle);

            // if updat e lightObj
            if (syncConeLight) {

                // This is a 2D rotation of the offset by lookAngle around (lookX, lookY). For
                // example, offset (1, 0) at angle π/2 lands at (lookX, lookY + 1).
                float lightX = lookX + lightOffsetX * cosLookAngle - lightOffsetY * sinLookAngle;
                float lightY = lookY + lightOffsetX * sinLookAngle + lightOffsetY * cosLookAngle;


                coneLight.setPosition(lightX, lightY);
                coneLight.setRotation(lookAngle);
            }


            if (syncAttackLight) {

                float attackX = lookX + attackLightOffsetX * cosLookAngle - attackLightOffsetY * sinLookAngle;
                float attackY = lookY + attackLightOffsetX * sinLookAngle + attackLightOffsetY * cosLookAngle;

                attackLight.setPosition(attackX, attackY);
                attackLight.setRotation(lookAngle);
            }
        }

        if (syncPointLight) {

            // The point light follows the owner's world position rather than the look pivot, and
            // is not rotated.
            pointLight.setPosition(owner.getWorldPosX() + pointOffsetX, owner.getWorldPosY() + pointOffsetY);
        }

    }


    /**
     * handles toggling, charging and releasing the light attack
     * @param toggle
     * @param endChargeAttack
     */
    public void handleInput(boolean toggle, boolean tryChargeAttack, boolean endChargeAttack, float lookAngle,
                            float lookX, float lookY) {
        
        // didAttack stays true from a successful release until the next handleInput.
        // updateLightAttack skips the attack animation while it is set.
        didAttack = false;

        this.lookAngle = lookAngle;
        this.lookX = lookX;
        this.lookY = lookY;

        // toggle is allowed in every state
        if (toggle)
            beginToggle();

        // if light isnt charging
        if (!isChargingAttack) {

            // start charging on input
            if (tryChargeAttack)
                tryChargeAttack();
        } else {

            // A release only counts while charging. activateLightAttack can still reject it when
            // chargeFactor is below minChargeFactor, which leaves the charge running.
            if (endChargeAttack) {

                activateLightAttack();

            }
        }

    }

    // ----------------------------------------------------------------------------
    //      Update while attacking mechanics
    // ----------------------------------------------------------------------------
    /**
     * cancels or updates ongoing light attack
     * @param dt
     */
    private void updateLightAttack(float dt) {

        // decrement cooldown and duration by dt
        /** cooldownLeft starts at maxCooldown and counts down when maxCooldown is reached a new lightAttack can
         * be started
         */
        lightAttackCooldownLeft                 -= dt;
        // Both timers run down every frame with no floor, so they are negative between attacks.
        lightAttackDamageAndActivateEventDurationLeft -= dt;

        // if the player is currently charging
        if (isChargingAttack) {

            chargingTime += dt;


            // The fraction is 1 at charge start, 0 at maxChargeTime and negative beyond that.
            float chargeTimeFraction = (maxChargeTime - chargingTime) / maxChargeTime;

            // flashlight-halos
            float diff = Math.abs((chargeTimeFraction + 1000000) % 0.5f);
            // Past full charge, the fraction is replaced by a value the modulo keeps within [0,
            // 0.5). The added constant keeps the dividend positive, so Java's remainder is not
            // negative.
            if (chargeTimeFraction < 0)
                chargeTimeFraction = diff;


            // For example, fraction 1 gives 0.5, fraction 0.5 gives 2.75, and fraction 0 (full
            // charge) gives 5.0.
            attackLight.setIntensity(aimingAttackLightIntensity * (1 - chargeTimeFraction) + 0.5f);
            // The cone stays at full default intensity for the first half of the charge. It then
            // dims linearly to half at full charge.
            float coneLightFactor = chargeTimeFraction + 0.5f;
            if (coneLightFactor > 1)
                coneLightFactor = 1;
            coneLight.setIntensity(defaultConeLightIntensity * (coneLightFactor));

        }


        // if the player is currently attacking
        if (inLightAttack && !didAttack) {


            // elapsed Time since lastAttack
            float timeElapsed = lightAttackCooldown - lightAttackCooldownLeft;

            // if cooldown still remaining but lightAttack has finished
            if (timeElapsed > lightAttackDuration) {

                // Elapsed time is measured from the cooldown reset in activateLightAttack. For
                // example, cooldown 1.0 with 0.7 left means 0.3 s into the attack, and the attack
                // ends once that passes lightAttackDuration.
                endLightAttack();

            } else {

                // -------------------------------------------------------------
                //      Light Attack left Duration
                // -------------------------------------------------------------
                // deniing activate or damage when light attack easing has reached target
                if (lightAttackDamageAndActivateEventDurationLeft < 0 && attackLightObject.canTriggerLightEvents) {

                    // The canTriggerLightEvents check makes this run once per attack.
                    attackLightObject.canTriggerLightEvents = false;
                    attackLightObject.canDealDamage = false;

                }
                // -------------------------------------------------------------
                //      Shrink Light Attack
                // -------------------------------------------------------------
                // time fraction of current lightAttack between 0-1
                float abilityTimeFraction = timeElapsed / lightAttackDuration;

                // animate the attacking light
                float lightIntensity = 1f - abilityTimeFraction;
                // Across lightAttackDuration, the cone fades back in from zero to its default
                // while the attack light shrinks from default * chargeFactor to zero.
                coneLight.setIntensity(defaultConeLightIntensity * (abilityTimeFraction));
                attackLight.setIntensity(defaultAttackLightIntensity * lightIntensity * chargeFactor);


                // ------------------------------------------------------------------------
                //      Charge selfKnockback
                // ------------------------------------------------------------------------
                if (timeElapsed < selfKnockbackDuration) {

                    // The force points opposite the saved attack direction and is scaled by
                    // chargeFactor. It is applied every update within selfKnockbackDuration of
                    // release and wakes the body.
                    ownerBody.applyForceToCenter(-cosAttackRotation * selfKnockbackForce * chargeFactor,
                            -sinAttackRotation * selfKnockbackForce * chargeFactor, true);
                }
            }

        }
    }

    // ----------------------------------------------------------------------------
    //      Attack Mechanics
    // ----------------------------------------------------------------------------

    private void tryChargeAttack() {

        // can attack light if cooldown is 0 and if isLightOn
        if (lightAttackCooldownLeft > 0 || !coneLight.getActive())
            return;

        // Charging is reached only when the cooldown has run out and the cone is active.
        isChargingAttack = true;
        chargingTime = 0.0f;

        // animate the light before attack
        attackLight.changeBoundaries(aimingAttackLightBounds);
        // The aiming shape and reddish tint mark the charge phase. activateLightAttack swaps back
        // to the saved defaults.
        attackLight.setTint(aimingAttackLightColor);
        attackLight.setIsActive(true);
        // The light starts dark; updateLightAttack raises its intensity on later updates.
        attackLight.setIntensity(0);

        if (user == null)
            return;
        user.onChargeAttackBegin();
    }

    public void cancelChargeAttack() {

        if (isChargingAttack) {

            isChargingAttack = false;
            attackLight.setIsActive(false);
            // endLightAttack also restores cone intensity to its default, undoing the dimming
            // applied during the charge.
            endLightAttack();

            if (user == null)
                return;
            user.onChargeAttackCancel();
        }
    }


    /**
     * start lightAttack
     */
    private void activateLightAttack() {

        // Example: with maxChargeTime 2, holding for 0.8 s gives 0.4, and if minChargeFactor is
        // 0.5 the release is ignored while charging continues. Holding for 3 s gives 1.5, which is
        // clamped to 1.
        chargeFactor = chargingTime / maxChargeTime;
        if (chargeFactor  < minChargeFactor)
            return;
        if (chargeFactor > 1)
            chargeFactor = 1;

        // Timer to count down attack duration and interval
        inLightAttack       = true;
        didAttack           = true;
        isChargingAttack    = false;

        // new attack can be launched if amx cooldown is been reached
        lightAttackCooldownLeft = lightAttackCooldown;
        // Restarting the cooldown is what times the attack, because updateLightAttack derives
        // elapsed time from it.
        lightAttackDamageAndActivateEventDurationLeft = lightAttackDamageAndActivateEventDuration;

        // restore the attack light's default shape and color
        attackLight.changeBoundaries(defaultAttackLightBounds);
        attackLight.setTint(defaultAttackLightColor);

        attackLight.setIsActive(true);

        // activate Collision
        attackLightObject.canTriggerLightEvents = true;
        attackLightObject.canDealDamage         = true;

        // Damage and knockback scale linearly with charge. For example, chargeFactor 0.5 deals 1.0
        // damage.
        attackLightObject.damage   = damage * chargeFactor;
        attackLightObject.knockback = knockback * chargeFactor;


        // ------------------------------------------------------------------------
        //      ApplySelfKnockback impulse on beginhighImpactKnockback
        // ------------------------------------------------------------------------
        // save the attack direction for the self knockback
        cosAttackRotation = coneLight.getCosRotation();
        // The direction comes from the cone's rotation as last set by syncLightPositions during
        // update, not from the lookAngle just passed to handleInput.
        sinAttackRotation = coneLight.getSinRotation();

        // apply impulse on beginKnockback
        owner.applyImpulse(-cosAttackRotation * initialSelfKnockbackImpulse * chargeFactor,
                -sinAttackRotation * initialSelfKnockbackImpulse * chargeFactor);

        if (user == null)
            return;
        user.onLightAttack();

    }

    /**
     * end lightAttack
     */
    private void endLightAttack() {

        // end cone attack
        inLightAttack = false;

        // stop animating the halo
        coneLight.setIntensity(defaultConeLightIntensity);

        // Also called by cancelChargeAttack, so it must not rely on an attack having fired.
        attackLight.setIsActive(false);


    }


    // ----------------------------------------------------------------------------
    //      Getters + Setters
    // ----------------------------------------------------------------------------

    public float getLightX() {

        // The cone position is only refreshed while the cone is active, so after turning off this
        // returns the last synced point.
        return coneLight.getX();
    }

    public float getLightY() {

        return coneLight.getY();
    }

    // ----------------------------------------------------------------------------
    //      Getters + Setters
    // ----------------------------------------------------------------------------

    public float getCharge() {

        // Holds the value from the last release attempt, including a rejected one. It is not
        // updated while charging.
        return chargeFactor;
    }

    public boolean getLightOn() {

        return coneLight.getActive();
    }

    public ConeLight getConeLight() {

        return coneLight;
    }
    public PointLight getPointLight() {
        return pointLight;
    }

    public QuadLight getAttackLight() {

        return attackLight;
    }

    @Override
    public void dispose() {

        // All three light objects are marked for deletion, so none of the light getters should be
        // used afterwards.
        attackLightObject.markForDeletion();
        pointLightObject.markForDeletion();
        coneLightObject.markForDeletion();
    }
}
