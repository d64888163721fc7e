/*
 * Shows an available app update and drives its download and install. showUpdate must be called
 * first, since it stores the VersionInfo that the click listener and startDownload read, and it
 * sets the button text for the action type. For action 2 a tap opens the platform's update page.
 * For other actions a tap installs an already verified package, starts a streamed download into
 * external storage, installs once the download reached 100%, or asks to stop a running download.
 * The flags downloading, downloadStarted and downloadFinished are shared between the click
 * handler, the download thread and the hide check.
 */
package app.ui.dialog;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ProgressBar;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.Align;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.artifact.VersionInfo;
import app.assets.FontAssets;
import app.assets.GameConfig2;
import app.assets.PopupManager;
import app.ui.ScaleTextButton;
import app.util.Md5Util;
import app.util.StringUtils;
import app.util.UiUtils;
import di.ServiceLocator;
import game.skill.GameUtil;

public class AppUpdateDialog extends BaseConfirmDialog {
    Label versionLabel, sizeLabel, percentLabel;
    ProgressBar progressBar;
    ScaleTextButton actionButton;
    VersionInfo updateInfo;
    /**
     * downloading is true while a request runs and is polled by the read loop to stop it;
     * downloadStarted marks that a tap began a download and is cleared by stopDownload;
     * downloadFinished is set only when 100% is reached and is not cleared anywhere in this class.
     */
    boolean downloading, downloadStarted, downloadFinished;

    ClickListener actionListener = new ClickListener() {
        @Override
        public void clicked(InputEvent event, float x, float y) {
            VersionInfo info = updateInfo;
            // Any action value other than 2 takes the download path, so the button still works
            // when showUpdate set no text for it.
            if (info.action == 2) {
                host.getApp().getPlatform().openUpdatePage();
                return;
            } else {
                // The package name is built from the version, so versionName 1.2 with versionCode
                // 5 gives a name ending in _1.2_5.apk; startDownload and showUpdate build the same
                // name, and all three must stay in step.
                String fileName = String.format("lzqy_%s_%d.apk", info.versionName, info.versionCode);
                FileHandle file = Gdx.files.external(fileName);
                // First tap: a package already on disk whose MD5 matches the non-blank expected
                // hash is installed without downloading; otherwise a download starts.
                if (!downloadStarted) {
                    // install right away if a verified package is already on disk
                    if (file.exists() && Md5Util.computeFileMd5(file).equalsIgnoreCase(updateInfo.md5)
                            && !StringUtils.isBlank(updateInfo.md5)) {
                        host.getApp().getPlatform().installApk(file.path());
                        return;
                    }

                    downloadStarted = true;
                    startDownload();
                    return;
                } else if (downloadFinished) {
                    if (file.exists() && Md5Util.computeFileMd5(file).equalsIgnoreCase(updateInfo.md5)
                            && !StringUtils.isBlank(updateInfo.md5)) {
                        host.getApp().getPlatform().installApk(file.path());
                        return;
                    }
                    return;
                }
                // Reached only while a download has started and not finished, so the tap asks to
                // stop it. A forced update keeps the dialog open with the button reset so the user
                // can start again; otherwise the dialog closes.
                host.showAlert(GameUtil.getText("tip_confirm_stop_download"), new Runnable() {
                    @Override
                    public void run() {
                        stopDownload();
                        if (updateInfo.forceUpdate) {
                            actionButton.setText(GameUtil.getText("text_start_download"));
                        } else {
                            hide();
                        }
                    }
                });
            }

        }
    };
    /**
     * Popup manager giving access to the skin, alerts and the app's platform services.
     */
    PopupManager host;

    public AppUpdateDialog(PopupManager host) {
        super(host.getSkin());
        this.host = host;
        buildUi();
    }

    private void buildUi() {
        FontAssets fontAssets = ServiceLocator.injector().getInstance(FontAssets.class);
        Table content = new Table();
        content.defaults().space(6);

        content.add(versionLabel = new Label("", fontAssets.getLabelStyle())).expandX().left().padLeft(10);
        versionLabel.setColor(GameConfig2.darkTextColor);
        versionLabel.setFontScale(0.8f);

        content.add(sizeLabel = new Label("", fontAssets.getLabelStyle())).expandX().right().padRight(10);
        sizeLabel.setColor(GameConfig2.darkTextColor);
        sizeLabel.setFontScale(0.8f);

        content.row();
        content.add(progressBar = GameUtil.createProgressBar("spbar_bg", "spbar_fg")).expandX().fillX().pad(10, 0, 10, 0).colspan(2).height(30);

        content.row();
        content.add(percentLabel = new Label("0%", fontAssets.getLabelStyle())).colspan(2).width(300).center();
        percentLabel.setColor(GameConfig2.darkTextColor);
        percentLabel.setAlignment(Align.center);

        content.row();
        TextButton.TextButtonStyle actionButtonStyle = new TextButton.TextButtonStyle();
        Drawable drawable = Assets.newDrawable("btn_bg_purple");
        UiUtils.prepareDrawable(drawable);
        actionButtonStyle.up = drawable;
        actionButtonStyle.font = fontAssets.getMainFont();
        content.add(actionButton = new ScaleTextButton(GameUtil.getText("text_start_download"), actionButtonStyle)).
                size(200, 60).padTop(20).center().colspan(2);
        actionButton.addListener(actionListener);

        setContent(content, 100, 40, 10, 40);
        setMinSize(600, 300);
        resetButtons();
        setBackClosable(false);
        setMessage(GameUtil.getText("tip_new_version_available"));
    }

    /**
     * Only clears the flags; the download loop sees it at the next buffer and stops, and a tap
     * can start again.
     */
    private void stopDownload() {
        if (downloading) {
            downloading = false;
        }
        downloadStarted = false;
    }

    @Override
    public boolean isHideBlocked() {
        // While a download runs, the hide is blocked and the user is asked to confirm; confirming
        // clears the flags and then hides, which passes this check because downloading is now
        // false.
        if (downloading) {
            host.showAlert(GameUtil.getText("tip_confirm_stop_download"), new Runnable() {
                @Override
                public void run() {
                    stopDownload();
                    hide();
                }
            });
            return true;
        }
        return super.isHideBlocked();
    }

    public void startDownload() {
        // The flag is set before the request is sent, so repeated calls do nothing until the read
        // loop ends and clears it.
        if (downloading) {
            return;
        }
        downloading = true;

        Net.HttpRequest request = GameUtil.createRequest(updateInfo.url);
        request.setMethod(Net.HttpMethods.GET);
        actionButton.setText(GameUtil.getText("text_stop"));
        final String fileName = String.format("lzqy_%s_%d.apk", updateInfo.versionName, updateInfo.versionCode);
        // libGDX delivers the response on a background thread, so the loop below reads and writes
        // the file there and hands every UI change to the render thread through postRunnable.
        Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                String lengthString = httpResponse.getHeader("Content-Length");
                // Without a Content-Length (a chunked reply) the size the update info gives is used.
                long fileSize = lengthString != null ? Long.parseLong(lengthString) : updateInfo.fileSize;
                InputStream stream = httpResponse.getResultAsStream();
                FileHandle file = Gdx.files.external(fileName);
                // Opens the target for overwrite, so a partial or stale package of the same name
                // is replaced from the start.
                OutputStream outputStream = file.write(false);
                byte[] buffer = new byte[4096];
                int len;
                long byteCount = 0;
                // Starting at -1 makes the first chunk always post an update, even when it rounds
                // to 0%.
                int lastPercent = -1;
                try {
                    // stops early once downloading is cleared by stopDownload()
                    while ((len = stream.read(buffer, 0, buffer.length)) != -1 && downloading) {
                        outputStream.write(buffer, 0, len);
                        byteCount += len;
                        // The percent is truncated, e.g. 2048 of 8192 bytes gives 25; it reaches
                        // 100 only when byteCount equals or exceeds fileSize, and that is what
                        // marks the download finished.
                        final int percent = (int) ((double) byteCount / fileSize * 100);
                        final String percentText = percent + "%";
                        // Posting only when the whole percent changes means a large file posts
                        // about 101 UI updates instead of one per 4 KB buffer.
                        if (lastPercent != percent) {
                            Gdx.app.postRunnable(new Runnable() {
                                @Override
                                public void run() {
                                    percentLabel.setText(percentText);
                                    progressBar.setValue(percent);
                                    if (percent == 100) {
                                        actionButton.setText(GameUtil.getText("text_tap_install"));
                                        downloadFinished = true;
                                    }
                                }
                            });
                        }
                        lastPercent = percent;
                    }
                    // Also cleared after a stop, which clears downloadStarted too.
                    downloading = false;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failed(Throwable t) {

            }

            @Override
            public void cancelled() {

            }
        });

    }

    public void showUpdate(VersionInfo info) {
        updateInfo = info;
        // A forced update hides the close button, so leaving the dialog goes through the
        // stop-confirm paths.
        setCloseButtonVisible(!info.forceUpdate);
        versionLabel.setText(GameUtil.format("tip_new_version", new Object[]{info.versionName}));
        sizeLabel.setText(UiUtils.formatSize(info.fileSize));
        // Only actions 1 and 2 change the button text; any other value leaves the previous text in
        // place.
        switch (info.action) {
            case 1:
                String fileName = String.format("lzqy_%s_%d.apk", info.versionName, info.versionCode);
                FileHandle file = Gdx.files.external(fileName);
                // A package already downloaded for this version with a matching, non-blank MD5 is
                // shown as complete, so the next tap installs it.
                if (file.exists() && Md5Util.computeFileMd5(file).equalsIgnoreCase(info.md5)
                        && !StringUtils.isBlank(info.md5)) {
                    actionButton.setText(GameUtil.getText("text_tap_install"));
                    progressBar.setValue(100);
                    percentLabel.setText("100%");
                } else {
                    actionButton.setText(GameUtil.getText("text_start_download"));
                }
                break;
            case 2:
                actionButton.setText(GameUtil.getText("text_levelup"));
                break;
        }
    }

}
