package ecs.systems;

import ecs.Entity;
import ecs.Family;
import ecs.Stage2;
import ecs.utils.EntityArray;

import com.badlogic.gdx.utils.ObjectSet;

/**
 * A system of a {@link Stage2}. Each step it runs, when active and its gate lets it:
 * begin(), processEntities(members), end(). The members are the entities matching its
 * {@link Family}; they change at the stage flush. Each hook has several names, one calling the
 * next, so a subclass may override any of them; by default processEntities runs processSystem()
 * once and then process(Entity) for every member.
 */
public class EntitySystem {

    /** The stage the system was added to; the four fields hold the same stage. */
    protected Stage2 world;
    protected Stage2 stage;
    protected Stage2 engine;
    /**
     * All four fields are null until addSystem(), so hooks that use the stage must not run before
     * then.
     */
    protected Stage2 b_4;

    private final Family family;
    /**
     * actives keeps the order for processing; members gives fast lookups. check() and deleted()
     * always change both together.
     */
    private final EntityArray<Entity> actives = new EntityArray<Entity>();
    private final ObjectSet<Entity> members = new ObjectSet<Entity>();
    private boolean active = true;

    public EntitySystem() {
        this(Family.empty());
    }

    public EntitySystem(Family family) {
        this.family = family;
    }

    /** Called by the stage when the system is added. */
    public void setStage(Stage2 stage) {
        this.world = this.stage = this.engine = this.b_4 = stage;
    }

    /** One step of the system, called by the stage. */
    public void run() {
        // active is tested first, so an inactive IntervalSystem does not gather time in its gate.
        if (active && hasEntities()) {
            begin();
            processEntities(actives);
            end();
        }
    }

    /** Called by the stage at the flush: takes e in or out of the members as its Family says. */
    public void check(Entity e) {
        // A dead entity (id -1) always leaves, whatever its components.
        boolean member = e.id != -1 && family.matches(e);
        if (member) {
            // add() is false for an entity that is already a member, so inserted() fires once per
            // entry.
            if (members.add(e)) {
                actives.add(e);
                inserted(e);
            }
        } else if (members.remove(e)) {
            actives.remove(e);
            onEntityRemoved(e);
        }
    }

    /** Called by the stage at the flush when e is deleted. */
    public void deleted(Entity e) {
        // Runs while the entity still has its components, before the stage clears them.
        if (members.remove(e)) {
            actives.remove(e);
            onEntityRemoved(e);
        }
    }

    /** The members, live. */
    public EntityArray<Entity> getEntities() {
        return actives;
    }

    public EntityArray<Entity> e() {
        return getEntities();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setEnabled(boolean enabled) {
        setActive(enabled);
    }

    /** Switches the system off (true) or on (false). */
    public void a(boolean passive) {
        // true switches the system off; the meaning is the reverse of setActive.
        setActive(!passive);
    }

    /** Runs the system once, outside the stage step (for passive systems). */
    public void onShow() {
        if (active && hasEntities()) {
            begin();
            processEntities(actives);
            end();
        }
    }

    /** Called by the stage once: at its init, or on add when it has started already. */
    public void initializeSystem() {
        initialize();
    }

    // --- once, when the stage starts or when added to a started stage
    protected void initialize() {
        init();
    }

    protected void init() {
        addedToEngine();
    }

    protected void addedToEngine() {
        f();
    }

    protected void f() {
    }

    // --- each step
    protected boolean hasEntities() {
        return c();
    }

    /**
     * The default gate always allows a run, even when the system has no members.
     */
    protected boolean c() {
        return true;
    }

    protected void begin() {
        b();
    }

    protected void b() {
    }

    protected void end() {
        d();
    }

    protected void d() {
    }

    protected void processEntities(EntityArray<Entity> entities) {
        process(entities);
    }

    protected void process(EntityArray<Entity> entities) {
        update(entities);
    }

    protected void update(EntityArray<Entity> entities) {
        a(entities);
    }

    /**
     * processSystem() runs even when there are no members.
     */
    protected void a(EntityArray<Entity> entities) {
        processSystem();
        // Members change only at a flush, so the list stays fixed during this loop unless a hook
        // calls refresh().
        for (int i = 0; i < entities.size(); i++)
            process(entities.get(i));
    }

    protected void processSystem() {
        process();
    }

    protected void process() {
        update();
    }

    protected void update() {
        processEntities();
    }

    protected void processEntities() {
        i();
    }

    protected void i() {
    }

    protected void process(Entity e) {
        processEntity(e);
    }

    protected void processEntity(Entity e) {
        i(e);
    }

    protected void i(Entity e) {
    }

    // --- membership
    protected void inserted(Entity e) {
        onAdded(e);
    }

    protected void onAdded(Entity e) {
        onEntityAdded(e);
    }

    protected void onEntityAdded(Entity e) {
        g(e);
    }

    protected void g(Entity e) {
    }

    protected void onEntityRemoved(Entity e) {
        h(e);
    }

    protected void h(Entity e) {
    }
}
