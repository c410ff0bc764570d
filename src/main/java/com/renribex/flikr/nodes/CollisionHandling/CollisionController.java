/*
 * Routes Box2D contact events and light-ray hits to game objects. beginContact finds the player or
 * enemy fixture and acts on the other side: it collects batteries, damages the player, starts
 * hazard contact, completes the level, shows dialogue or triggers light structures. endContact
 * undoes the hazard and dialogue effects. preSolve either disables a contact or parents a sticky
 * object to a tile or structure, and onLightCollision passes lights to enemies, crystals and
 * mirrors. Each handler reads categoryBits and casts the body's user data to the class that
 * category implies, so a fixture's category must match its body's user data type.
 */
package com.renribex.flikr.nodes.CollisionHandling;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.WorldManifold;
import com.renribex.flikr.AudioController.ACI;
import com.renribex.flikr.AudioController.AudioController;
import com.renribex.flikr.Helpers.TimeManager;
import com.renribex.flikr.nodes.GameObject.Collectibles.Battery.BatteryObject;
import com.renribex.flikr.nodes.GameObject.Entity.Enemy.Enemy;
import com.renribex.flikr.nodes.GameObject.Entity.EntityObject;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.Structures.DialogueObject.DialogueObject;
import com.renribex.flikr.nodes.GameObject.Structures.Exit.Exit;
import com.renribex.flikr.nodes.GameObject.Structures.Lights.BaseLightGameObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.CrystalObject.CrystalObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Hazards.HazardObject;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.Mirror.Mirror;
import com.renribex.flikr.nodes.GameObject.Structures.StickyObjects.StickyObject;
import com.renribex.flikr.nodes.GameObject.Structures.StructureObject;
import com.renribex.flikr.nodes.LightGameSystem.LightCollisionListener;
import com.renribex.flikr.nodes.LightGameSystem.LightObject;

public class CollisionController implements LightCollisionListener, ContactListener {
    private final static boolean USE_TIME_STOP = false;

    private final TimeManager timeManager;

    public CollisionController(TimeManager timeManager) {
        this.timeManager = timeManager;
    }

    /** Handles the start of a contact between two fixtures. */
    @Override
    public void beginContact(Contact contact) {
        Fixture fixture1 = contact.getFixtureA();
        Fixture fixture2 = contact.getFixtureB();
        // Player and enemy are matched by exact value, while hazard, exit and dialogue are matched
        // by bit test, so a player fixture carrying extra category bits is not handled as the
        // player.
        short f1Filter = fixture1.getFilterData().categoryBits;
        short f2Filter = fixture2.getFilterData().categoryBits;

        // Player contacts come first, so a player touching an enemy is handled only in this branch
        // and never in the enemy branch below.
        if (f1Filter == CollisionFilters.PLAYER || f2Filter == CollisionFilters.PLAYER) {
            // After this swap l_fixture is the player side; if both fixtures are player fixtures,
            // fixture B is taken as the player.
            Fixture l_fixture = fixture1;
            Fixture r_fixture = fixture2;
            if (f2Filter == CollisionFilters.PLAYER) {
                l_fixture = fixture2;
                r_fixture = fixture1;
            }

            PlayerObject player = (PlayerObject)l_fixture.getBody().getUserData();

            short r_fixture_filter = r_fixture.getFilterData().categoryBits;

            // Any fixture whose category is exactly COLLECTABLE is cast to BatteryObject.
            if (r_fixture_filter == CollisionFilters.COLLECTABLE) {
                // Collectable objects
                BatteryObject b = (BatteryObject)r_fixture.getBody().getUserData();
                b.collect(player);
                AudioController.getInstance().play("collectBattery", ACI.AudioType.Sync);
            }
            else if (r_fixture_filter == CollisionFilters.ENEMY) {
                // Enemy collision damages the player
                EntityObject e = (EntityObject)r_fixture.getBody().getUserData();
                // The source point lies 5 units below the enemy, e.g. an enemy at (40, 20) gives
                // (40, 15); damage 1 and knockback 15 are fixed here.
                player.damage(1, 15, e.getWorldPosX(), e.getWorldPosY() - 5);
            }
            else {
                // The hazard test stands apart from the exit and dialogue tests, so a fixture with
                // both hazard and exit bits runs both handlers, and exit wins over dialogue.
                if ((r_fixture_filter & CollisionFilters.HAZARD) == CollisionFilters.HAZARD) {
                    // Special collision handler for the hazards
                    HazardObject hazard = (HazardObject)r_fixture.getBody().getUserData();
                    hazard.beginContact(player);
                }
                if ((r_fixture_filter & CollisionFilters.EXIT) == CollisionFilters.EXIT) {
                    // Reaching the exit completes the level
                    ((Exit)r_fixture.getBody().getUserData()).onLevelComplete();
                }
                else if ((r_fixture_filter & CollisionFilters.DIALOGUE) == CollisionFilters.DIALOGUE) {
                    DialogueObject d = (DialogueObject)r_fixture.getBody().getUserData();
                    // endContact sets this back to false when the player leaves the trigger.
                    d.getWizardTextObject().setState(true);
                }
            }
        }
        else if (f1Filter == CollisionFilters.ENEMY || f2Filter == CollisionFilters.ENEMY) {
            // Swaps so that fixture1 is always the enemy and f2Filter holds the other side's
            // category.
            if (f2Filter == CollisionFilters.ENEMY) {
                Fixture t = fixture1;
                fixture1 = fixture2;
                fixture2 = t;
                f2Filter = f1Filter;
                f1Filter = CollisionFilters.ENEMY;
            }
            // Enemies hitting a light structure trigger its hit reaction
            if (f2Filter == CollisionFilters.STRUCTURE) {
                StructureObject s = (StructureObject)fixture2.getBody().getUserData();
                if (s instanceof BaseLightGameObject) {
                    ((BaseLightGameObject) s).onHit();
                }
            }
        }
    }

    /**
     * Collision controller light event handler.
     *
     * if the light hits an enemy fixture:
     *  - the light is added to the enemy's nearby lights and the AI controller will set up a goal to reach
     *
     * @param lightObject - new light object in question about a collision
     * @param collision - other fixture that's being hit
     */
    @Override
    public void onLightCollision(LightObject lightObject, Fixture collision) {
        // The branches exclude each other: an exact enemy match is tested first, then the
        // interactive bit for lights that can trigger events, then the structure bit for lights
        // that interact with mirrors.
        short kindOfCollision = collision.getFilterData().categoryBits;
        Body hitBody = collision.getBody();

        // Handle enemies
        if (kindOfCollision == CollisionFilters.ENEMY) {
            Enemy enemy = (Enemy) collision.getBody().getUserData();
            // The AI controller reads these lights when choosing the enemy's goal and clears them
            // after each enemy update, so a light only counts for the frames in which it is
            // reported.
            enemy.addLight(lightObject);

            // Handle enemy being hurt
            if (lightObject.canDealDamage) {
                // Damage and knockback come from the light itself, and its position is used as the
                // source point.
                enemy.damage(lightObject.damage, lightObject.knockback, lightObject.getLight().getX(), lightObject.getLight().getY());
            }
        }

        // Interactive objects (crystals) triggered by the light
        else if ((kindOfCollision & CollisionFilters.INTERACTIVE) > 0 && lightObject.canTriggerLightEvents) {
            // Any fixture with the INTERACTIVE bit is cast to CrystalObject.
            CrystalObject co = (CrystalObject) hitBody.getUserData();
            co.interact();
        }

        // Handle the mirrors being hit
        else if (lightObject.interactsWithMirrors && (kindOfCollision & CollisionFilters.STRUCTURE) > 0) {
            // Set the mirror to active
            if (hitBody.getUserData() instanceof Mirror) {
                ((Mirror) hitBody.getUserData()).activateLight(lightObject);
            }
        }

    }

    /** Handles the end of a contact between two fixtures. */
    @Override
    public void endContact(Contact contact) {
        Fixture f1 = contact.getFixtureA();
        Fixture f2 = contact.getFixtureB();
        short f1Filter = f1.getFilterData().categoryBits;
        short f2Filter = f2.getFilterData().categoryBits;
        boolean isFixtureHazard = ((f1Filter & CollisionFilters.HAZARD) == CollisionFilters.HAZARD) || ((f2Filter & CollisionFilters.HAZARD) == CollisionFilters.HAZARD);
        // True when either fixture's category is exactly PLAYER.
        boolean playerHitNotHazard = f1Filter == CollisionFilters.PLAYER || f2Filter == CollisionFilters.PLAYER;

        // The hazard object is taken from fixture A when it has the hazard bit, and otherwise from
        // fixture B.
        if (playerHitNotHazard && isFixtureHazard) {
            // The player stopped touching the hazard
            HazardObject hazard = (HazardObject)(((f1Filter & CollisionFilters.HAZARD) == CollisionFilters.HAZARD) ? f1.getBody() : f2.getBody()).getUserData();
            hazard.endContact();
        }

        // Hide the dialogue text when the player leaves the trigger
        if ((f1Filter == CollisionFilters.PLAYER && (f2Filter & CollisionFilters.DIALOGUE) == CollisionFilters.DIALOGUE) || (f2Filter == CollisionFilters.PLAYER && (f1Filter & CollisionFilters.DIALOGUE) == CollisionFilters.DIALOGUE)) {
            // The dialogue object is taken from fixture A when it has the dialogue bit, and
            // otherwise from fixture B.
            DialogueObject d = (DialogueObject) ((f1Filter & CollisionFilters.DIALOGUE) == CollisionFilters.DIALOGUE ? f1.getBody() : f2.getBody()).getUserData();
            d.getWizardTextObject().setState(false);
        }
    }

    /** Attaches sticky objects to the structures they touch. */
    @Override
    public void preSolve(Contact contact, Manifold oldManifold) {
        Fixture f1 = contact.getFixtureA();
        Fixture f2 = contact.getFixtureB();
        short f1Filter = f1.getFilterData().categoryBits;
        short f2Filter = f2.getFilterData().categoryBits;

        WorldManifold worldManifold = contact.getWorldManifold();
        // Only the first manifold point is used as the hit point.
        Vector2 hitPoint = worldManifold.getPoints()[0];
        Vector2 normal = worldManifold.getNormal();

        // A sticky object touching a non-sticky tile or structure
        if (((f1Filter & CollisionFilters.STICKY) > 0) && ((f2Filter & CollisionFilters.STICKY) == 0) && ((f2Filter & CollisionFilters.STICKY_FILTER) > 0) ||
            ((f2Filter & CollisionFilters.STICKY) > 0) && ((f1Filter & CollisionFilters.STICKY) == 0) && ((f1Filter & CollisionFilters.STICKY_FILTER) > 0)) {

            // The outer test ensures exactly one side has the STICKY bit, and that side supplies
            // the sticky object.
            StickyObject st = (StickyObject)(((f1Filter & CollisionFilters.STICKY) > 0) ? f1 : f2).getBody().getUserData();
            // The structure is the non-sticky side whose category is a tile or structure.
            StructureObject structure = (StructureObject)(((f1Filter & CollisionFilters.STICKY_FILTER) > 0 && (f1Filter & CollisionFilters.STICKY) == 0) ? f1 : f2).getBody().getUserData();
            // When both sides resolve to the same object, the contact is switched off so the
            // object never parents to itself.
            if (st == structure) {
                contact.setEnabled(false);
            }
            // Already attached, or a mirror that is not sticky: ignore the contact
            else if (st.getCurrentStructure() != null || (st instanceof Mirror && !st.getSticky())) {
                // A disabled contact gets no collision response in this step, so attached objects
                // and non-sticky mirrors pass through.
                contact.setEnabled(false);
            }
            else if (((f2Filter & CollisionFilters.STICKY) == 0) && ((f2Filter & CollisionFilters.STICKY_FILTER) > 0) || (((f1Filter & CollisionFilters.STICKY) == 0) && ((f1Filter & CollisionFilters.STICKY_FILTER) > 0))) {
                float offsetX = st.getBoxPosX() - hitPoint.x;
                float offsetY = st.getBoxPosY() - hitPoint.y;
                // Signed projection of the offset onto the contact normal
                float dot = offsetX * normal.x + offsetY * normal.y;
                // m is the sign of dot: 1, -1, or 0 when dot is zero, because the divisor then
                // falls back to 1.
                float m = dot / (Math.abs(dot) == 0f ? 1f : Math.abs(dot));
                float dotx = normal.x * m;
                float doty = normal.y * m;
                // The direction is the normal flipped to point from the hit point toward the
                // sticky object, and m * dot is the absolute distance. For example, with normal
                // (0, -1), centre (3, 5) and hit (3, 4.5), the offset is (0, 0.5), dot is -0.5 and
                // m is -1, which gives direction (0, 1) and distance 0.5.
                st.setParent(structure, dotx, doty, m * dot);
            }
        }
    }

    /**
     * No action is taken after the solver; the empty body exists to satisfy ContactListener.
     */
    @Override
    public void postSolve(Contact contact, ContactImpulse impulse) {

    }
}
