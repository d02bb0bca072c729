package ata.crayfish;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * Runs CrayfishGame in libGDX's headless backend, with the renderer's stand-in (HeadlessGL) and
 * the art in src/main/assets, on a 480x800 screen. Scene code runs on the game's thread through
 * call, which hands back its result or what it threw.
 */
public class HeadlessGame implements AutoCloseable {

    public final CrayfishGame game;
    private final HeadlessApplication app;

    public HeadlessGame() throws Exception {
        final CompletableFuture<Void> created = new CompletableFuture<Void>();
        game = new CrayfishGame("src/main/assets/") {
            @Override
            public void create() {
                try {
                    HeadlessGL.install();
                    super.create();
                    resize(480, 800);
                    created.complete(null);
                } catch (Throwable t) {
                    created.completeExceptionally(t);
                }
            }
        };
        app = new HeadlessApplication(game);
        result(created);
    }

    public <T> T call(final Callable<T> job) throws Exception {
        final CompletableFuture<T> done = new CompletableFuture<T>();
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    done.complete(job.call());
                } catch (Throwable t) {
                    done.completeExceptionally(t);
                }
            }
        });
        return result(done);
    }

    /**
     * Lets frames run until done, asked on the game's thread, holds.
     */
    public void waitUntil(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!call(done)) {
            if (System.nanoTime() > end) {
                throw new AssertionError("Still waiting after 30 s");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Touches the stage at x, y as Stage.touchDown does. A headless screen has no size, so
     * screen coordinates can't be turned into the stage's.
     */
    public void press(final float x, final float y) throws Exception {
        call(new Callable<Void>() {
            @Override
            public Void call() {
                InputEvent event = new InputEvent();
                event.setStage(game.stage);
                event.setType(InputEvent.Type.touchDown);
                event.setStageX(x);
                event.setStageY(y);
                event.setButton(Input.Buttons.LEFT);
                game.stage.hit(x, y, true).fire(event);
                return null;
            }
        });
    }

    /**
     * The texts of the visible labels among group's children, in drawing order.
     */
    public static List<String> shownTexts(Group group) {
        List<String> texts = new ArrayList<String>();
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label && actor.isVisible()) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        return texts;
    }

    /**
     * Every actor of type under group, at any depth, in drawing order.
     */
    public static <T extends Actor> List<T> find(Group group, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                found.addAll(find((Group) actor, type));
            }
        }
        return found;
    }

    @Override
    public void close() {
        app.exit();
    }

    private static <T> T result(CompletableFuture<T> future) throws Exception {
        try {
            return future.get(30, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            if (e.getCause() instanceof Error) {
                throw (Error) e.getCause();
            }
            throw (Exception) e.getCause();
        }
    }
}
