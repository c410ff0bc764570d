// Stands in for the GDIAC library (edu.cornell.gdiac), which no registry serves.
package edu.cornell.gdiac.physics2;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Filter;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;

import edu.cornell.gdiac.graphics.SpriteBatch;
import edu.cornell.gdiac.graphics.Texture2D;
import edu.cornell.gdiac.math.Path2;

/**
 * A Box2D body made later. Before activatePhysics the setters fill {@link #bodyinfo} and
 * {@link #fixture}; afterwards they act on the live body and every fixture on it.
 * Positions and sizes are in physics units; {@link #units} is pixels per physics unit.
 */
public abstract class Obstacle {
    protected Body body;
    protected final BodyDef bodyinfo = new BodyDef();
    protected final FixtureDef fixture = new FixtureDef();
    protected float units = 1;
    /** The debug outline in physics units, relative to the body. */
    protected final Path2 outline = new Path2();

    private final Vector2 position = new Vector2();
    private final Path2 drawPath = new Path2();

    protected Obstacle() {
        this(0, 0);
    }

    protected Obstacle(float x, float y) {
        bodyinfo.type = BodyDef.BodyType.DynamicBody;
        bodyinfo.position.set(x, y);
    }

    /** Adds this obstacle's fixtures to {@link #body}. */
    protected abstract void createFixtures();

    /** Removes this obstacle's fixtures from {@link #body}. */
    protected abstract void releaseFixtures();

    /** Creates the body in the world from bodyinfo, then its fixtures. */
    public boolean activatePhysics(World world) {
        body = world.createBody(bodyinfo);
        createFixtures();
        return true;
    }

    public Body getBody() {
        return body;
    }

    public void setPhysicsUnits(float units) {
        this.units = units;
    }

    public float getPhysicsUnits() {
        return units;
    }

    public Vector2 getPosition() {
        return position.set(body != null ? body.getPosition() : bodyinfo.position);
    }

    public float getX() {
        return getPosition().x;
    }

    public float getY() {
        return getPosition().y;
    }

    public void setPosition(float x, float y) {
        if (body != null) {
            body.setTransform(x, y, body.getAngle());
        } else {
            bodyinfo.position.set(x, y);
        }
    }

    /** The angle in radians. */
    public float getAngle() {
        return body != null ? body.getAngle() : bodyinfo.angle;
    }

    public float getVX() {
        return body != null ? body.getLinearVelocity().x : bodyinfo.linearVelocity.x;
    }

    public float getVY() {
        return body != null ? body.getLinearVelocity().y : bodyinfo.linearVelocity.y;
    }

    public void setVX(float vx) {
        setLinearVelocity(new Vector2(vx, getVY()));
    }

    public void setVY(float vy) {
        setLinearVelocity(new Vector2(getVX(), vy));
    }

    public void setLinearVelocity(Vector2 v) {
        if (body != null) {
            body.setLinearVelocity(v);
        } else {
            bodyinfo.linearVelocity.set(v);
        }
    }

    public void setBodyType(BodyDef.BodyType type) {
        bodyinfo.type = type;
        if (body != null) body.setType(type);
    }

    public void setFixedRotation(boolean fixed) {
        bodyinfo.fixedRotation = fixed;
        if (body != null) body.setFixedRotation(fixed);
    }

    public void setGravityScale(float scale) {
        bodyinfo.gravityScale = scale;
        if (body != null) body.setGravityScale(scale);
    }

    public boolean isAwake() {
        return body != null ? body.isAwake() : bodyinfo.awake;
    }

    public void setAwake(boolean awake) {
        bodyinfo.awake = awake;
        if (body != null) body.setAwake(awake);
    }

    public void setDensity(float density) {
        fixture.density = density;
        if (body != null) {
            for (Fixture f : body.getFixtureList()) f.setDensity(density);
            body.resetMassData();
        }
    }

    public void setFriction(float friction) {
        fixture.friction = friction;
        if (body != null) for (Fixture f : body.getFixtureList()) f.setFriction(friction);
    }

    public void setRestitution(float restitution) {
        fixture.restitution = restitution;
        if (body != null) for (Fixture f : body.getFixtureList()) f.setRestitution(restitution);
    }

    public void setSensor(boolean sensor) {
        fixture.isSensor = sensor;
        if (body != null) for (Fixture f : body.getFixtureList()) f.setSensor(sensor);
    }

    /** A copy of the collision filter; change it and pass it back to setFilterData. */
    public Filter getFilterData() {
        Filter f = new Filter();
        f.set(fixture.filter);
        return f;
    }

    public void setFilterData(Filter filter) {
        fixture.filter.set(filter);
        if (body != null) for (Fixture f : body.getFixtureList()) f.setFilterData(filter);
    }

    /** Not drawn by default; subclasses draw their textures. */
    public void draw(SpriteBatch batch) {
    }

    /** Debug draw: traces the outline (scaled by units, placed by the body) in the colour. */
    public void draw(SpriteBatch batch, Color color) {
        Vector2 p = getPosition();
        float angle = getAngle(), cos = MathUtils.cos(angle), sin = MathUtils.sin(angle);
        drawPath.vertices.clear();
        drawPath.closed = outline.closed;
        for (int i = 0; i + 1 < outline.vertices.size; i += 2) {
            float x = outline.vertices.get(i), y = outline.vertices.get(i + 1);
            drawPath.vertices.add((p.x + x * cos - y * sin) * units);
            drawPath.vertices.add((p.y + x * sin + y * cos) * units);
        }
        Color saved = batch.getColor();
        batch.setTexture(Texture2D.getBlank());
        batch.setColor(color);
        batch.outline(drawPath);
        batch.setColor(saved);
    }
}
