package com.renribex.flikr;

import static com.renribex.flikr.GameHarness.*;
import static org.junit.jupiter.api.Assertions.*;

import com.badlogic.gdx.Input;
import com.renribex.flikr.nodes.GameObject.Entity.PlayerObject;
import com.renribex.flikr.nodes.GameObject.GameObjectManager;
import com.renribex.flikr.nodes.levelScene.LevelScene;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class LevelPlayTest {
    @BeforeAll
    static void start() {
        startGame();
        toLevelSelection();
    }

    @AfterAll
    static void stopGame() {
        stop();
    }

    static PlayerObject player() {
        return onGL(() -> ((GameObjectManager) get(root.getScreen(), "objectManager")).getPlayer());
    }

    @Test
    void probe() {
        click(onGL(() -> centre(levelButtons().first())));
        waitUntil("level", 20, () -> root.getScreen() instanceof LevelScene);
        for (int i = 0; i < 20; i++) {
            PlayerObject p = player();
            System.out.println(onGL(() -> p.getWorldPosX() + "," + p.getWorldPosY() + " g=" + p.getGrounded() + " hp=" + p.getHP() + " fps=" + com.badlogic.gdx.Gdx.graphics.getFramesPerSecond()));
            sleep(100);
        }
        hold(Input.Keys.D);
        for (int i = 0; i < 80; i++) {
            PlayerObject p = player();
            System.out.println(onGL(() -> p.getWorldPosX() + "," + p.getWorldPosY() + " g=" + p.getGrounded() + " hp=" + p.getHP() + " items=" + p.getItemsCollected() + " dead=" + p.getIsDead()+ " screen=" + root.getScreen().getClass().getSimpleName()));
            sleep(100);
        }
    }
}
