/*
 * Draws short-lived jagged strips, such as a lightning bolt, between two points. TrailBuilder
 * fills in a TrailSegment, and addTo hands it to add, which rejects duplicates and builds its
 * first mesh at once. Each render call first runs update, which ages every segment, fades it once
 * its lifetime has passed, drops it when alpha falls below zero and periodically rebuilds its mesh
 * with fresh noise so the strip flickers. The remaining segments are then drawn as textured
 * strips.
 */
package game.skill;

import app.util.ValueNoise;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ImmediateModeRenderer20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class TrailRenderer {

    private Array<TrailSegment> trails = new Array();
    private Array<TrailSegment> expired = new Array();
    private ImmediateModeRenderer20 renderer = new ImmediateModeRenderer20(false, true, 1);

    public void render(Camera camera, float delta) {
        this.update(delta);
        int n = this.trails.size;
        if (n == 0) {
            return;
        }
        Gdx.gl.glEnable(3042);
        Gdx.gl.glBlendFunc(770, 771);
        Gdx.gl.glDisable(2929);
        for (int i = 0; i < n; ++i) {
            // Each segment gets its own begin and end pair because its texture is bound per
            // segment.
            this.renderer.begin(camera.combined, 5);
            TrailSegment item = this.trails.get(i);
            item.texture.bind();
            // Each 18-float record holds two vertices of 9 floats in the order documented on
            // vertices; the stored alpha at offsets 6 and 15 is skipped in favour of the segment's
            // fading alpha.
            for (int u = 0, s = item.vertices.length / 18; u < s; ++u) {
                int o = u * 18;
                this.renderer.color(item.vertices[o + 3], item.vertices[o + 4], item.vertices[o + 5], item.alpha);
                this.renderer.texCoord(item.vertices[o + 7], item.vertices[o + 8]);
                this.renderer.vertex(item.vertices[o], item.vertices[o + 1], item.vertices[o + 2]);

                this.renderer.color(item.vertices[o + 12], item.vertices[o + 13], item.vertices[o + 14], item.alpha);
                this.renderer.texCoord(item.vertices[o + 16], item.vertices[o + 17]);
                this.renderer.vertex(item.vertices[o + 9], item.vertices[o + 10], item.vertices[o + 11]);
            }
            this.renderer.end();
        }
    }

    private void update(float delta) {
        int size = this.trails.size;
        for (int i = 0; i < size; ++i) {
            TrailSegment item = this.trails.get(i);
            item.age += delta;
            item.spawnTimer += delta;
            // With lifetime 0.1 and fadeDuration 0.5, alpha is 0.5 at age 0.35 and the segment
            // expires once age passes 0.6; a zero fadeDuration sends alpha to negative infinity,
            // so the segment expires on its first frame past lifetime.
            if (item.age > item.lifetime) {
                item.alpha = 1f - (item.age - item.lifetime) / item.fadeDuration;
                if (item.alpha < 0f) {
                    this.expired.add(item);
                }
            }
            // Meshes refresh every growInterval while the bolt is still extending and every
            // settleInterval once it has reached its end.
            float rate = item.progress < 1f ? item.growInterval : item.settleInterval;
            if (item.spawnTimer > rate) {
                this.rebuildMesh(item);
                // Subtracting rather than zeroing keeps the leftover time, though at most one
                // rebuild happens per frame however large delta is.
                item.spawnTimer -= rate;
            }
        }
        if (this.expired.size > 0) {
            // Removal waits until after the loop so the list does not change while it is being
            // indexed; the true flag matches by identity.
            this.trails.removeAll((Array) this.expired, true);
            this.expired.clear();
        }
    }

    /**
     * 沿直线切分为指定长度的线段，每个线段再用噪点遮罩随机扰动顶点位置
     *
     * @param trail [输入/输出] 要更新的线段
     *                     progress 发射进度，在[0,1]范围内
     */
    private void rebuildMesh(TrailSegment trail) {
        // 计算发射进度
        trail.progress = trail.lifetime <= 0f ? 1f : Math.min(1f, trail.age / trail.lifetime);
        // 计算实际目标位置
        Vector2 actual = trail.start.cpy();
        actual.lerp(trail.end, trail.progress);
        // 计算方向和实际长度
        Vector2 direction = actual.cpy().sub(trail.start);
        float length = direction.len();
        // A zero-length vector stays zero under nor, so at progress 0 the tangent is zero and both
        // tail vertices sit on the start point.
        direction.nor();
        // 方向向量旋转90度得到宽度方向
        Vector2 tangent = new Vector2(-direction.y, direction.x);

        // Truncates, so a length of 130 with segmentLength 20 makes 6 full segments plus the tail
        // pair at the tip, 7 pairs in all.
        int segmentSize = (int) (length / trail.segmentLength);
        // 生成两组噪点，分别扰动两侧顶点的宽度
        float[][] rand = ValueNoise.generateNoise(2, segmentSize + 1, 2);
        float[] distortion = rand[0];
        float[] brightness = rand[1];
        // 7 pairs need 7 × 2 × 9 = 126 floats; the array is only grown here, never shrunk.
        int inspectLen = (segmentSize + 1) * (1 + 1) * 9;
        if (trail.vertices == null || trail.vertices.length < inspectLen) {
            trail.vertices = new float[inspectLen];
        }
        // When segmentSize is 0 this is infinite, but the loop below then does not run and only
        // the tail pair is written.
        final float segmentSize2 = 1f / segmentSize;
        // 按三角形带绘制，每段两个顶点
        for (int i = 0; i < segmentSize; ++i) {
            // 顶点起点地址
            int local = i * 18;
            // 顶点坐标
            trail.vertices[local + 0] = trail.start.x + direction.x * trail.segmentLength * i + tangent.x * (trail.baseWidth + distortion[i] * trail.widthVariance);
            trail.vertices[local + 1] = trail.start.y + direction.y * trail.segmentLength * i + tangent.y * (trail.baseWidth + distortion[i] * trail.widthVariance);
            trail.vertices[local + 2] = 0f;
            // 顶点颜色
            trail.vertices[local + 3] = 1f;
            trail.vertices[local + 4] = 1f;
            trail.vertices[local + 5] = 1f;
            trail.vertices[local + 6] = 1f;
            // 纹理坐标
            trail.vertices[local + 7] = segmentSize2 * i * distortion[i];
            trail.vertices[local + 8] = 1f;
            // 顶点坐标
            trail.vertices[local + 9] = trail.start.x + direction.x * trail.segmentLength * i - tangent.x * (trail.baseWidth + brightness[i] * trail.widthVariance);
            trail.vertices[local + 10] = trail.start.y + direction.y * trail.segmentLength * i - tangent.y * (trail.baseWidth + brightness[i] * trail.widthVariance);
            trail.vertices[local + 11] = 0f;
            // 顶点颜色
            trail.vertices[local + 12] = 1f;
            trail.vertices[local + 13] = 1f;
            trail.vertices[local + 14] = 1f;
            trail.vertices[local + 15] = 1f;
            // 纹理坐标
            trail.vertices[local + 16] = segmentSize2 * i * brightness[i];
            trail.vertices[local + 17] = 0f;
        }
        // 尾顶点，使用插值得到一条直线的终点
        int n = segmentSize * 18;
        // The tail pair is placed on actual, not at segmentSize × segmentLength, so the strip ends
        // exactly at the current tip.
        trail.vertices[n + 0] = actual.x + tangent.x * (trail.baseWidth + distortion[segmentSize] * trail.widthVariance);
        trail.vertices[n + 1] = actual.y + tangent.y * (trail.baseWidth + distortion[segmentSize] * trail.widthVariance);
        trail.vertices[n + 2] = 0f;
        trail.vertices[n + 3] = 1f;
        trail.vertices[n + 4] = 1f;
        trail.vertices[n + 5] = 1f;
        trail.vertices[n + 6] = trail.baseAlpha;
        trail.vertices[n + 7] = distortion[segmentSize] * 1f;
        trail.vertices[n + 8] = 1f;
        trail.vertices[n + 9] = actual.x - tangent.x * (trail.baseWidth + brightness[segmentSize] * trail.widthVariance);
        trail.vertices[n + 10] = actual.y - tangent.y * (trail.baseWidth + brightness[segmentSize] * trail.widthVariance);
        trail.vertices[n + 11] = 0f;
        trail.vertices[n + 12] = 1f;
        trail.vertices[n + 13] = 1f;
        trail.vertices[n + 14] = 1f;
        trail.vertices[n + 15] = 1f;
        trail.vertices[n + 16] = brightness[segmentSize] * 1f;
        trail.vertices[n + 17] = 0f;
    }

    public void add(TrailSegment segment) {
        // The identity check ignores a segment that is already present, and rebuilding at once
        // gives it vertices before render first reads them.
        if (!this.trails.contains(segment, true)) {
            this.trails.add(segment);
            this.rebuildMesh(segment);
        }
    }


    public static class TrailBuilder {
        private TrailSegment segment;

        public TrailBuilder() {
            this.segment = new TrailSegment();
        }

        public TrailBuilder startAt(float x, float y) {
            this.segment.start.set(x, y);
            return this;
        }

        public TrailBuilder endAt(float x, float y) {
            this.segment.end.set(x, y);
            return this;
        }

        public TrailBuilder setSettleInterval(float interval) {
            this.segment.settleInterval = interval;
            return this;
        }

        public TrailBuilder setFadeDuration(float duration) {
            // Negative values become 0, which update treats as an instant fade.
            this.segment.fadeDuration = Math.max(0f, duration);
            return this;
        }

        public TrailBuilder setLifetime(float lifetime) {
            // A lifetime of 0 makes rebuildMesh draw the full length from the first frame.
            this.segment.lifetime = Math.max(0f, lifetime);
            return this;
        }

        public TrailBuilder setTexture(Texture texture) {
            this.segment.texture = texture;
            return this;
        }

        public void addTo(TrailRenderer trail) {
            trail.add(this.segment);
        }
    }

    private static class TrailSegment {
        public Texture texture;
        public float progress;
        /** 点数组，顺序为x,y,z,r,g,b,a,u,v */
        public float[] vertices;
        /** 起点 */
        public Vector2 start = new Vector2(0f, 0f);
        /** 终点 */
        public Vector2 end = new Vector2(0f, 0f);
        /** 持续时间 */
        public float lifetime = 1f;
        /** 每段的增长间隔 */
        public float growInterval = 0.03f;
        /** 尾顶点的alpha */
        public float baseAlpha = 1f;
        /** 片段渐隐时间 */
        public float fadeDuration = 1f;
        /** 当前片段的透明度 */
        public float alpha = 1f;
        /** 每段线段的长度 */
        public float segmentLength = 20f;
        /** 宽度变化范围 */
        public float widthVariance = 10f;
        /** 默认宽度 */
        public float baseWidth = 15f;
        /** 顶点稳定后的刷新周期 */
        public float settleInterval = 0.03f;
        /** 从上次刷新流逝的时间 */
        public float spawnTimer = 0.0f;
        /** 当前片段已存在的时间 */
        public float age = 0.0f;
    }
}
