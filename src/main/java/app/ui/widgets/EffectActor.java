/*
 * Scene2d actor that drives and draws a Spine skeleton. act advances the animation state by the
 * frame delta and poses the skeleton with it. draw places the skeleton at the actor position plus
 * an offset, updates world transforms and renders it, through the gray shader when grayed is set.
 * draw needs a renderer, which only the three-argument constructor sets.
 */
package app.ui.widgets;

import app.graphics.Shaders;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.scenes.scene2d.Actor;

/**
 * 简易骨骼动画演员，支持黑白处理。
 */
public class EffectActor extends Actor {
    private SkeletonRenderer renderer;
    private Skeleton model;
    private float offsetX;
    private float offsetY;
    private boolean grayed;
    AnimationState scene;

    public EffectActor() {
    }

    public void setGrayed(boolean g) {
        this.grayed = g;
    }

    @Override
    public void act(float deltaTime) {
        if (this.scene != null && this.model != null) {
            this.scene.update(deltaTime);
            // update must run before apply so the pose reflects the time just advanced.
            this.scene.apply(this.model);
        }

        super.act(deltaTime);
    }

    public AnimationState getScene() {
        return this.scene;
    }

    public Skeleton getModel() {
        return this.model;
    }

    /**
     * 调用渲染器将骨骼动画绘制到指定位置。
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (this.model != null) {
            Color color = this.model.getColor();
            float alpha = color.a;
            // Parent alpha is folded in only for this draw. The saved value is restored afterwards
            // so fading does not compound each frame: alpha 1 with parentAlpha 0.5 draws at 0.5,
            // then returns to 1.
            this.model.getColor().a *= parentAlpha;
            this.model.setPosition(this.getX() + this.offsetX, this.getY() + this.offsetY);
            // Bones must be recomputed after moving the root, or they would render at the previous
            // position.
            this.model.updateWorldTransform();
            if (this.grayed) {
                batch.setShader(Shaders.grayShader);
                this.renderer.draw(batch, this.model);
                // Resetting to null puts back the batch's default shader, so later actors are not
                // drawn gray.
                batch.setShader(null);
            } else {
                this.renderer.draw(batch, this.model);
            }

            color.a = alpha;
        }
    }

    public EffectActor(SkeletonRenderer renderer, Skeleton model, AnimationState scene) {
        this.renderer = renderer;
        this.model = model;
        this.scene = scene;
    }

    public void setOffset(float x, float y) {
        this.offsetX = x;
        this.offsetY = y;
    }

    public void setModel(Skeleton model) {
        this.model = model;
    }

    public void setScene(AnimationState scene) {
        this.scene = scene;
    }
}
