/*
 * Extends the libGDX AssetManager to load and hold the game's shared fonts, skin, textures and
 * background music. The constructor resolves the font file, registers custom loaders, queues the
 * atlases and profile for loading, and builds the loading-screen font and the skin. init() must
 * run only after the queued atlases have finished loading, because it reads them to fill the skin
 * and then builds every font that needs skin regions. Font getters return null until init() has
 * run, while the plain-colour textures are built lazily and cached, and loadTexture/loadAtlas load
 * a single asset on demand.
 */
package app.assets;

import com.esotericsoftware.spine.SkeletonRenderer;
import app.util.UiUtils;
import app.data.table.WaveTable;
import app.asset.loader.GameStateLoader;
import app.asset.loader.StageLoader;
import game.skill.GameUtil;
import di.ServiceLocator;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.BitmapFontLoader;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public class FontAssets extends com.badlogic.gdx.assets.AssetManager {
    private Texture blackTexture;
    private Texture grayTexture;
    private Texture whiteTexture;
    /**
     * Holds only a default; every constructor call overwrites it with "font/" plus the
     * sys_font_file string, and init() reads the overwritten value.
     */
    public static String fontPath = "font/sysfont_zh.ttf";
    /**
     * Created during field initialisation, so a FontAssets can only be constructed once a GL
     * context exists.
     */
    public SpriteBatch batch = new SpriteBatch();
    /**
     * Shared Spine skeleton renderer; init() switches it to non-premultiplied alpha.
     */
    public SkeletonRenderer<SpriteBatch> batchPool = new SkeletonRenderer<>();
    private BitmapFont loadingFont = null;
    private Skin skin = null;
    private Music bgMusic = null;
    private BitmapFont font = null;
    private BitmapFont mainFont = null;
    private BitmapFont sysFont = null;
    private BitmapFont bignFont = null;
    private BitmapFont sysFontSmall = null;
    private BitmapFont goldenFont = null;
    private BitmapFont skillFont = null;
    private BitmapFont tipFont = null;
    /**
     * Kept for the manager's lifetime because the main font is generated incrementally and needs
     * this generator to rasterise new glyphs later; released in dispose().
     */
    private FreeTypeFontGenerator fontGenerator = null;
    private Label.LabelStyle mainLabelStyle = null;
    private Label.LabelStyle sysLabelStyle = null;
    /**
     * Set only at the very end of init(), so if init() throws partway the next call runs it again
     * from the start.
     */
    private boolean loaded = false;

    /**
     * Looks up the "font_sys" and "font_sys_small" regions in the skin, which exist only after
     * init() has added the atlas regions, so this must be called after those addRegions calls.
     */
    private void initSysFonts() {
        this.sysFont = new BitmapFont(Gdx.files.internal("font/font_sys.fnt"), this.skin.getRegion("font_sys"));
        // Enables libGDX colour markup such as "[RED]" inside strings drawn with this font.
        this.sysFont.getData().markupEnabled = true;
        this.sysLabelStyle = new Label.LabelStyle(this.sysFont, Color.WHITE);
        this.sysFontSmall = new BitmapFont(Gdx.files.internal("font/font_sys_small.fnt"), this.skin.getRegion("font_sys_small"));
        this.sysFontSmall.getData().markupEnabled = true;
    }

    public FontAssets() {
        // The font file name comes from the localised string table, so each language can point to
        // its own TTF under font/.
        fontPath = "font/" + GameUtil.getString("sys_font_file");
        // PlayerProfile is read through GameStateLoader and WaveTable through StageLoader, both
        // resolving paths with this manager's resolver.
        setLoader(PlayerProfile.class, new GameStateLoader(getFileHandleResolver()));
        setLoader(WaveTable.class, new StageLoader(getFileHandleResolver()));
        // Queues the profile through the loader registered just above; this only queues the asset,
        // and nothing is loaded until update() or finishLoading() runs.
        load("", PlayerProfile.class);
        load("textures/light_test.png", Texture.class);
        load("pack/ui.atlas", TextureAtlas.class);
        load("pack/skill.atlas", TextureAtlas.class);
        load("pack/other.atlas", TextureAtlas.class);
        load("pack/thumb.atlas", TextureAtlas.class);
        BitmapFontLoader.BitmapFontParameter bitmapFontParameter = new BitmapFontLoader.BitmapFontParameter();
        bitmapFontParameter.minFilter = Texture.TextureFilter.Linear;
        bitmapFontParameter.magFilter = Texture.TextureFilter.Linear;
        bitmapFontParameter.genMipMaps = true;
        // Loading-screen font, generated only with the glyphs shown while loading
        this.loadingFont = UiUtils.createFont(Gdx.files.internal(fontPath), 56, "+ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890%.\u70b9\u52a0\u8f7d\u52a0\u8f09\u904a\u6232\u4e2d\u6e38\u620f\u4e2d\u51fb\u5f00\u59cb\u8aad\u307f\u8fbc\u307f\u4e2d\u30af\u30ea\u30c3\u30af\u3057\u3066\u958b\u59cb\u6309\u952e");
        // The skin is read straight from JSON here, while the atlas regions it needs are added
        // later in init().
        this.skin = new Skin(Gdx.files.internal("skin/uiskin.json"));
        // Registers this manager with Texture so managed textures it loaded can be reloaded
        // through it after a GL context loss.
        Texture.setAssetManager(this);
    }

    public Music getMusic() {
        return this.bgMusic;
    }

    /**
     * Lazily builds a 4x4 RGBA8888 texture filled with black on the first call; later calls return
     * the same cached instance.
     */
    public Texture getBlackTexture() {
        if (this.blackTexture == null) {
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
            pixmap.setColor(Color.BLACK);
            pixmap.fill();
            this.blackTexture = new Texture(pixmap);
        }
        return this.blackTexture;
    }

    public Label.LabelStyle getLabelStyle() {
        return this.mainLabelStyle;
    }

    public BitmapFont getLoadingFont() {
        return this.loadingFont;
    }

    @Override // com.badlogic.gdx.assets.AssetManager
    public synchronized void dispose() {
        // The superclass disposes every asset the manager loaded first, then the FreeType
        // generator is released; the generator stays null if init() never ran, hence the check.
        super.dispose();
        if (this.fontGenerator != null) {
            this.fontGenerator.dispose();
        }
    }

    public BitmapFont getBignFont() {
        return this.bignFont;
    }

    public BitmapFont getFont() {
        return this.font;
    }

    public BitmapFont getGoldenFont() {
        return this.goldenFont;
    }

    public BitmapFont getSysFontSmall() {
        return this.sysFontSmall;
    }

    public BitmapFont getTipFont() {
        return this.tipFont;
    }

    public void init() {
        // Makes repeated calls no-ops once a full run has finished.
        if (this.loaded) {
            return;
        }
        PlayerProfile instance = ServiceLocator.getInjector().getInstance(PlayerProfile.class);
        String str = fontPath;
        // Spine skeletons drawn with this renderer treat texture colours as not premultiplied by
        // alpha.
        this.batchPool.setPremultipliedAlpha(false);
        this.fontGenerator = new FreeTypeFontGenerator(Gdx.files.internal(str));
        FreeTypeFontGenerator.FreeTypeFontParameter freeTypeFontParameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
        // With incremental generation, glyphs are rasterised on first use rather than up front,
        // which is why fontGenerator is kept alive after this method returns.
        freeTypeFontParameter.incremental = true;
        freeTypeFontParameter.size = 28;
        freeTypeFontParameter.shadowOffsetX = 0;
        freeTypeFontParameter.shadowOffsetY = 0;
        freeTypeFontParameter.minFilter = Texture.TextureFilter.Linear;
        freeTypeFontParameter.magFilter = Texture.TextureFilter.Linear;
        // Extra line spacing is taken from the param_font_space_y string setting, with 0 passed to
        // UiUtils.toInt alongside it.
        freeTypeFontParameter.spaceY = UiUtils.toInt(GameUtil.getString("param_font_space_y"), 0);
        FreeTypeFontGenerator.FreeTypeBitmapFontData freeTypeBitmapFontData = new FreeTypeFontGenerator.FreeTypeBitmapFontData();
        // Produces the 28-pixel main font; its label style below uses white as the default text
        // colour.
        this.mainFont = this.fontGenerator.generateFont(freeTypeFontParameter, freeTypeBitmapFontData);
        this.mainFont.getData().markupEnabled = true;
        this.mainLabelStyle = new Label.LabelStyle(this.mainFont, Color.WHITE);
        // AssetManager.get throws if the atlas has not finished loading, so the queued loads from
        // the constructor must be complete before init() is called.
        this.skin.addRegions(get("pack/ui.atlas", TextureAtlas.class));
        this.skin.addRegions(get("pack/skill.atlas", TextureAtlas.class));
        this.skin.addRegions(get("pack/other.atlas", TextureAtlas.class));
        this.skin.addRegions(get("pack/thumb.atlas", TextureAtlas.class));
        // Fixed-glyph fonts with a translucent black shadow
        this.skillFont = UiUtils.createFont(Gdx.files.internal(str), 28, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+.-*/%:\u7eff\u65e0\u5c3d\u7b2c\u6a21\u96c4\u5f0f\u5e7d\u4e4b\u68ee\u9633\u5149\u795e\u79d8\u9057\u8ff9\u548c\u7166\u5fae\u98ce\u7d6e\u7d6e\u5c81\u6708\u7684\u5e74\u8f6e\u6b7b\u4ea1\u67af\u6728\u9ec4\u65f1\u6c99\u6f20\u91d1\u5b57\u5854\u9ec4\u8272\u6c99\u4e18\u91ce\u9e1f\u98de\u9e23\u8352\u91ce\u6c42\u751f\u7ea2\u7131\u706b\u5c71\u7099\u70ed\u5730\u5e26\u70ed\u6d6a\u88ad\u6765\u706b\u5c71\u7206\u53d1\u7194\u5ca9\u6eda\u6eda\u971c\u9732\u4e4b\u611f\u5bd2\u6c14\u88ad\u4eba\u98ce\u96ea\u4ea4\u52a0\u4e07\u91cc\u51b0\u5c01\u84dd\u5929\u9886\u57df\u4e07\u4e08\u9ad8\u7a7a\u7eaf\u51c0\u4e16\u754c\u795e\u5723\u9886\u5730\u6700\u540e\u7684\u5149\u660e\u6697\u9690\u4e8e\u5149\u6697\u65e0\u5929\u65e5\u8150\u673d\u7684\u5473\u9053\u9ed1\u6697\u4e4b\u6e90\u9f99\u868a\u5357\u74dc\u602a\u77f3\u5934\u52c7\u58eb\u9aa8\u5934\u9e1f\u5927\u8757\u866b\u67af\u6728\u6218\u5c06\u706b\u5200\u602a\u706b\u7cbe\u7075\u5927\u706b\u9b54\u7cbe\u82f1\u733f\u4eba\u5927\u96ea\u72fc\u9c7c\u4eba\u84dd\u7cbe\u7075\u72ec\u89d2\u517d\u91cd\u7532\u9a91\u58eb\u6b7b\u4ea1\u5973\u5deb\u7cbe\u82f1\u68a6\u9b54\u6076\u9b54\u6218\u58eb\u98ce\u884c\u72ee\u9e6b\u90aa\u6076\u9886\u4e3b\u5de8\u874e\u738b\u6ce2\u6570\u5269\u4f59\u65f6\u95f4\u53cc\u500d\u77ff\u9b54\u9cde\u9f99\u9738\u9ec4\u91d1\u9057\u8ff9\u7ea2\u706b\u9f99\u84dd\u6c34\u9ec4\u96f7\u8910\u5ca9\u7eff\u53f6\u7d2b\u971e\u51b0\u6676\u9ed1\u9738\u66b4\u8f70\u91d1\u5723\u7c89\u7075\u65e5\u5dee\u3057\u304c\u9577\u9591\u98a8\u304f\u3069\u304f\u3069\u3068\u6b73\u6708\u306e\u5e74\u8f2a\u6b7b\u67af\u308c\u6728\u30d4\u30e9\u30df\u30c3\u30c9\u9ec4\u8272\u306e\u7802\u4e18\u91ce\u9ce5\u304c\u9cf4\u304f\u8352\u91ce\u3092\u751f\u304d\u308b\u707c\u71b1\u306e\u5730\u5e2f\u71b1\u6ce2\u304c\u6765\u8972\u706b\u5c71\u304c\u7206\u767a\u6eb6\u5ca9\u3082\u304f\u3082\u304f\u5bd2\u6df1\u6d77\u306e\u4e2d\u3067\u6ce2\u5149\u8f1d\u304f\u6df1\u6d77\u306e\u8239\u6ce2\u703e\u306e\u5486\u54ee\u3044\u611f\u304c\u5bd2\u6c17\u304c\u3088\u3044\u5439\u96ea\u304f\u4e07\u88cf\u306e\u6c37\u7d50\u4e07\u4e08\u306e\u4e0a\u7a7a\u7d14\u7c8b\u306a\u4e16\u754c\u8056\u306a\u308b\u9818\u5730\u6700\u5f8c\u306e\u5149\u306f\u95c7\u306b\u96a0\u308c\u3066\u5149\u673d\u3061\u305f\u5473\u6697\u306f\u5149\u306a\u3057\u6697\u306e\u6e90\u7adc\u868a\u30ab\u30dc\u30c1\u30e3\u306e\u602a\u7269\u77f3\u306e\u602a\u7269\u30b9\u30ab\u30eb\u9ce5\u5909\u7570\u30d0\u30c3\u30bf\u67af\u6728\u30e2\u30f3\u30b9\u30bf\u30fc\u706b\u708e\u30ca\u30a4\u30d5\u708e\u306e\u7cbe\u970a\u708e\u306e\u60aa\u9b54\u767d\u306e\u733f\u4eba\u767d\u306e\u96ea\u72fc\u5927\u9b5a\u4eba\u85cd\u306e\u7cbe\u970a\u30e6\u30cb\u30b3\u30fc\u30f3\u91cd\u3044\u7532\u306e\u9a0e\u58eb\u6b7b\u306e\u5deb\u5973\u5922\u9b54\u304c\u60aa\u9b54\u306e\u529b\u58eb\u5de8\u5927\u30b5\u30eb\u7802\u6f20\u306e\u30b5\u30bd\u30ea\u6eb6\u5ca9\u5de8\u7363\u96ea\u3060\u308b\u307e\u306e\u738b\u98a8\u306e\u9df2\u90aa\u60aa\u306a\u308b\u9b54\u738b\u6d77\u4e2d\u6d1e\u5929\u6ce2\u5149\u7cbc\u7cbc\u6df1\u6d77\u6c89\u8239\u6ce2\u6f9c\u5486\u54ee\u86c7\u955c\u50cf\u9057\u8ff9\u9ec4\u91d1\u9057\u8ff9\u65e0\u5c3d\u6a21\u5f0f\u7d2b\u5e7b\u9b54\u57df\u521d\u5165\u5e7b\u5883\u7d2b\u70df\u8426\u7ed5\u5fc3\u7a8d\u795e\u8ff7\u9b3c\u6811\u7f20\u7ed5\u9ec4\u91d1\u306e\u907a\u8de1\u93e1\u50cf\u7d2b\u306e\u5e7b\u9b54\u57df\u7121\u9650\u30e2\u30fc\u30c9\u5e7b\u306e\u4e16\u754c\u3078\u7d2b\u7159\u6f02\u3046\u5fc3\u795e\u4e71\u308c\u308b\u9b3c\u6a39\u306b\u7d61\u307e\u308a\u6d77\u50f5\u5c38\u6d77\u7075\u9b3c\u6e05\u671d\u8840\u7cbe\u86c7\u53d8\u5f02\u602a\u7334\u6d77\u306e\u970a\u9b3c\u30ab\u30e1\u30be\u30f3\u30d3\u5909\u7570\u306e\u30b5\u30eb\u602a\u30be\u30f3\u30d3\u8840\u306e\u30d8\u30d3\u65f6\u88c5\u5e01", new Color(0.0f, 0.0f, 0.0f, 0.75f), 2, 2);
        this.tipFont = UiUtils.createFont(Gdx.files.internal(str), 16, "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890+.-*/%():\u7ea2\u5b9d\u77f3\u84dd\u5b9d\u9ec4\u732b\u773c\u9752\u91d1\u7eff\u677e\u6a44\u6984\u5bff\u5c71\u7fe1\u7fe0\u78a7\u73ba\u53d8\u7425\u73c0\u9506\u77f3\u739b\u7459\u864e\u7eb9\u9ed1\u66dc\u7ea2\u7389\u9ad3\u6708\u5149\u7fe0\u77f3\u69b4\u5c16\u6676\u77f3\u9ed1\u73ca\u745a\u9ed1\u6b27\u6cca\u963f\u62c9\u4f2f\u5361\u5b88\u62a4\u950b\u5229\u6740\u622e\u7206\u53d1\u795e\u5723\u5929\u8352\u538b\u5236\u5f3a\u88ad\u5e87\u4f51\u795d\u798f\u5206\u5f62\u62a4\u76fe\u96f7\u795e\u72c2\u6012\u672b\u65e5\u7194\u5ca9\u4e4b\u5fc3\u9a6d\u6c34\u5927\u5e08\u7d22\u5c14\u4e4b\u77b3\u5927\u5730\u4e4b\u7075\u68ee\u6797\u4e4b\u795e\u5996\u672f\u4e4b\u773c\u51b0\u6676\u4e4b\u9b42\u72c2\u66b4\u5927\u5e08\u6697\u9ed1\u79d8\u94a5\u5723\u5149\u7167\u8000\u67af\u6728\u5de8\u733f\u7684\u5934\u9885\u7802\u77f3\u5de8\u874e\u7684\u5de8\u94f6\u7532\u94b3\u7194\u5ca9\u5de8\u517d\u7684\u62f3\u5934\u96ea\u4eba\u5927\u738b\u7684\u5e3d\u5b50\u98ce\u884c\u72ee\u9e6b\u7684\u5c16\u5599\u90aa\u6076\u9886\u4e3b\u7684\u773c\u7403\u6d77\u86c7\u5de8\u517d\u7684\u5229\u9ccd\u9b54\u9e9f\u9f99\u9738\u7684\u7ea2\u89d2\u673d\u6728\u96c4\u8111\u9ad3\u7cbe\u9510\u5229\u94b3\u70c8\u7130\u706b\u62f3\u96f6\u5ea6\u7ed3\u6676\u7280\u5229\u5c16\u5599\u8165\u7ea2\u773c\u73e0\u5203\u94d3\u5229\u9ccd\u7eef\u7ea2\u9e9f\u89d2\u7c89\u7075\u9f99\u5de8\u5927\u30b5\u30eb\u306e\u982d\u92ed\u3044\u30cb\u30c3\u30d1\u71c3\u3048\u308b\u706b\u62f3\u30bc\u30ed\u306e\u7d50\u6676\u92ed\u304f\u5c16\u3063\u5634\u8d64\u3044\u76ee\u7389\u92ed\u3044\u306e\u9c2d\u771f\u7d05\u306e\u89d2\u7802\u6f20\u30b5\u30bd\u30ea\u306e\u30cb\u30c3\u30d1\u6eb6\u5ca9\u5de8\u7363\u306e\u62f3\u96ea\u3060\u308b\u307e\u738b\u306e\u5e3d\u5b50\u98a8\u306e\u9df2\u306e\u5c16\u3063\u5634\u90aa\u60aa\u306a\u308b\u9b54\u738b\u306e\u76ee\u7389\u30a6\u30df\u30d8\u30d3\u5de8\u7363\u306e\u9c2d\u9b54\u7adc\u9818\u4e3b\u306e\u89d2\u673d\u6728\u306b\u8133\u9ac4\u9b54\u7adc\u306e\u9818\u4e3b\u9ed2\u30b5\u30f3\u30b4\u3081\u306e\u3046\u94f6\u77f3\u30a2\u30f3\u30d0\u30fc\u30a2\u30e9\u30d3\u30a2\u30ab\u30fc\u30c9\u9ed2\u3044\u6b27\u6cca\u9751\u3044\u7389\u9ac4\u30ad\u30e3\u30c3\u30c4\u30a2\u30a4\u77f3\u7fe0\u3056\u304f\u308d\u77f3\u3072\u3059\u3044\u30e9\u30d4\u30b9\u30e9\u30ba\u30ea\u591a\u8272\u306e\u30b9\u30c8\u30fc\u30f3\u9ed2\u66dc\u77f3\u30da\u30ea\u30c9\u30c3\u30c8\u30ed\u30a6\u77f3\u30eb\u30d3\u30fc\u6708\u5149\u306e\u77f3\u30b5\u30d5\u30a1\u30a4\u30a2\u7ea2\u7389\u9ad3\u30b9\u30d4\u30cd\u30eb\u864e\u306e\u77f3\u9ec4\u30b8\u30e5\u30a8\u30eb\u30c8\u30eb\u30de\u30ea\u30f3\u30bf\u30fc\u30b3\u30a4\u30ba\u30b8\u30eb\u30b3\u30f3\u65f6\u88c5\u5e01\u4e94\u96f7\u8f70\u9876\u98ce\u5377\u6b8b\u4e91\u65e0\u654c\u51b2\u523a\u5929\u7f57\u5730\u7f51\u767d\u9aa8\u788e\u7247\u6280\u80fd\u70b9\u86cb\u75bc\u96f7\u96fb\u306e\u5dfb\u7269\u7121\u6575\u306e\u5dfb\u7269\u5929\u7db2\u306e\u5dfb\u7269\u98a8\u96f2\u306e\u5dfb\u72690\u500b\u670d\u306e\u8ca8\u5e63\u767d\u9aa8\u306e\u7adc\u304b\u3051\u3089", new Color(0.0f, 0.0f, 0.0f, 0.75f), 2, 2);
        // Both bitmap fonts take their glyph pages from skin regions ("fnt_golden", "font") that
        // only exist because of the addRegions calls above.
        this.goldenFont = new BitmapFont(Gdx.files.internal("font/fnt_golden.fnt"), this.skin.getRegion("fnt_golden"));
        this.font = new BitmapFont(Gdx.files.internal("font/font.fnt"), this.skin.getRegion("font"));
        // This font is built without a region, so its page texture is loaded from the .fnt file's
        // own page reference.
        this.bignFont = new BitmapFont(Gdx.files.internal("font/bign.fnt"));
        // In low-performance mode, or when creating the stream fails, bgMusic stays null, so
        // callers of getMusic() must cope with null.
        if (GameConfig.lowPerformance) {
            this.bgMusic = null;
        } else {
            // Any failure opening the mp3 is printed and swallowed, so init() still goes on to
            // build the sys fonts and set loaded.
            try {
                this.bgMusic = Gdx.audio.newMusic(Gdx.files.internal("sounds/sfx_baby_barlong_foot.mp3"));
                this.bgMusic.setLooping(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        new Texture(pixmap);
        // Runs last among the font steps because it needs the atlas regions already added to the
        // skin.
        initSysFonts();
        this.loaded = true;
    }

    public BitmapFont getMainFont() {
        return this.mainFont;
    }

    public BitmapFont getSkillFont() {
        return this.skillFont;
    }

    public Texture getGrayTexture() {
        if (this.grayTexture == null) {
            // Same lazy 4x4 scheme as the black texture, but in RGBA4444, which is enough
            // precision for a flat grey.
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.GRAY);
            pixmap.fill();
            this.grayTexture = new Texture(pixmap);
        }
        return this.grayTexture;
    }

    public Skin getSkin() {
        return this.skin;
    }

    public BitmapFont getSysFont() {
        return this.sysFont;
    }

    public Label.LabelStyle getSysLabelStyle() {
        return this.sysLabelStyle;
    }

    public Texture getWhiteTexture() {
        if (this.whiteTexture == null) {
            Pixmap pixmap = new Pixmap(4, 4, Pixmap.Format.RGBA4444);
            pixmap.setColor(Color.WHITE);
            pixmap.fill();
            this.whiteTexture = new Texture(pixmap);
        }
        return this.whiteTexture;
    }

    public Texture loadTexture(String str) {
        // Returns the cached texture when present; calling load() on an already loaded asset would
        // raise its reference count, which this check avoids.
        if (isLoaded(str, Texture.class)) {
            return get(str, Texture.class);
        }
        // Queues the single texture, then finishLoadingAsset blocks the calling thread until it,
        // and anything else the manager must finish first, is loaded.
        load(str, Texture.class);
        finishLoadingAsset(str);
        return get(str, Texture.class);
    }

    public boolean unloadIfLoaded(String str) {
        // Checks the name regardless of asset type; unload lowers the reference count and disposes
        // the asset once that count reaches zero, and the return value reports whether anything
        // was unloaded.
        if (isLoaded(str)) {
            unload(str);
            return true;
        }
        return false;
    }

    /**
     * Mirrors loadTexture for atlases: returns the cached atlas, or loads it synchronously on the
     * calling thread the first time.
     */
    public TextureAtlas loadAtlas(String str) {
        if (isLoaded(str, TextureAtlas.class)) {
            return get(str, TextureAtlas.class);
        }
        load(str, TextureAtlas.class);
        finishLoadingAsset(str);
        return get(str, TextureAtlas.class);
    }
}
